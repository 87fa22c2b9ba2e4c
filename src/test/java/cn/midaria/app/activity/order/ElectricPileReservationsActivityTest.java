/*
 * Books the same charging pile twice as user 1001 and expects the second booking to bring up the
 * server's tip dialog while its screen stays open. The account is seeded with merchant agreement
 * M20160001 in its read list before the session is stored. book() builds the reservation screen,
 * waits until the port radio buttons exist, taps one port and then the book button. shown()
 * searches a view tree for a visible TextView with the exact text. await() is the polling helper
 * that the other test classes import: it advances the main looper between checks and fails after a
 * fixed number of rounds.
 */
package cn.midaria.app.activity.order;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.lease.ElectricPileListActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Booking a charging port while the user's first booking is still open shows the server's tip. */
@RunWith(RobolectricTestRunner.class)
public class ElectricPileReservationsActivityTest {

	@Test
	public void aSecondBookingShowsTheTip() throws Exception {
		StubServer.start();
		StubServer.reset();
		Map<String, Object> user = StubServer.find("accounts", "userId", "1001");
		// Wrapped in an ArrayList so the list can grow; the list from Arrays.asList has a fixed
		// size.
		user.put("readMerchantAgreements", new ArrayList<Object>(Arrays.asList("M20160001")));
		SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1001");
		SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", StubServer.str(user, "token"));
		// The list activity is only built, not set up, so none of its lifecycle runs before it
		// goes into the static field.
		ElectricPileListActivity.currentActivity = Robolectric.buildActivity(ElectricPileListActivity.class).get();
		ElectricPileReservationsActivity first = book(0);
		// The first booking counts as done once it starts the next screen; peek leaves that intent
		// queued.
		await(() -> shadowOf(first).peekNextStartedActivity() != null); // the orders
		// A different port on the same pile, so the refusal cannot come from the port being taken.
		ElectricPileReservationsActivity second = book(1);
		await(() -> {
			Dialog tip = ShadowDialog.getLatestDialog();
			return tip.isShowing() && shown(tip.getWindow().getDecorView(), "您还有未完成的充电订单!");
		});
		// The refused booking keeps its screen instead of finishing.
		assertFalse(second.isFinishing());
	}

	/** Opens the pile F0001, picks the port at that place and books it. */
	private static ElectricPileReservationsActivity book(int port) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ElectricPileReservationsActivity.class)
				.putExtra("factoryNo", "F0001").putExtra("deviceNo", "CD0001").putExtra("chargeId", "1");
		ElectricPileReservationsActivity screen = Robolectric.buildActivity(ElectricPileReservationsActivity.class, in).setup().get();
		RadioGroup ports = (RadioGroup) screen.findViewById(R.id.horizontalView1);
		// Ports appear only after the pile's data arrives, so this waits until the index exists:
		// port 1 needs at least two children.
		await(() -> ports.getChildCount() > port);
		ports.getChildAt(port).performClick();
		screen.findViewById(R.id.button1).performClick();
		return screen;
	}

	static boolean shown(View v, String text) {
		// isShown needs the view and every ancestor to be visible, so hidden text never matches.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
		// Depth-first search over the children; the instanceof guard ends the loop at once for
		// views that are not groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (shown(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds. Each advances the looper clock by 100 ms and sleeps 25 ms of real
		// time so that server replies on other threads can arrive, which allows up to 20 s of
		// looper time.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
		// Checks once more after the loop, so a condition met on the last round still passes;
		// otherwise the test fails with "timed out".
		assertTrue("timed out", done.getAsBoolean());
	}
}
