/*
 * Checks the coupon screens as user 1001. signIn resets the server and stores that user's session
 * before each test. awaitShown polls the main looper until a visible TextView in the screen has
 * the exact text, using the recursive shows() search. One test switches CouponTabActivity's pager
 * through its three tabs and waits for each coupon kind. The other taps the expired-coupons link,
 * builds the screen it started and waits for the expired coupon's number and status.
 */
package cn.midaria.app.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My coupons (user 1001 has a rental, a charging, a parking and an expired rental coupon). */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	@Before
	public void signIn() {
		StubServer.start();
		StubServer.reset();
		SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1001");
		// This literal has to equal the token that reset seeds for account 1001.
		SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", "seed-token-1001");
	}

	/** Idles the main looper until the screen shows the text. */
	private static void awaitShown(Activity screen, String text) throws InterruptedException {
		// Stops as soon as the text shows, and otherwise gives up after 200 rounds of 100 ms of
		// looper time with a 20 ms real sleep.
		for (int i = 0; i < 200 && !shows(screen.getWindow().getDecorView(), text); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// The text is the failure message, so a failure names what never appeared.
		assertEquals(text, true, shows(screen.getWindow().getDecorView(), text));
	}

	private static boolean shows(View v, String text) {
		// Only text that is shown counts, so labels on pages the pager has kept but hidden never
		// match.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	@Test
	public void theTabsShowTheRentalChargingAndParkingCoupons() throws Exception {
		// The first tab is the rental one, which shows after its load.
		CouponTabActivity screen = Robolectric.buildActivity(CouponTabActivity.class).setup().get();
		awaitShown(screen, "租车抵用券");
		// showing 充电 builds 停车 beside it
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
		// Waits after each switch because the page's list fills only after its own request
		// returns.
		awaitShown(screen, "充电抵用券");
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
		awaitShown(screen, "停车抵用券");
	}

	@Test
	public void expiredCouponsListTheUsersExpiredOnes() throws Exception {
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		coupons.findViewById(R.id.textView2).performClick(); // 查看失效劵
		// The click starts the screen at once, so the intent can be read without waiting.
		Intent next = shadowOf(coupons).getNextStartedActivity();
		assertEquals(ExpiredCouponsActivity.class.getName(), next.getComponent().getClassName());
		ExpiredCouponsActivity expired = Robolectric.buildActivity(ExpiredCouponsActivity.class, next).setup().get();
		// The label and the number are separated by a tab character, so the whole text must match
		// exactly.
		awaitShown(expired, "优惠劵号:\tykzc-4");
		awaitShown(expired, "已过期");
	}
}
