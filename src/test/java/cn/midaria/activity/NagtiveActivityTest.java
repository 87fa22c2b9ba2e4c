/*
 * Checks the three-page guide screen. tapOnPage builds it, pages forward, taps a button and
 * returns the class of the activity that tap started, after checking the new-task flags. The two
 * tests differ only in whether a user token is stored, which decides between sign-in and the map.
 * setUp resets the stub server first.
 */
package cn.midaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import cn.midaria.R;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guide: three pages; its buttons open sign-in, or the newer map for someone signed in. */
@RunWith(RobolectricTestRunner.class)
public class NagtiveActivityTest {

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
    }

    /** Pages to the given page and taps the button shown there; returns the screen it opened. */
    private static String tapOnPage(int page, int buttonId) {
        // Each call builds a fresh guide, starting on page 0.
        NagtiveActivity guide = Robolectric.setupActivity(NagtiveActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Steps to each page in turn without smooth scrolling, idling after each step. For page 2
        // it sets item 1, then item 2, before the button is looked up in the pager.
        for (int i = 1; i <= page; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(page, pager.getCurrentItem());
        pager.findViewById(buttonId).performClick();
        assertTrue(guide.isFinishing());
        Intent next = shadowOf(guide).getNextStartedActivity();
        // in a task of its own: Back does not return to the screens before it
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask keeps only the two flags, so other flags don't matter but both of these must be
        // set.
        assertEquals(task, next.getFlags() & task);
        return next.getComponent().getClassName();
    }

    @Test
    public void theLastPageStartsSignInWhenNoOneIsSignedIn() {
        // Page 2 is the last of pages 0 to 2. With no token stored, its start button must lead to
        // sign-in.
        assertEquals(SignInActivity.class.getName(), tapOnPage(2, R.id.start_btn));
    }

    @Test
    public void skipOpensTheMapForSomeoneSignedIn() {
        // Only the token is stored, and the guide's choice of the map rests on it.
        SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", "seed-token-1001");
        assertEquals(MainActivity.class.getName(), tapOnPage(1, R.id.btnSkip2));
    }
}
