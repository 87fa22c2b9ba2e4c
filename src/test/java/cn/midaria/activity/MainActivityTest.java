/*
 * Drives the map screen for user 1001 against the stub server and inspects the Baidu map's markers
 * and the views over it. setUp resets the server, stores the user's id and token and starts
 * MainActivity before each test. markers and the inline loops advance the main looper until
 * markers or a text appear, since site lists arrive later. One test taps a marker and switches
 * tabs, another feeds a location fix through the stub.location system property, and the last turns
 * on the stub's showFlag and builds a second activity to check the ad pop.
 */
package cn.midaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The newer map (located in the seed's city): the city's sites as markers of each tab; a tapped marker shows its site card; the locate button; the pop of ads. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * main and mapView are rebuilt in setUp for every test.
     */
    private MainActivity main;
    private MapView mapView;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1001");
        SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", "seed-token-1001");
        main = Robolectric.setupActivity(MainActivity.class);
        mapView = (MapView) main.findViewById(R.id.bdMap);
    }

    /** Idles the main looper (its clock too) until the map holds this many markers. */
    private List<Marker> markers(int count) throws Exception {
        // Runs up to 300 rounds of 50 ms of looper time plus a 20 ms real sleep, stopping when the
        // count matches exactly. On timeout it returns whatever markers there are, so callers
        // assert the size or index into the list themselves.
        for (int i = 0; i < 300 && mapView.getMap().getMarkers().size() != count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return mapView.getMap().getMarkers();
    }

    /**
     * Searches depth-first for a TextView whose text contains the string, so 万达广场租赁点 also matches
     * inside a longer line. Visibility is not checked.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void theCitysSitesAreMarkersAndATappedOneShowsItsCard() throws Exception {
        BaiduMap map = mapView.getMap();
        List<Marker> home = markers(3);
        assertEquals(3, home.size());
        // The second of the three home markers is tapped, and the card that follows must name
        // 万达广场租赁点.
        map.performClick(home.get(1));
        // Uses the same bounded poll as markers, but waits for the card's text anywhere under the
        // map view.
        for (int i = 0; i < 300 && !shows(mapView, "万达广场租赁点"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(shows(mapView, "万达广场租赁点"));

        // charging sites, then parking sites: the first marker stands where the first site of the list is
        mapView.getRootView().findViewById(R.id.tab2).performClick();
        // markers(2) waits until the map holds the tab's two sites rather than the home tab's
        // three. The first marker's latitude then shows which list was drawn.
        assertEquals(31.356, markers(2).get(0).getPosition().latitude, 1e-6);
        mapView.getRootView().findViewById(R.id.tab3).performClick();
        assertEquals(31.342, markers(2).get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void theLocateButtonCentresOnTheLatestFix() throws Exception {
        markers(3);
        // The fix is passed through a system property. Clearing it in finally keeps it from
        // reaching later tests even if idling throws.
        System.setProperty("stub.location", "31.3600,118.3900,芜湖市");
        try {
            // Advances the main looper's clock by 21 s, so timed callbacks due within that span
            // run while the property is set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        } finally {
            System.clearProperty("stub.location");
        }
        final LatLng[] centre = new LatLng[1];
        // The listener is attached after the fix arrived, so only the camera move from the locate
        // tap is recorded. If no move finishes, centre[0] stays null and the assert below throws.
        mapView.getMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override public void onMapStatusChangeStart(MapStatus s) {}
            @Override public void onMapStatusChange(MapStatus s) {}
            @Override public void onMapStatusChangeFinish(MapStatus s) { centre[0] = s.target; }
        });
        main.findViewById(R.id.ivLoca).performClick();
        // Both the map's new centre and the application's stored location must carry the
        // property's latitude of 31.36.
        assertEquals(31.36, centre[0].latitude, 1e-6);
        assertEquals(31.36, MyApplication.getInstance().getLocation().latitude, 1e-6);
    }

    @Test
    public void aPopSwitchedOnWithNoAdsStaysHidden() throws Exception {
        // The state is changed before the second activity is built, so that activity's request
        // sees showFlag 1.
        StubServer.state().put("showFlag", 1);
        ViewGroup pop = (ViewGroup) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.flActivityPop);
        // Waits for the pop container to get a child. Exactly one child must then be there, and
        // the container must still be INVISIBLE.
        for (int i = 0; i < 300 && pop.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(1, pop.getChildCount());
        assertEquals(View.INVISIBLE, pop.getVisibility());
    }
}
