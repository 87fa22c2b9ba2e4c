/*
 * Runs the cost estimate for price 1 as user 1001 while the map has its sites but no user
 * location, and checks that an estimate still appears. Two list rows are used, in order. Row 1
 * opens a place picker whose result becomes the destination. Row 2 opens a site list whose result
 * picks the return site. The estimate layout only becomes visible once the stub's reply has been
 * handled.
 */
package cn.midaria.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.bean.HomeSitesResponse;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;
import cn.midaria.util.map.MapData;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The cost estimate of a trip from the rental site to a destination and a return site. */
@RunWith(RobolectricTestRunner.class)
public class RentCostEstimatingActivityTest {

    @Test
    public void estimatesBeforeTheUserIsLocated() throws Exception {
        // Same preparation as the other screen tests: start and reset the stub, then store 1001's
        // sign-in.
        StubServer.start();
        StubServer.reset();
        SPUtils.put(RuntimeEnvironment.getApplication(), "isLogin", true);
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1001");
        SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", "seed-token-1001");
        // the map has loaded its sites but not yet located the user, so no walk to the site can be planned
        MapData.homeSitesResponse = new Gson().fromJson("{sites:[{siteName:'万达广场租赁点',lat:31.3583,lng:118.3948}]}", HomeSitesResponse.class);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), RentCostEstimatingActivity.class).putExtra("priceId", "1")
                .putExtra("siteName", "芜湖站租赁点").putExtra("siteLat", 31.3455).putExtra("siteLng", 118.4216).putExtra("merchantId", "1");
        // setup creates, starts, resumes and shows the screen.
        RentCostEstimatingActivity screen = Robolectric.buildActivity(RentCostEstimatingActivity.class, in).setup().get();
        ListView rows = (ListView) screen.findViewById(R.id.lv_cost_estimate);
        ShadowActivity shadow = shadowOf(screen);
        // Row 1 starts an activity for a result. The intent from getNextStartedActivityForResult
        // carries the request code, so receiveResult routes the reply back to it.
        rows.performItemClick(null, 1, 1);
        // The picked destination comes back as a name, a city and its coordinates.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("key_addrs_name", "芜湖方特").putExtra("key_city", "芜湖市").putExtra("key_latitude", 31.40).putExtra("key_longitude", 118.35));
        rows.performItemClick(null, 2, 2);
        // Result code 91 with position 0 picks the first entry of homeSitesResponse, which is its
        // only site.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 91, new Intent().putExtra("position", 0));
        // Reuses the looper-driving wait from the order screen test.
        RentCarPlaceAnOrderActivityTest.await(() -> screen.findViewById(R.id.layout_estimate_result).getVisibility() == View.VISIBLE);
        // Only the currency prefix is checked, not the amount.
        assertTrue(((TextView) screen.findViewById(R.id.tv_cost_total)).getText().toString().startsWith("¥ "));
    }
}
