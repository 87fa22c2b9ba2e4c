/*
 * Drives AppUpdater against StubServer from a fresh Robolectric activity, with the server's
 * version record set to "2". offered runs the check and polls until an AlertDialog shows. The
 * second test also marks the package as streamed and gives the downloaded archive and the
 * installed app the same signature. It then presses the positive button and waits for the install
 * intent.
 */
package cn.midaria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import cn.midaria.stub.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check offers a server version "2" to the installed "1.0" (one number against two); 确定 downloads and installs it. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    /**
     * The server's version entry; the values put here are what the update check is answered with.
     */
    private Map<String, Object> version;
    private Activity activity;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        version = StubServer.map(StubServer.state(), "version");
        version.put("version", "2");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AlertDialog offered() throws Exception {
        new AppUpdater(activity).checkForUpdate(false);
        AlertDialog dialog = null;
        // Polls up to 200 × 50 ms (about 10 s), idling the main looper first so that a dialog
        // posted there can show; if none shows, assertNotNull fails.
        for (int i = 0; i < 200 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void aNewerVersionWithFewerNumbersIsOffered() throws Exception {
        assertEquals("Sample2版本更新", shadowOf(offered()).getTitle().toString());
    }

    @Test
    public void aPackageSentWithoutItsLengthIsInstalledWhole() throws Exception {
        version.put("streamed", "1");
        // the package downloaded (to the path the class fixed when it loaded) is signed as the installed app is
        Field path = AppUpdater.class.getDeclaredField("APK_PATH");
        path.setAccessible(true);
        String apk = (String) path.get(null);
        PackageManager pm = activity.getPackageManager();
        PackageInfo signed = new PackageInfo();
        signed.packageName = activity.getPackageName();
        signed.signatures = new Signature[] { new Signature("0102") };
        // The archive at that path and the installed package get the same signature array, so a
        // check that compares the two finds them equal.
        shadowOf(pm).setPackageArchiveInfo(apk, signed);
        shadowOf(pm).getInternalMutablePackageInfo(signed.packageName).signatures = signed.signatures;
        offered().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = null;
        // Polls up to 300 × 20 ms (about 6 s) for the activity that the finished download starts.
        for (int i = 0; i < 300 && install == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            install = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The saved file must be as long as target/midaria.apk, the package served, so a download
        // sent without its length still writes every byte. The path is relative to the working
        // directory.
        assertEquals(Files.size(Paths.get("target/midaria.apk")), new File(apk).length());
    }
}
