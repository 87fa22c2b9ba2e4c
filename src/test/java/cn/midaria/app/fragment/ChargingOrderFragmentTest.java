/*
 * Drives the charging-order tab of OrderTabActivity for user 1003 against StubServer. open()
 * starts the tab with the extra key 1, row() polls the list for a row whose view shows a given
 * text, and payPopup() taps 立即付费 on order 8001 and waits for the pay popup. Tests pay through
 * Alipay, WeChat, or the balance after a coupon is ticked and unticked, then check the server's
 * records. Other tests cancel a booking through its confirm dialog and check that a resume shows
 * page one again. PayTask's static status is reset to 6001 after each test.
 */
package cn.midaria.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.order.OrderTabActivity;
import cn.midaria.app.activity.user.SelectChargeCouponActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import com.alipay.sdk.app.PayTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The charging tab of user 1003: a charged order waiting for payment, paid through Alipay, WeChat or the balance;
 * a booking cancelled; the list shown again on return.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargingOrderFragmentTest {

	@Before
	public void signIn() {
		StubServer.start();
		StubServer.reset();
		SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1003");
		SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", "seed-token-1003");
	}

	@After
	public void unpaid() {
		PayTask.setResultStatus("6001");
	}

	@Test
	public void alipayPaidSettlesTheOrder() throws Exception {
		PayTask.setResultStatus("9000");
		View popup = payPopup(open().get());
		// Alipay instead of the balance: the whole 25.00 goes through the gateway
		popup.findViewById(R.id.button5).performClick();
		popup.findViewById(R.id.button2).performClick();
		await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()) ? "" : null);
		assertEquals("已付费", StubServer.str(StubServer.find("chargeOrders", "orderId", "8001"), "orderStatus"));
		// Alipay paid all 25.00, so the balance keeps its seeded 100.
		assertEquals("100", StubServer.str(StubServer.find("accounts", "userId", "1003"), "balance"));
	}

	@Test
	public void weChatIsAskedForTheAmountToTheFen() throws Exception {
		StubServer.find("chargeOrders", "orderId", "8001").put("chargeCost", "15.15"); // 20.15 in all
		View popup = payPopup(open().get());
		popup.findViewById(R.id.button6).performClick();
		popup.findViewById(R.id.button2).performClick();
		// 20.15 must reach WeChat as exactly 2015 fen, not one fen short.
		assertEquals("2015", StubServer.str(await(() -> StubServer.list("wxPrepays").isEmpty() ? null : StubServer.list("wxPrepays").get(0)), "totalFee"));
	}

	@Test
	public void untickingTheCouponLeavesTheBalanceToPayAll() throws Exception {
		// Moving coupon 2 to user 1003 gives the picker exactly one coupon to list.
		StubServer.find("coupons", "id", "2").put("customerId", "1003"); // 5 off
		OrderTabActivity activity = open().get();
		View popup = payPopup(activity);
		popup.findViewById(R.id.button3).performClick();
		Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
		SelectChargeCouponActivity picker = Robolectric.buildActivity(SelectChargeCouponActivity.class, pick).setup().get();
		ListView coupons = picker.findViewById(R.id.listView1);
		await(() -> coupons.getAdapter().getCount() == 2 ? coupons : null); // the header and the coupon
		// Row 1, because row 0 is the list's header.
		coupons.performItemClick(null, 1, 1);
		// Robolectric does not pass results between built activities, so the picker's result is
		// handed to the tab by hand.
		shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		popup.findViewById(R.id.button3).performClick(); // unticked: the balance (100) covers the 25.00 again
		assertEquals("0.00元", ((TextView) popup.findViewById(R.id.textView22)).getText().toString());
		popup.findViewById(R.id.button2).performClick();
		Map<String, Object> order = StubServer.find("chargeOrders", "orderId", "8001");
		await(() -> "已付费".equals(StubServer.str(order, "orderStatus")) ? order : null);
		// 100 - 25.00 = 75.00: the balance paid the whole order once the coupon was off.
		assertEquals("75.00", StubServer.str(StubServer.find("accounts", "userId", "1003"), "balance"));
	}

	@Test
	public void cancellingABookingShowsItCancelled() throws Exception {
		StubServer.list("chargeOrders").add(0, order("8000", "预约中")); // older than 8001: the second row
		ListView list = open().get().findViewById(R.id.fco_ListView);
		// The row found by its 取消订单 text is the booking, and its own cancel button is tapped.
		row(list, R.id.icof_Cancel_the_order, "取消订单").findViewById(R.id.icof_Cancel_the_order).performClick();
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			ArrayList<View> ok = new ArrayList<View>();
			if (d != null && d.isShowing()) d.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
			return ok.isEmpty() ? null : ok.get(0);
		}).performClick();
		// The same row must then read 已取消.
		row(list, R.id.icof_Is_appointment, "已取消");
	}

	@Test
	public void returningShowsPageOneAgain() throws Exception {
		for (int i = 0; i < 7; i++) StubServer.list("chargeOrders").add(0, order("810" + i, "待付费")); // eight orders, two pages
		ActivityController<OrderTabActivity> tab = open();
		ListView list = tab.get().findViewById(R.id.fco_ListView);
		await(() -> list.getAdapter().getCount() == 7 + 2 ? list : null); // the rows, the header and the footer
		Thread.sleep(300); // page one comes twice (onActivityCreated, onResume): both before the next page
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) list.getAdapter().getView(8, null, list)).getChildAt(0).performClick(); // 查看更多
		await(() -> list.getAdapter().getCount() == 8 + 2 ? list : null);
		// 8200 goes to the end of the stub list, yet after the reload it shows as 充电中, with the
		// label 停止充电 on the button that read 立即付费.
		StubServer.list("chargeOrders").add(order("8200", "未结算")); // charging started on the pile meanwhile
		tab.pause().resume();
		await(() -> list.getAdapter().getCount() == 7 + 2 ? list : null);
		// the new first row takes the view of the unpaid one it replaces
		View charging = row(list, R.id.icof_Is_appointment, "充电中");
		assertEquals("停止充电", ((TextView) charging.findViewById(R.id.icof_the_End)).getText().toString());
	}

	/** A charging order of 1003 like 8001, with this id and status. */
	private static Map<String, Object> order(String id, String status) {
		// Copying 8001 keeps its owner and costs, so only the id and status differ.
		Map<String, Object> o = new LinkedHashMap<String, Object>(StubServer.find("chargeOrders", "orderId", "8001"));
		o.put("orderId", id);
		o.put("orderStatus", status);
		return o;
	}

	private static ActivityController<OrderTabActivity> open() {
		// The extra key 1 opens the tab that holds fco_ListView. The rental tests pass no extra,
		// and the parking test passes 2.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderTabActivity.class).putExtra("key", "1");
		return Robolectric.buildActivity(OrderTabActivity.class, start).setup();
	}

	/** Taps 立即付费 on the row of 8001, charged and waiting for payment, and waits for the pay popup. */
	private static View payPopup(OrderTabActivity activity) throws Exception {
		row(activity.findViewById(R.id.fco_ListView), R.id.icof_the_End, "立即付费").findViewById(R.id.icof_the_End).performClick();
		return await(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() ? p.getContentView() : null;
		});
	}

	/** The row of the list that shows this text in its view of that id. */
	private static View row(ListView list, int id, String text) throws Exception {
		// Returns the whole row, so callers can reach other views in it; polled until the text is
		// shown.
		return await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView v = list.getChildAt(i).findViewById(id);
				if (v != null && v.isShown() && text.equals(v.getText().toString())) return list.getChildAt(i);
			}
			return null;
		});
	}

	private static <T> T await(Supplier<T> what) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T t = what.get();
			if (t != null) return t;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}
}
