package cn.midaria.app.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.activity.WalletActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older 我的钱包 (MyWalletActivity) and the newer one (WalletActivity), for user 1003 (balance 100, deposit 200). */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	private static void awaitShown(Activity a, String text) throws InterruptedException {
		for (int i = 0; i < 200 && !shows(a.getWindow().getDecorView(), text); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals(text, true, shows(a.getWindow().getDecorView(), text));
	}

	@Test
	public void eachWalletShowsItsOwnRowsWithTheUsersFigures() throws Exception {
		StubServer.start();
		StubServer.reset();
		Context c = RuntimeEnvironment.getApplication();
		SPUtils.put(c, "isLogin", true);
		SPUtils.put(c, "userId", "1003");
		SPUtils.put(c, "userToken", "seed-token-1003");
		SPUtils.put(c, "userName", "13800000003");
		SPUtils.put(c, "realName", "王五");
		SPUtils.put(c, "userType", "1");

		MyWalletActivity older = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		awaitShown(older, "200.00");
		assertEquals("王五", text(older, R.id.amw_UserName));
		assertEquals("13800000003", text(older, R.id.amw_PhoneNumber));
		assertEquals("0", text(older, R.id.textView6)); // 1003 holds no merchant deposit
		assertNull(older.findViewById(R.id.piv_reserve));
		assertNull(older.findViewById(R.id.toolbar));

		WalletActivity newer = Robolectric.buildActivity(WalletActivity.class).setup().get();
		awaitShown(newer, "100.00元");
		awaitShown(newer, "200.00元");
		assertNull(newer.findViewById(R.id.amw_UserName));
		assertNull(newer.findViewById(R.id.amw_baozhengjin));
		assertFalse(shows(newer.getWindow().getDecorView(), "游客"));
	}
}
