/*
 * Follows one car rental from start to finish as user 1004 with a balance of 100. It covers the
 * booking screen's price labels and its confirmation dialog, then each order action in
 * OrderTabActivity's list, through to payment in a popup. Each step taps something and then waits
 * for the reply's effect: a toast, a dialog, a started screen, a popup or a changed StubServer
 * record. All of these waits go through this file's own await, which returns the first non-null
 * value and so also works as a finder. row(), click() and toast() wrap it for list buttons, dialog
 * buttons and toast text, and find() is the recursive view search that click() uses. The expected
 * fee depends on the pick-up hour that the server records.
 */
package cn.midaria.app.activity.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.lease.VehicleListActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A car booked on the older screens, then on the rental tab: horn, pick-up, doors, return, lock, and the balance pays the cost. */
@RunWith(RobolectricTestRunner.class)
public class VehicleReservationsActivityTest {

	@Test
	public void bookedCarIsPickedUpReturnedAndPaid() throws Exception {
		StubServer.start();
		StubServer.reset();
		Map<String, Object> user = StubServer.find("accounts", "userId", "1004");
		user.put("readMerchantAgreements", new ArrayList<Object>(Arrays.asList("M20160001")));
		// Kept as a string like the other account fields, and compared as text after payment.
		user.put("balance", "100");
		Context app = RuntimeEnvironment.getApplication();
		SPUtils.put(app, "userId", "1004");
		// This literal has to equal the token that reset seeds for account 1004.
		SPUtils.put(app, "userToken", "seed-token-1004");
		// Only built, not set up, before the booking screen opens.
		VehicleListActivity.currentActivity = Robolectric.buildActivity(VehicleListActivity.class).get();
		Intent in = new Intent(app, VehicleReservationsActivity.class).putExtra("manufacturerName", "比亚迪").putExtra("carTypeName", "e5")
				.putExtra("carNumber", "皖B12345").putExtra("carId", "3").putExtra("siteId", 2).putExtra("merchantId", "1")
				.putExtra("mLittleImage", "").putExtra("hasDevice", true);
		VehicleReservationsActivity booking = Robolectric.buildActivity(VehicleReservationsActivity.class, in).setup().get();
		TextView plan = booking.findViewById(R.id.textVie1);
		// The plan name shows once the price data has arrived, so the price labels are filled only
		// after this.
		await(() -> "分时租车".equals(plan.getText().toString()) ? plan : null);
		// the night price under the hourly one, the day's maximum under the day's
		assertEquals("5.0/150.0", ((TextView) booking.findViewById(R.id.textVie16)).getText() + "/" + ((TextView) booking.findViewById(R.id.textVie26)).getText());
		booking.findViewById(R.id.right_away_yuyue).performClick();
		click("确定"); // 您预约的是自助车辆
		// await hands back the started intent, which getNextStartedActivity takes off the queue.
		Intent tab = await(() -> shadowOf(booking).getNextStartedActivity());
		// The tab is built from the intent that was actually started, so it gets the same extras.
		OrderTabActivity orders = Robolectric.buildActivity(OrderTabActivity.class, tab).setup().get();
		ViewGroup list = orders.findViewById(R.id.listView1);

		// An empty text matches any label, so the button is picked only by its id and by being
		// shown.
		row(list, R.id.button3, "").performClick(); // 鸣笛
		toast("已鸣笛");
		row(list, R.id.button2, "").performClick(); // 取车: the car's photos, then 开门取车
		// Each call to getNextStartedActivityForResult removes the request it returns, so any
		// request for another screen is dropped while polling for the photos screen.
		ShadowActivity.IntentForResult photos = await(() -> {
			ShadowActivity.IntentForResult next = shadowOf(orders).getNextStartedActivityForResult();
			return next != null && next.intent.getComponent().getClassName().equals(CarImagesActivity.class.getName()) ? next : null;
		});
		CarImagesActivity images = Robolectric.buildActivity(CarImagesActivity.class, photos.intent).setup().get();
		images.findViewById(R.id.button1).performClick();
		// Robolectric does not deliver results by itself, so the photo screen's result code and
		// intent are passed back to the orders screen by hand for pick-up to go on.
		shadowOf(orders).receiveResult(photos.intent, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
		row(list, R.id.buttonu11, "").performClick();
		toast("车门已开");
		row(list, R.id.buttonu12, "").performClick();
		toast("车门已关");

		// The same button id changes its label as the return goes on, so the text picks the stage:
		// 我要还车, then 熄火锁门, then 立即付费.
		row(list, R.id.buttonu9, "我要还车").performClick();
		click("确认充电");
		click("致电"); // the merchant reviews the return
		row(list, R.id.buttonu9, "熄火锁门").performClick();
		click("确定");
		// Looked up now and clicked only after the total has been checked.
		View pay = row(list, R.id.buttonu9, "立即付费");
		// one started hour, by day (15) or by night (5) after the pick-up, and one day of insurance (20)
		Map<String, Object> order = StubServer.list("orders").get(StubServer.list("orders").size() - 1);
		// In a "yyyy-MM-dd HH:mm:ss" value, characters 11 to 12 are the hour.
		int hour = Integer.parseInt(StubServer.str(order, "getCarTime").substring(11, 13));
		// Day rates apply from 8 inclusive to 22 exclusive. A 14:xx pick-up gives 15.00 rent,
		// 35.00 in total with the 20.00 insurance, and a balance of 65.00; a 23:xx pick-up gives
		// 5.00, 25.00 and 75.00.
		String rent = hour >= 8 && hour < 22 ? "15.00" : "5.00";
		// Used only as a check: this waits until the total label shows the expected sum.
		row(list, R.id.textViewu13, "总费用:" + (hour >= 8 && hour < 22 ? "35.00" : "25.00") + "元");
		pay.performClick();
		// Takes the newest popup the application has seen, once it is showing.
		PopupWindow popup = await(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() ? p : null;
		});
		assertEquals("租赁费用" + rent + "元   保险费用20.00元", ((TextView) popup.getContentView().findViewById(R.id.textView11)).getText().toString());
		popup.getContentView().findViewById(R.id.button2).performClick();
		// Polls the server's order map itself, which changes once the payment is handled.
		await(() -> "已付费".equals(StubServer.str(order, "orderStatus")) ? order : null);
		assertEquals(hour >= 8 && hour < 22 ? "65.00" : "75.00", StubServer.str(user, "balance"));
	}

	/** The visible button (in a row of the list) of that id showing the text. */
	private static View row(ViewGroup list, int id, String text) throws Exception {
		return await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView b = list.getChildAt(i).findViewById(id);
				// With an empty text the label is compared with itself, which always matches.
				if (b != null && b.isShown() && b.getText().toString().equals(text.isEmpty() ? b.getText().toString() : text)) return b;
			}
			return null;
		});
	}

	/** Clicks the button of that text in the latest showing dialog that has one. */
	private static void click(String text) throws Exception {
		await(() -> {
			List<Dialog> dialogs = ShadowDialog.getShownDialogs();
			// Searched newest first, so the latest dialog wins while older ones still show.
			for (int i = dialogs.size() - 1; i >= 0; i--) {
				// Dialogs shown earlier but dismissed since are skipped.
				View b = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), text) : null;
				if (b != null) return b;
			}
			return null;
		}).performClick();
	}

	private static View find(View v, String text) {
		// Like shown() in the charging-pile test, but it returns the matching view so the caller
		// can click it.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	private static void toast(String text) throws Exception {
		// Only the newest toast is compared, so a toast that is quickly followed by another can be
		// missed.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null);
	}

	private static <T> T await(Supplier<T> what) throws Exception {
		// Idles before each check and sleeps only after a miss, returns the first non-null result,
		// and throws AssertionError after 200 rounds.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T t = what.get();
			if (t != null) return t;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}
}
