/*
 * Tests LoginActivity against StubServer, opened as if from the settings screen. Each test resets
 * the server and builds a new screen. logIn() fills both fields and taps login, and awaitReply()
 * idles until a screen starts or the given tip shows in the newest dialog. The success test checks
 * the started screen, the stored session and that no password or plain-HTTP request was left
 * behind. The others check the server's wrong-password tip and the local checks for empty fields,
 * which give toasts with no dialog.
 */
package cn.midaria.app.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job "Log in": LoginActivity against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Rebuilt in setUp, so every test starts from a new screen.
	 */
	private LoginActivity activity;

	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
		activity = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", "setting")).setup().get();
	}

	private void logIn(String phone, String password) {
		((EditText) activity.findViewById(R.id.phone)).setText(phone);
		((EditText) activity.findViewById(R.id.pws)).setText(password);
		activity.findViewById(R.id.login).performClick();
	}

	/** Idles the main looper until the reply has been handled (the started screen or the tip). */
	private void awaitReply(String tip) throws InterruptedException {
		// Up to 400 rounds of a 20 ms sleep and an idle that runs only tasks already due, without
		// moving the clock. It stops when a screen starts or the tip shows, and never fails by
		// itself; the assertions that follow catch a timeout.
		for (int i = 0; i < 400 && shadowOf(activity).peekNextStartedActivity() == null && !shown(tip); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean shown(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// With a null text this is always false, so awaitReply(null) waits only for a started
		// screen.
		return text != null && d != null && d.isShowing() && contains(d.getWindow().getDecorView(), text);
	}

	private static boolean contains(View v, String text) {
		// Unlike the other search helpers, this one does not require isShown, so hidden text also
		// matches.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	@Test
	public void knownPhoneAndPasswordOpenMainAndKeepTheUser() throws Exception {
		// as on a phone: the app never asks for the phone permission, so the device id is refused
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// The phone and password of the seeded account 1001.
		logIn("13800000001", "123456");
		awaitReply(null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("cn.midaria.app.activity.MainActivity", next.getComponent().getClassName());
		assertEquals("login", next.getStringExtra("from"));
		// The preferences must now hold the signed-in flag, the user id and that account's server
		// token.
		assertEquals(true, SPUtils.get(activity, "isLogin", false));
		assertEquals("1001", SPUtils.get(activity, "userId", ""));
		assertEquals(StubServer.find("accounts", "userId", "1001").get("token"), SPUtils.get(activity, "userToken", ""));
		// The message describes the failure, when the password was stored.
		assertFalse("the password is kept on the phone", SPUtils.contains(activity, "userPwd"));
		assertTrue(activity.isFinishing());
		// The server's state must hold no plainHttp entry.
		assertNull("posted over plain http", StubServer.state().get("plainHttp"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		logIn("13800000001", "654321");
		awaitReply("用户名或密码错误!");
		assertTrue(shown("用户名或密码错误!"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A refused login must leave the signed-in flag unset.
		assertEquals(false, SPUtils.get(activity, "isLogin", false));
	}

	@Test
	public void missingPhoneOrPasswordIsRefusedBeforeAnyRequest() {
		// An empty field is caught before any request, so the toast is already there when the
		// click returns and no waiting is needed.
		logIn("", "123456");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		logIn("13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// No dialog means no request got as far as a reply.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(activity.isFinishing());
	}
}
