/*
 * Opens the charging order detail screen twice as user 1003: once for 8002, which the stub
 * refuses, and once for the user's own 8001. open passes the order id and the list's status as
 * extras. The user's own order must show the status it was given. Tapping the fee detail on the
 * refused screen, whose order never loaded, must not throw.
 */
package cn.midaria.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A charging order's detail: the status its list gave, and the fee popup only once the order has loaded. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsElectricizeActivityTest {

    @Test
    public void showsTheStatusAndWaitsForTheOrderBeforeItsFees() throws Exception {
        StubServer.start();
        StubServer.reset();
        SPUtils.put(RuntimeEnvironment.getApplication(), "isLogin", true);
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1003");
        SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", "seed-token-1003");
        // 8002 is 1001's: the server refuses it
        OrderDetailsElectricizeActivity refused = open("8002", "已付费");
        // Both screens are built before any waiting, so the refused one's reply is handled while
        // the wait below runs.
        OrderDetailsElectricizeActivity own = open("8001", "待付费");
        TextView status = (TextView) own.findViewById(R.id.tvStatus);
        // Waits until tvStatus has any text, then compares it with the status the list passed.
        RentCarPlaceAnOrderActivityTest.await(() -> status.getText().length() > 0);
        assertEquals("待付费", status.getText().toString());
        // No assert follows, so this fails only if the tap throws.
        refused.findViewById(R.id.tvShowDetail).performClick();
    }

    private static OrderDetailsElectricizeActivity open(String id, String status) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsElectricizeActivity.class)
                .putExtra("id", id).putExtra("orderStatus", status);
        return Robolectric.buildActivity(OrderDetailsElectricizeActivity.class, in).setup().get();
    }
}
