/*
 * Drives SignInActivity against the stub server, along with the screens it leads to. setUp starts
 * and resets the stub and builds a fresh screen. signIn fills both fields and taps the button.
 * waitForReply idles the looper until either another screen starts or a dialog other than the
 * loading one appears, so a successful sign-in yields an intent and a refused one yields null. The
 * register test goes through RegisterActivity and PerfectInfoActivity, then swaps in a new sign-in
 * screen for the account it created.
 */
package cn.midaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.LoadingActivity;
import cn.midaria.app.activity.user.LoginActivity;
import cn.midaria.app.activity.user.PerfectInfoActivity;
import cn.midaria.app.activity.user.RegisterActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;
import cn.midaria.widget.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in with phone and password against the server. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /**
     * Reassigned in the register test so that signIn and waitForReply act on the new instance.
     */
    private SignInActivity screen;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        // setupActivity creates, starts, resumes and shows the screen.
        screen = Robolectric.setupActivity(SignInActivity.class);
    }

    private void signIn(String phone, String password) {
        ((EditText) screen.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.edt_pwd)).setText(password);
        // The click checks the fields on the spot; the empty password test shows it is refused
        // without starting any screen.
        screen.findViewById(R.id.btn_sigin_in).performClick();
    }

    /** Idles the main looper until the screen starts another or shows a dialog (other than loading). */
    private Intent waitForReply() throws Exception {
        return waitForReply(screen);
    }

    /**
     * Runs up to 300 rounds with a 20 ms sleep each. It returns null when a non-loading dialog
     * shows or when nothing happens in time, so a caller expecting a screen then fails on
     * getComponent. getNextStartedActivity takes the intent off the queue.
     */
    private static Intent waitForReply(Activity screen) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // LoadingDialog is skipped because it is the dialog that shows while the request is in
            // flight.
            if (next != null || dialog != null && !(dialog instanceof LoadingDialog)) return next;
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals the given text exactly.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void aKnownUserOpensTheNewerMapAndIsSignedInForTheOlderScreens() throws Exception {
        // A seeded account with its correct password.
        signIn("13800000001", "123456");
        Intent next = waitForReply();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in screen finishes behind the map it opened.
        assertTrue(screen.isFinishing());
        // the older launcher takes the same user straight to the older map
        next = waitForReply(Robolectric.setupActivity(LoadingActivity.class));
        // The older launcher reads the sign-in just stored and goes to the older MainActivity
        // without asking again.
        assertEquals(cn.midaria.app.activity.MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anAccountMadeOnRegisterSignsIn() throws Exception {
        LoginActivity.currentActivity = null; // 注册 is opened from this screen, not from the older login
        screen.findViewById(R.id.tv_sigin_up).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Tapping sign-up starts RegisterActivity directly from this screen.
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        Activity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        ((EditText) register.findViewById(R.id.phone)).setText("13900000009");
        // The stub keeps the sent code in its codes map under the phone number, and the loop below
        // polls that map.
        register.findViewById(R.id.send_code).performClick();
        String code = "";
        // The sleep sits in the update clause, so each round idles the looper and then sleeps 20
        // ms, for up to 300 rounds.
        for (int i = 0; i < 300 && code.isEmpty(); i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            code = StubServer.str(StubServer.map(StubServer.state(), "codes"), "13900000009");
        }
        ((EditText) register.findViewById(R.id.code)).setText(code);
        ((EditText) register.findViewById(R.id.pws)).setText("abc_123");
        ((EditText) register.findViewById(R.id.repws)).setText("abc_123");
        // The password and its confirmation match.
        register.findViewById(R.id.register).performClick();
        next = waitForReply(register);
        assertEquals(PerfectInfoActivity.class.getName(), next.getComponent().getClassName());
        // 跳过 on 完善信息 signs the new account in on the older map, keeping no password
        Activity perfect = Robolectric.buildActivity(PerfectInfoActivity.class, next).setup().get();
        perfect.findViewById(R.id.api_Skip).performClick();
        // Polls with peek so the intent stays queued for the getNextStartedActivity call that
        // follows.
        for (int i = 0; i < 300 && shadowOf(perfect).peekNextStartedActivity() == null; i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cn.midaria.app.activity.MainActivity.class.getName(), shadowOf(perfect).getNextStartedActivity().getComponent().getClassName());
        // Skipping leaves no stored password under userPwd.
        assertFalse(SPUtils.contains(perfect, "userPwd"));

        // A fresh sign-in screen, which now has to accept the new account's password.
        screen = Robolectric.setupActivity(SignInActivity.class);
        signIn("13900000009", "abc_123");
        assertEquals(MainActivity.class.getName(), waitForReply().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        signIn("13800000001", "654321");
        // null, because the error dialog appears and no screen starts.
        assertNull(waitForReply());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the message text that came from the stub.
        assertTrue(shows(dialog.getWindow().getDecorView(), "用户名或密码错误"));
    }

    @Test
    public void onlyABackPressWarnsThatASecondOneExits() {
        // Tapping sign-up shows no toast, so the toast checked next can only come from the back
        // key.
        screen.findViewById(R.id.tv_sigin_up).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        // onKeyDown is called directly. A first back press only warns and does not finish the
        // screen.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anEmptyPasswordIsRefusedOnTheScreen() {
        signIn("13800000001", "");
        // Refused on the screen with this string resource, and no screen is started.
        assertEquals(screen.getString(R.string.warning_please_input_account_or_pwd), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
