/*
 * Checks the app-update offer end to end against StubServer. With the server's version set to 9.9,
 * LoadingActivity starts UpdateDialogActivity. The first test taps 立即更新, runs the AppUpdateService
 * it starts and compares the installed file with the package on disk. The second test signs in
 * user 1001 and taps 取消, which must lead to MainActivity. Both tests use next(), which keeps
 * idling the main looper until some screen has been started.
 */
package cn.midaria.app.activity.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.midaria.R;
import cn.midaria.app.activity.LoadingActivity;
import cn.midaria.app.activity.MainActivity;
import cn.midaria.framework.service.AppUpdateService;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 立即更新 on the update offer downloads the server's package and opens its installer; 取消 goes on to the map. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogActivityTest {

	@Test
	public void updateSavesTheWholePackageAndStartsTheInstall() throws Exception {
		StubServer.start();
		StubServer.reset();
		// A server version of 9.9 is what makes the loading screen start the update offer; the
		// test builds the dialog from whatever intent comes next.
		StubServer.map(StubServer.state(), "version").put("version", "9.9");
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The loading screen decides after its server call returns, so the intent is polled for
		// instead of read once.
		Intent offer = next(() -> shadowOf(loading).getNextStartedActivity());
		UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, offer).setup().get();
		dialog.findViewById(R.id.update_sure).performClick();
		Intent download = shadowOf(dialog).getNextStartedService();
		assertEquals(AppUpdateService.class.getName(), download.getComponent().getClassName());
		// Robolectric does not run a started service by itself, so the service is built from the
		// captured intent and given one start command by hand (flags 0, start id 1).
		Robolectric.buildService(AppUpdateService.class, download).create().startCommand(0, 1);
		// The installer is started from the service, so the application's shadow is polled rather
		// than the dialog's.
		Intent install = next(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file named in the install intent's data must equal target/midaria.apk byte for byte,
		// so a download that stops early fails here.
		assertArrayEquals(Files.readAllBytes(Paths.get("target/midaria.apk")), Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void cancelOpensTheMapForASignedInUser() throws Exception {
		StubServer.start();
		StubServer.reset();
		StubServer.map(StubServer.state(), "version").put("version", "9.9");
		Context c = RuntimeEnvironment.getApplication();
		SPUtils.put(c, "isLogin", true);
		SPUtils.put(c, "userId", "1001");
		// The token is the one the stub holds for account 1001, so the server accepts the
		// signed-in requests.
		SPUtils.put(c, "userToken", StubServer.str(StubServer.find("accounts", "userId", "1001"), "token"));
		// as on a phone: the app never asks for the phone permission, so the device id is refused
		shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, next(() -> shadowOf(loading).getNextStartedActivity())).setup().get();
		dialog.findViewById(R.id.update_cancle).performClick();
		assertEquals(MainActivity.class.getName(), next(() -> shadowOf(dialog).getNextStartedActivity()).getComponent().getClassName());
	}

	/**
	 * Makes up to 200 rounds of draining the main looper and sleeping 25 ms, about five seconds in
	 * all. It returns the first non-null intent and fails with "no screen started" otherwise.
	 */
	private static Intent next(java.util.function.Supplier<Intent> what) throws InterruptedException {
		Intent it = null;
		for (int i = 0; i < 200 && it == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
			it = what.get();
		}
		assertNotNull("no screen started", it);
		return it;
	}
}
