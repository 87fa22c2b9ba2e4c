package cn.midaria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import cn.midaria.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check offers a server version "2" to the installed "1.0" (one number against two). */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    @Test
    public void aNewerVersionWithFewerNumbersIsOffered() throws Exception {
        StubServer.start();
        StubServer.reset();
        StubServer.map(StubServer.state(), "version").put("version", "2");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AppUpdater(activity).checkForUpdate(false);
        AlertDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(dialog);
        assertEquals("Sample2版本更新", shadowOf(dialog).getTitle().toString());
    }
}
