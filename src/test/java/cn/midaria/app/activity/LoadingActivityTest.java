/*
 * Starts the older LoadingActivity against the stub and checks which screen it opens next. A newer
 * version on the server opens the update dialog. With no stored user, it opens login. A stored
 * user whose token matches the stub's account gets the map. With no network at all, both checks
 * are skipped and login opens even for a stored user. started waits for whichever screen comes
 * next and hands back its intent.
 */
package cn.midaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.midaria.app.activity.user.LoginActivity;
import cn.midaria.app.activity.user.UpdateDialogActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start: the launcher checks the version, then the stored sign-in, and opens the next screen. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Before
	public void setUp() {
		// Reset, so an edited version entry from one test does not carry over to the next.
		StubServer.start();
		StubServer.reset();
	}

	/** Idles the main looper until the screen starts another one (the server's reply has arrived). */
	static Intent started(Activity a) throws InterruptedException {
		// Peeks, so the intent is still queued to be taken below. It runs up to 200 rounds of
		// idling plus a 25 ms sleep.
		for (int i = 0; i < 200 && shadowOf(a).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// Takes the intent off the queue; the assertion fails if no screen started in time.
		Intent it = shadowOf(a).getNextStartedActivity();
		assertNotNull("no screen started", it);
		return it;
	}

	@Test
	public void newerVersionOpensTheUpdateDialog() throws Exception {
		// With version 9.9 stored on the stub, the launcher opens the update dialog, which carries
		// the stub's updateDesc as its content.
		StubServer.map(StubServer.state(), "version").put("version", "9.9");
		Intent it = started(Robolectric.buildActivity(LoadingActivity.class).setup().get());
		assertEquals(UpdateDialogActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(StubServer.str(StubServer.map(StubServer.state(), "version"), "updateDesc"), it.getStringExtra("content"));
	}

	@Test
	public void noUserOpensLogin() throws Exception {
		Intent it = started(Robolectric.buildActivity(LoadingActivity.class).setup().get());
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
	}

	private static Context signIn() {
		Context c = RuntimeEnvironment.getApplication();
		SPUtils.put(c, "isLogin", true);
		SPUtils.put(c, "userId", "1001");
		// The token is read from the stub's own account row, so the launcher's token check passes.
		SPUtils.put(c, "userToken", StubServer.str(StubServer.find("accounts", "userId", "1001"), "token"));
		return c;
	}

	@Test
	public void signedInUserWithTheServersTokenOpensTheMap() throws Exception {
		// as on a phone: the app never asks for the phone permission, so the device id is refused
		shadowOf((TelephonyManager) signIn().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Intent it = started(Robolectric.buildActivity(LoadingActivity.class).setup().get());
		assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
	}

	@Test
	public void offlineStartWithoutVersionOrTokenCheckOpensLogin() throws Exception {
		// A null active network means no connection at all.
		shadowOf((ConnectivityManager) signIn().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent it = started(Robolectric.buildActivity(LoadingActivity.class).setup().get());
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
	}
}
