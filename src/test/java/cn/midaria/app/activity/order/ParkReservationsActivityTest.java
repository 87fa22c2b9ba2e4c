/*
 * Tests the parking-space booking screen against StubServer as user 1001, whose account is seeded
 * with merchant agreement M20160001. open() seeds the account and session and builds the screen
 * for one space of site P001. book() resets the server, opens the screen and taps the book button.
 * The success test polls until the next screen starts, checks that it is OrderTabActivity, and
 * then reads the server's newest park order and the space's status. The refusal test books space 3
 * and expects the tip dialog and no started screen, while the picture test seeds an image URL
 * before opening and waits for the 160 px drawable.
 */
package cn.midaria.app.activity.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import cn.midaria.R;
import cn.midaria.app.activity.lease.ParkListActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Booking a parking space: the space's picture is shown; the button books the space on the server and opens the parking orders. */
@RunWith(RobolectricTestRunner.class)
public class ParkReservationsActivityTest {

	@Test
	public void bookingReservesTheSpaceAndOpensTheOrders() throws Exception {
		// Only built, so none of the list screen's lifecycle runs.
		ParkListActivity.currentActivity = Robolectric.buildActivity(ParkListActivity.class).get();
		ParkReservationsActivity activity = book("1");
		Intent next = null;
		// An inline poll instead of await, because getNextStartedActivity removes the intent it
		// returns and the loop has to keep that value.
		for (int i = 0; i < 200 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(OrderTabActivity.class.getName(), next.getComponent().getClassName());
		// The last element is the newest order, the one this booking added.
		Map<String, Object> order = StubServer.list("parkOrders").get(StubServer.list("parkOrders").size() - 1);
		// The three fields are joined into one string so that a failure shows all of them
		// together.
		assertEquals("1001/1/已预约", StubServer.str(order, "customerId") + "/" + StubServer.str(order, "spaceId") + "/" + StubServer.str(order, "status"));
		// The booking must also change the space's own status on the server.
		assertEquals("预约", StubServer.str(StubServer.find("spaces", "spaceId", "1"), "PStatus"));
	}

	@Test
	public void aBookedSpaceShowsTheTip() throws Exception {
		ParkReservationsActivity activity = book("3");
		ElectricPileReservationsActivityTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ElectricPileReservationsActivityTest.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该车位已被预约!"));
		// getNextStartedActivity gives null when nothing was started, meaning the refused booking
		// stayed on this screen.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theSpacesPictureIsShown() throws Exception {
		// This test calls open() directly, so it has to start and reset the server itself instead
		// of relying on book().
		StubServer.start();
		StubServer.reset();
		// Set before open() so the first fetch of the space already includes the picture URL.
		StubServer.find("spaces", "spaceId", "2").put("imgUrl", "http://api.carshare.example/img/space2.png");
		ImageView picture = open("2").findViewById(R.id.imageView1);
		// the 160 px picture, not the 64 px placeholder
		ElectricPileReservationsActivityTest.await(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 160);
	}

	/** User 1001, who has read the merchant's agreement, taps 立即预约 on the space of P001. */
	private static ParkReservationsActivity book(String spaceId) {
		StubServer.start();
		StubServer.reset();
		// open() seeds the account after the reset, so the reset cannot wipe out the agreement it
		// adds.
		ParkReservationsActivity activity = open(spaceId);
		activity.findViewById(R.id.right_away_yuyue).performClick();
		return activity;
	}

	/** The space of P001 as user 1001, who has read the merchant's agreement, sees it. */
	private static ParkReservationsActivity open(String spaceId) {
		Map<String, Object> user = StubServer.find("accounts", "userId", "1001");
		// Seeded on every call because each reset rebuilds the accounts.
		user.put("readMerchantAgreements", new ArrayList<Object>(Arrays.asList("M20160001")));
		SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1001");
		SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", StubServer.str(user, "token"));
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ParkReservationsActivity.class)
				.putExtra("spaceId", spaceId).putExtra("site_code", "P001").putExtra("merchantId", "1").putExtra("siteName", "中山路步行街停车场");
		// setup() runs create, start and resume, so the screen's first load has begun when this
		// returns.
		return Robolectric.buildActivity(ParkReservationsActivity.class, in).setup().get();
	}
}
