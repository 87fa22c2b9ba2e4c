/*
 * Returns a car through SelfReturnCarActivity for an order copied from 9003, first while it is
 * only booked and then once it is picked up. One screen instance serves both attempts. Every grid
 * cell gets a photo once; the first tap on the return button must be refused and leave the screen
 * open; the second tap, after the stored status changes, must finish it. The order map added to
 * the stub is the same object the test later edits and reads, so status changes pass both ways
 * without another reset.
 */
package cn.midaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.midaria.R;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The self return with its five photos: refused while the car was never picked up, accepted once it is. */
@RunWith(RobolectricTestRunner.class)
public class SelfReturnCarActivityTest {

    @Test
    public void pickedUpOrderIsReturnedAndOneNeverPickedUpIsRefused() throws Exception {
        StubServer.start();
        StubServer.reset();
        SPUtils.put(RuntimeEnvironment.getApplication(), "isLogin", true);
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1001");
        SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", "seed-token-1001");
        // 1001 books car 3 again; the car is not picked up yet
        Map<String, Object> order = new LinkedHashMap<String, Object>(StubServer.find("orders", "orderId", "9003"));
        order.put("orderId", "9004");
        // The order is only booked at this point, and the first return must be refused.
        order.put("orderStatus", "已预约");
        // Appending to the stub's list is what makes the server know order 9004.
        StubServer.list("orders").add(order);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SelfReturnCarActivity.class).putExtra("orderId", "9004");
        SelfReturnCarActivity screen = Robolectric.buildActivity(SelfReturnCarActivity.class, in).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gv_pics_about_car);
        ListAdapter cells = grid.getAdapter();
        // One small PNG is written to the cache directory and handed back to every cell.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "car.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(screen);
        // Each cell starts PickPicActivity for a result, and the reply's key_result_uri fills that
        // cell. The cell is awaited before the next one is tapped.
        for (int i = 0; i < cells.getCount(); i++) {
            // A final copy, so the lambda below can capture the index.
            final int cell = i;
            grid.performItemClick(null, cell, cell);
            Intent pick = shadow.getNextStartedActivityForResult().intent;
            assertEquals(PickPicActivity.class.getName(), pick.getComponent().getClassName());
            shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("key_result_uri", Uri.fromFile(photo)));
            await(() -> cells.getItem(cell) != null);
        }

        screen.findViewById(R.id.tvReturnCarButton).performClick();
        await(() -> "该订单不能还车".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open, so the same photos are used for the second try.
        assertFalse(screen.isFinishing());

        // the car's device opened it for the user
        order.put("orderStatus", "已取车");
        // The stub's list holds this same map, so this status edit is what the server sees on the
        // second tap.
        screen.findViewById(R.id.tvReturnCarButton).performClick();
        await(screen::isFinishing);
        assertEquals("还车成功，请支付订单", ShadowToast.getTextOfLatestToast());
        // The stub writes the returned status back into the same map.
        assertEquals("已还车", StubServer.str(order, "orderStatus"));
        // Five stored images, one for each grid cell filled above.
        assertEquals(5, ((List<?>) order.get("returnImages")).size());
    }

    /**
     * Same wait as in the order screen test: up to 200 rounds of 100 ms on the looper clock plus a
     * 25 ms real sleep, then an assertion if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
