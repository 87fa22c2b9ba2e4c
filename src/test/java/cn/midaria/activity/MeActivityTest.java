/*
 * Checks the Me screen for signed-in user 1001: its header name follows the server across returns,
 * and its 更多 entry leads through SettingActivity's logout to the login screen. signIn resets the
 * stub and writes the sign-in preferences before each test. The tests build each next screen
 * themselves from the intent the previous one recorded, and poll the main looper for results that
 * come back. withText finds a dialog's button by its label.
 */
package cn.midaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.user.LoginActivity;
import cn.midaria.app.activity.user.SettingActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The newer Me screen: 更多 is the older SettingActivity, whose 退出登录 signs the user out. */
@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

	/**
	 * Searches depth-first and returns the first TextView, buttons included, whose text equals the
	 * string exactly, or null if none does.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	private Context c;

	@Before
	public void signIn() {
		StubServer.start();
		StubServer.reset();
		c = RuntimeEnvironment.getApplication();
		SPUtils.put(c, "isLogin", true);
		SPUtils.put(c, "userId", "1001");
		SPUtils.put(c, "userToken", "seed-token-1001");
		SPUtils.put(c, "userType", "1");
	}

	/** Idles the main looper until the header shows this name. */
	private static boolean shows(MeActivity me, String name) throws Exception {
		TextView shown = (TextView) me.findViewById(R.id.tv_user_name);
		for (int i = 0; i < 200 && !name.equals(shown.getText().toString()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return name.equals(shown.getText().toString());
	}

	@Test
	public void theHeaderIsReloadedOnReturnAgainAfterTheAvatarPicker() throws Exception {
		ActivityController<MeActivity> screen = Robolectric.buildActivity(MeActivity.class).setup();
		assertTrue(shows(screen.get(), "张三"));
		screen.get().findViewById(R.id.iv_user_photo).performClick();
		// A pause and resume stand in for coming back from the picker. The name is changed only
		// afterwards, so the header must be fetched again on the second return, not only the
		// first.
		screen.pause().resume(); // back from the picker
		StubServer.find("accounts", "userId", "1001").put("name", "李四");
		screen.pause().resume(); // back from another screen
		assertTrue(shows(screen.get(), "李四"));
	}

	@Test
	public void logOutFromMoreOpensTheLoginScreen() throws Exception {
		// this run never opened the older map
		cn.midaria.app.activity.MainActivity.currentActivity = null;
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.piv_more).performClick();
		Intent next = shadowOf(me).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		// SettingActivity is built from the recorded intent so that its extras are kept.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
		setting.findViewById(R.id.exit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Finds the 确定 button by its label in the confirm dialog's window and taps it.
		withText(confirm.getWindow().getDecorView(), "确定").performClick();
		// Polls until setting records a started activity. The assignment in the condition leaves
		// that intent in next.
		for (int i = 0; i < 200 && (next = shadowOf(setting).getNextStartedActivity()) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertFalse(login.isFinishing());
		// Logout must finish the Me screen left behind, clear isLogin in preferences and empty the
		// account's token on the server.
		assertTrue(me.isFinishing());
		assertFalse((Boolean) SPUtils.get(c, "isLogin", false));
		assertEquals("", StubServer.str(StubServer.find("accounts", "userId", "1001"), "token"));
	}
}
