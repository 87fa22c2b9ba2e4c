/*
 * Checks the map screen of the older app against the stub while signed in as 1001. markersAt idles
 * the looper until the markers stand exactly on a given set of places, then returns the one to
 * tap. sites builds that set from the stub's lists, so both sides use the same "lat,lng" text. The
 * tests walk the three tabs' panels, start navigation from a site, tap the list button before a
 * location fix, and scan two charging piles in a row. started picks out one screen's intent among
 * everything the map starts. The last test also closes the map through its controller and checks
 * that nothing is left scheduled.
 */
package cn.midaria.app.activity;

import static cn.midaria.app.activity.order.ElectricPileReservationsActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.user.MerchantsDealDialogActivity;
import cn.midaria.app.utils.BNDemoGuideActivity;
import cn.midaria.app.utils.MipcaActivityCapture;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The map: the sites of the current city as markers on each tab; a tapped marker fills the tab's panel. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMapTest {

	/**
	 * Kept so the last test can take the map through pause, stop and destroy.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * The map whose markers are read and tapped.
	 */
	private BaiduMap map;

	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
		SPUtils.put(RuntimeEnvironment.getApplication(), "isLogin", true);
		SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1001");
		SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", StubServer.str(StubServer.find("accounts", "userId", "1001"), "token"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup creates, starts, resumes and shows the map.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
	}

	/** "lat,lng" of the sites in the server's list that are in the city. */
	private static Set<String> sites(String list) {
		// A TreeSet, so it compares equal to the markers' set whatever the order.
		Set<String> out = new TreeSet<String>();
		for (Map<String, Object> s : StubServer.list(list)) {
			// Only sites in that city count. Double.valueOf gives the same text a marker's double
			// prints, for example a stored "31.30" becomes "31.3", so the keys match.
			if (StubServer.str(s, "city").equals("芜湖市")) out.add(Double.valueOf(StubServer.str(s, "lat")) + "," + Double.valueOf(StubServer.str(s, "lng")));
		}
		return out;
	}

	/** Idles the main looper (its clock too: markers are drawn after delays) until the markers stand on these places. */
	private Marker markersAt(Set<String> places, String tapAt) throws InterruptedException {
		Set<String> shown = new TreeSet<String>();
		// Up to 200 rounds of 200 ms on the looper clock plus a 25 ms real sleep. The set is
		// rebuilt from the current markers each round, so markers that were removed drop out.
		for (int i = 0; i < 200 && !shown.equals(places); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(25);
			shown.clear();
			for (Marker m : map.getMarkers()) shown.add(m.getPosition().latitude + "," + m.getPosition().longitude);
		}
		// If the markers never matched, this fails and shows both sets.
		assertEquals(places, shown);
		// Two more seconds, so delayed drawing finishes before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (Marker m : map.getMarkers()) {
			// An exact text match, so the tap target must be built with the same conversion as
			// sites.
			if ((m.getPosition().latitude + "," + m.getPosition().longitude).equals(tapAt)) return m;
		}
		throw new AssertionError("no marker at " + tapAt);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void sitesOfTheCityOnEachTab() throws Exception {
		Map<String, Object> site = StubServer.find("sites", "id", "2");
		// Rental sites tab: site 2's panel shows its name, its address, a distance with two
		// decimals, and its car count.
		map.performClick(markersAt(sites("sites"), Double.valueOf(StubServer.str(site, "lat")) + "," + Double.valueOf(StubServer.str(site, "lng"))));
		assertEquals(StubServer.str(site, "siteName"), text(R.id.textView6));
		assertEquals(StubServer.str(site, "address"), text(R.id.textView7));
		assertTrue(text(R.id.textView9), text(R.id.textView9).matches("\\d+\\.\\d\\d公里"));
		assertEquals("2辆", text(R.id.textView11));

		// The charging tab; markersAt waits until the markers have moved to the charge sites.
		activity.findViewById(R.id.tab2).performClick();
		site = StubServer.find("chargeSites", "id", "1");
		map.performClick(markersAt(sites("chargeSites"), Double.valueOf(StubServer.str(site, "lat")) + "," + Double.valueOf(StubServer.str(site, "lng"))));
		assertEquals(StubServer.str(site, "siteName"), text(R.id.textView13));
		assertEquals(StubServer.str(site, "address"), text(R.id.textView14));
		assertTrue(text(R.id.textView15), text(R.id.textView15).matches("距离： \\d+\\.\\d\\d公里"));
		assertEquals("可用充电桩：1", text(R.id.textView17));

		// The parking tab; here the site is found by site_code.
		activity.findViewById(R.id.tab3).performClick();
		site = StubServer.find("parkSites", "site_code", "P001");
		map.performClick(markersAt(sites("parkSites"), Double.valueOf(StubServer.str(site, "lat")) + "," + Double.valueOf(StubServer.str(site, "lng"))));
		assertEquals(StubServer.str(site, "siteName"), text(R.id.textView33));
		assertEquals(StubServer.str(site, "address"), text(R.id.textView34));
		assertTrue(text(R.id.textView35), text(R.id.textView35).matches("距离： \\d+\\.\\d\\d公里"));
		assertEquals("空闲车位：2", text(R.id.textView37));
	}

	/** A point in bd09ll as the navigation gets it (gcj02). */
	private static LatLng gcj(double lat, double lng) {
		// The conversion is done by LocationClient's static coordinate converter.
		BDLocation l = new BDLocation();
		l.setLatitude(lat);
		l.setLongitude(lng);
		l = LocationClient.getBDLocationInCoorType(l, "bd09ll2gcj");
		return new LatLng(l.getLatitude(), l.getLongitude());
	}

	private static String texts(View v) {
		// A TextView yields its text followed by a newline; a group joins its children in order;
		// any other view yields nothing.
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		String s = "";
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	@Test
	public void navigatingToASiteGuidesToItWithItsDistanceAndTime() throws Exception {
		Map<String, Object> site = StubServer.find("sites", "id", "3");
		double lat = Double.valueOf(StubServer.str(site, "lat")), lng = Double.valueOf(StubServer.str(site, "lng"));
		map.performClick(markersAt(sites("sites"), lat + "," + lng));
		// button1 on the site panel starts navigation.
		activity.findViewById(R.id.button1).performClick(); // 导航
		Intent guide = started(BNDemoGuideActivity.class);
		// The guide screen is built from the intent the map sent, and all its texts are read as
		// one string.
		String shown = texts(Robolectric.buildActivity(BNDemoGuideActivity.class, guide).setup().get().getWindow().getDecorView());
		// a straight line from the user (the location stand-in's default) to the site, driven at 30 km/h
		LatLng to = gcj(lat, lng);
		// Straight-line metres between the two converted points, rounded.
		long metres = Math.round(DistanceUtil.getDistance(gcj(31.3490, 118.3840), to));
		// The time is at 30 km/h, which is 30 / 3.6 or about 8.33 m/s. For example, 2500 m gives
		// 300 s, then 5.0 min, shown as 5, and the distance shows as 2.50. 100 m gives 12 s, then
		// 0.2 min, which rounds to 0 and is raised to 1. Locale.US keeps dots as decimal points.
		assertEquals(String.format(Locale.US, "目的地\n%.5f,%.5f\n距离：%.2f公里\n时间：约%d分钟\n退出导航\n", to.latitude, to.longitude,
				metres / 1000.0, Math.max(1, Math.round(Math.round(metres / (30 / 3.6)) / 60.0))), shown);
	}

	/** Idles the main looper until the map starts this screen. */
	private Intent started(Class<?> screen) throws InterruptedException {
		// Each round advances 100 ms and sleeps 25 ms, then drains every started intent. Intents
		// for other screens are thrown away, so only the wanted screen's intent is returned.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
			for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;)
				if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) return next;
		}
		throw new AssertionError("not started: " + screen.getName());
	}

	@Test
	public void beforeTheFirstLocationFixTheListWaits() {
		// The lifecycle is stepped by hand up to resume, without visible(), and the clock is never
		// advanced, so the list button is tapped before any location fix.
		MainActivity early = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().get();
		early.findViewById(R.id.imageView11).performClick(); // 列表模式
		assertEquals("正在定位，请稍后再试", ShadowToast.getTextOfLatestToast());
		// Nothing is started while the location is unknown.
		assertEquals(null, shadowOf(early).getNextStartedActivity());
	}

	/** The scan screen returns the charger's code; waits for the pile's ports. */
	private RadioGroup scan(String factoryNo, int ports) throws InterruptedException {
		// The scan icon starts the capture screen for a result. The reply carries JSON with the
		// factoryNo under RESULT_SCAN.
		activity.findViewById(R.id.imageView2).performClick();
		shadowOf(activity).receiveResult(started(MipcaActivityCapture.class), MipcaActivityCapture.RESULT_SCAN,
				new Intent().putExtra("result", "{\"factoryNo\":\"" + factoryNo + "\"}"));
		RadioGroup group = (RadioGroup) activity.findViewById(R.id.radioGroup);
		// Waits, with ElectricPileReservationsActivityTest's await, until the pile's ports are
		// shown as that many radio buttons.
		await(() -> group.getChildCount() == ports);
		return group;
	}

	@Test
	public void aSecondScanAsksForItsOwnPortAndTheMapLeavesNoLocationRunning() throws Exception {
		// Pile F0001 has two ports, and the first one is chosen.
		scan("F0001", 2).getChildAt(0).performClick();
		activity.findViewById(R.id.start_charging).performClick();
		// the user accepts the merchant's terms
		shadowOf(activity).receiveResult(started(MerchantsDealDialogActivity.class), 102, new Intent());
		// A second scan, of F0002 with one port. The port chosen for F0001 is not kept, so
		// starting the charge asks for a port again.
		scan("F0002", 1);
		activity.findViewById(R.id.start_charging).performClick();
		assertEquals("请选择充电口", ShadowToast.getTextOfLatestToast());
		// closing the map leaves no location client reporting to it
		controller.pause().stop().destroy();
		// After destroy, a simulated minute lets any pending work run. Duration.ZERO from
		// getNextScheduledTaskTime then means no task is left queued on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
