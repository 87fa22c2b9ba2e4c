/*
 * Drives the rental-order tab of OrderTabActivity against StubServer, which is reset before each
 * test. The helpers share one path: ordersOf signs a user in and opens the tab, and shown finds a
 * row button once the orders load. openPayPopup taps 支付 on order 9001 and waits for the popup, and
 * pickCoupon ticks the coupon through SelectCarCouponActivity and hands its result back. The tests
 * then tap popup buttons and check the server's order, coupon and account records. PayTask's
 * static status decides whether Alipay reports a payment; it is reset to 6001 after each test.
 */
package cn.midaria.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import cn.midaria.app.activity.user.SelectCarCouponActivity;
import cn.midaria.app.activity.user.ShareDialogActivity;
import cn.midaria.app.activity.user.ShareDialogInfoActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import com.alipay.sdk.app.PayTask;
import com.umeng.socialize.ShareAction;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rental tab: a returned order paid in the pay popup, from the balance (also after a coupon is ticked and unticked),
 * through Alipay with a coupon or through WeChat, becomes paid on the server and its red envelope is offered; a paid
 * order's 发红包 shares the server's links; the list shows page one again on return.
 */
@RunWith(RobolectricTestRunner.class)
public class CarRentalOrderFragmentTest {

	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
	}

	@After
	public void unpaid() {
		PayTask.setResultStatus("6001");
	}

	@Test
	public void payingFromBalanceSettlesTheOrder() throws Exception {
		// User 1003 owns order 9001, returned and waiting for payment, with a balance of 100.
		OrderTabActivity activity = ordersOf("1003").get();
		PopupWindow popup = openPayPopup(activity);
		// the balance (100) covers the order (66.50), so 确认 pays from the balance alone
		popup.getContentView().findViewById(R.id.button2).performClick();
		Map<String, Object> order = StubServer.find("orders", "orderId", "9001");
		await(() -> "已付费".equals(StubServer.str(order, "orderStatus")) ? order : null);
		// 100 - 66.50 = 33.50, so the balance paid the whole order.
		assertEquals("33.50", StubServer.str(StubServer.find("accounts", "userId", "1003"), "balance"));
		Intent share = started(activity, ShareDialogActivity.class);
		// After payment the tab offers the red envelope: the share screen gets the title and a
		// WeChat link that names the order.
		assertEquals("租车红包", share.getStringExtra("title"));
		assertTrue(share.getStringExtra("urlWX").contains("orderId=9001"));
	}

	@Test
	public void alipayPaidWithCouponSettlesTheOrder() throws Exception {
		PayTask.setResultStatus("9000");
		OrderTabActivity activity = payByAlipayWithCoupon();
		await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()) ? "" : null);
		assertEquals("已付费", StubServer.str(StubServer.find("orders", "orderId", "9001"), "orderStatus"));
		// The coupon (15) is marked used only when Alipay reports the payment, and the order's
		// total becomes 66.50 - 15 = 51.5.
		assertEquals("true", StubServer.str(StubServer.find("coupons", "id", "5"), "used"));
		assertEquals("51.5", StubServer.str(StubServer.find("orders", "orderId", "9001"), "payTotal"));
		started(activity, ShareDialogActivity.class);
	}

	@Test
	public void alipayUnpaidChangesNothing() throws Exception {
		// No paid status is set, so the gateway reports a cancel.
		payByAlipayWithCoupon();
		await(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()) ? "" : null);
		assertEquals("已还车", StubServer.str(StubServer.find("orders", "orderId", "9001"), "orderStatus"));
		assertEquals("false", StubServer.str(StubServer.find("coupons", "id", "5"), "used"));
		// The balance keeps its seeded form 100, not 100.00, which shows nothing wrote to the
		// account.
		assertEquals("100", StubServer.str(StubServer.find("accounts", "userId", "1003"), "balance"));
	}

	@Test
	public void untickingTheCouponLeavesTheBalanceToPayAll() throws Exception {
		OrderTabActivity activity = ordersOf("1003").get();
		View content = openPayPopup(activity).getContentView();
		pickCoupon(activity, content);
		content.findViewById(R.id.button3).performClick(); // unticked: the balance (100) covers the 66.50 again
		// With the coupon off, textView22 must drop back to 0.00元.
		assertEquals("0.00元", ((TextView) content.findViewById(R.id.textView22)).getText().toString());
		content.findViewById(R.id.button2).performClick();
		Map<String, Object> order = StubServer.find("orders", "orderId", "9001");
		await(() -> "已付费".equals(StubServer.str(order, "orderStatus")) ? order : null);
		assertEquals("33.50", StubServer.str(StubServer.find("accounts", "userId", "1003"), "balance"));
	}

	@Test
	public void weChatIsAskedForTheAmountToTheFen() throws Exception {
		StubServer.find("orders", "orderId", "9001").put("km", "35.35"); // 66.35 in all
		View content = openPayPopup(ordersOf("1003").get()).getContentView();
		content.findViewById(R.id.button6).performClick();
		content.findViewById(R.id.button2).performClick();
		// 66.35 must reach WeChat as exactly 6635 fen. A conversion that lands just under the true
		// value could round it to 6634, and this check catches that.
		assertEquals("6635", StubServer.str(await(() -> StubServer.list("wxPrepays").isEmpty() ? null : StubServer.list("wxPrepays").get(0)), "totalFee"));
	}

	@Test
	public void returningShowsPageOneAgain() throws Exception {
		for (int i = 0; i < 7; i++) {
			// Each copy of 9002 gets an id from 9100 to 9106 and goes in front, so the first page
			// of seven holds only copies.
			Map<String, Object> o = new LinkedHashMap<String, Object>(StubServer.find("orders", "orderId", "9002"));
			o.put("orderId", "910" + i);
			StubServer.list("orders").add(0, o); // nine orders of 1003, two pages
		}
		ActivityController<OrderTabActivity> tab = ordersOf("1003");
		ListView list = tab.get().findViewById(R.id.listView1);
		await(() -> list.getAdapter().getCount() == 7 + 2 ? list : null); // the rows, the header and the footer
		Thread.sleep(300); // page one comes twice (onActivityCreated, onResume): both before the next page
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) list.getAdapter().getView(8, null, list)).getChildAt(0).performClick(); // 查看更多
		// Nine rows after the second page, plus the header and footer.
		await(() -> list.getAdapter().getCount() == 9 + 2 ? list : null);
		tab.pause().resume();
		// After the resume, only page one is left in the list.
		await(() -> list.getAdapter().getCount() == 7 + 2 ? list : null);
	}

	@Test
	public void aPaidOrdersRedEnvelopeIsSharedOnlyByItsUser() throws Exception {
		OrderTabActivity activity = ordersOf("1001").get();
		View button = shown(activity, R.id.buttonu14); // 发红包 of 9003, paid
		button.performClick();
		Intent it = started(activity, ShareDialogActivity.class);
		assertEquals("租车红包", it.getStringExtra("title"));
		ShareDialogActivity dialog = Robolectric.buildActivity(ShareDialogActivity.class, it).setup().get();
		dialog.findViewById(R.id.asd_weixin).performClick(); // 微信好友
		started(dialog, ShareDialogInfoActivity.class);
		// The last entry in ShareAction.SHARED holds the link that was shared; it must be the link
		// the tab passed in urlWX.
		assertEquals(it.getStringExtra("urlWX"), ShareAction.SHARED.get(ShareAction.SHARED.size() - 1).targetUrl);
		Map<String, Object> order = StubServer.find("orders", "orderId", "9003");
		// The server records that the order's envelope was shared.
		assertEquals("true", StubServer.str(order, "shared"));
		// the order is now another user's: the server refuses and the tab shows its tip
		order.put("customerId", "1003");
		button.performClick();
		// The refusal shows in a dialog, so the latest dialog's view tree is searched for the tip.
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			ArrayList<View> tip = new ArrayList<View>();
			if (d != null && d.isShowing()) d.getWindow().getDecorView().findViewsWithText(tip, "订单不存在!", View.FIND_VIEWS_WITH_TEXT);
			return tip.isEmpty() ? null : tip;
		});
	}

	/**
	 * Tokens follow the stub's seeded form seed-token-<userId>. setup() runs create, start and
	 * resume, so the tab starts loading at once.
	 */
	private static ActivityController<OrderTabActivity> ordersOf(String userId) {
		SPUtils.put(RuntimeEnvironment.getApplication(), "userId", userId);
		SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", "seed-token-" + userId);
		return Robolectric.buildActivity(OrderTabActivity.class).setup();
	}

	/** The first shown button of this id in the rental list, once the orders have arrived. */
	private static View shown(Activity activity, int id) throws Exception {
		// Only rows that are laid out and shown are searched, polled until the orders have
		// arrived.
		ViewGroup list = activity.findViewById(R.id.listView1);
		return await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View b = list.getChildAt(i).findViewById(id);
				if (b != null && b.isShown()) return b;
			}
			return null;
		});
	}

	/**
	 * getNextStartedActivity removes each intent it returns, so intents for other screens are
	 * passed over and dropped until one for the wanted screen appears.
	 */
	private static Intent started(Activity from, Class<?> screen) throws Exception {
		return await(() -> {
			Intent it = shadowOf(from).getNextStartedActivity();
			return it != null && it.getComponent().getClassName().equals(screen.getName()) ? it : null;
		});
	}

	/** Picks the coupon (15) in the popup, turns the balance off and pays the rest (51.50) with Alipay. */
	private static OrderTabActivity payByAlipayWithCoupon() throws Exception {
		OrderTabActivity activity = ordersOf("1003").get();
		View content = openPayPopup(activity).getContentView();
		pickCoupon(activity, content);
		content.findViewById(R.id.button8).performClick();
		content.findViewById(R.id.button5).performClick();
		content.findViewById(R.id.button2).performClick();
		return activity;
	}

	/** Ticks the coupon of 1003 (15) in the pay popup through the coupon picker. */
	private static void pickCoupon(OrderTabActivity activity, View content) throws Exception {
		// button3 opens the coupon picker for a result.
		content.findViewById(R.id.button3).performClick();
		ShadowActivity shadow = shadowOf(activity);
		// Peeking leaves the intent queued, and its request code is matched again when the result
		// is handed back.
		Intent pick = shadow.peekNextStartedActivityForResult().intent;
		SelectCarCouponActivity picker = Robolectric.buildActivity(SelectCarCouponActivity.class, pick).setup().get();
		ListView coupons = (ListView) picker.findViewById(R.id.listView1);
		await(() -> coupons.getAdapter().getCount() == 2 ? coupons : null); // the header and the one coupon
		// the list has a header: the first coupon is row 1
		coupons.performItemClick(null, 1, 1);
		// Robolectric does not return results between built activities, so the picker's result is
		// delivered to the tab by hand.
		shadow.receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Taps 支付 on the row of 9001, returned and waiting for payment, and waits for the pay popup. */
	private static PopupWindow openPayPopup(OrderTabActivity activity) throws Exception {
		shown(activity, R.id.buttonu9).performClick();
		// The popup is looked up on the application and counts only once it is showing.
		return await(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() ? p : null;
		});
	}

	/**
	 * Up to 200 rounds: 100 ms of looper time, a check, then a 25 ms sleep; the first non-null
	 * result is returned, otherwise it throws "timed out".
	 */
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
