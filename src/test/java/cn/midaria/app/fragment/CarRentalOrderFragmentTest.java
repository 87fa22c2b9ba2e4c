package cn.midaria.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.midaria.R;
import cn.midaria.app.activity.order.OrderTabActivity;
import cn.midaria.app.activity.user.SelectCarCouponActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import com.alipay.sdk.app.PayTask;

import java.time.Duration;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The rental tab: a returned order paid in the pay popup, from the balance or through Alipay with a coupon. */
@RunWith(RobolectricTestRunner.class)
public class CarRentalOrderFragmentTest {

	@Before
	public void setUp() {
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
	public void payingFromBalanceSettlesTheOrder() throws Exception {
		PopupWindow popup = openPayPopup(Robolectric.buildActivity(OrderTabActivity.class).setup().get());
		// the balance (100) covers the order (66.50), so 确认 pays from the balance alone
		popup.getContentView().findViewById(R.id.button2).performClick();
		Map<String, Object> order = StubServer.find("orders", "orderId", "9001");
		await(() -> "已付费".equals(StubServer.str(order, "orderStatus")) ? order : null);
		assertEquals("33.50", StubServer.str(StubServer.find("accounts", "userId", "1003"), "balance"));
	}

	@Test
	public void alipayPaidWithCouponSettlesTheOrder() throws Exception {
		PayTask.setResultStatus("9000");
		payByAlipayWithCoupon();
		await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()) ? "" : null);
		assertEquals("已付费", StubServer.str(StubServer.find("orders", "orderId", "9001"), "orderStatus"));
		assertEquals("true", StubServer.str(StubServer.find("coupons", "id", "5"), "used"));
		assertEquals("51.5", StubServer.str(StubServer.find("orders", "orderId", "9001"), "payTotal"));
	}

	@Test
	public void alipayUnpaidChangesNothing() throws Exception {
		payByAlipayWithCoupon();
		await(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()) ? "" : null);
		assertEquals("已还车", StubServer.str(StubServer.find("orders", "orderId", "9001"), "orderStatus"));
		assertEquals("false", StubServer.str(StubServer.find("coupons", "id", "5"), "used"));
		assertEquals("100", StubServer.str(StubServer.find("accounts", "userId", "1003"), "balance"));
	}

	/** Picks the coupon (15) in the popup, turns the balance off and pays the rest (51.50) with Alipay. */
	private static void payByAlipayWithCoupon() throws Exception {
		OrderTabActivity activity = Robolectric.buildActivity(OrderTabActivity.class).setup().get();
		View content = openPayPopup(activity).getContentView();
		content.findViewById(R.id.button3).performClick();
		ShadowActivity shadow = shadowOf(activity);
		Intent pick = shadow.peekNextStartedActivityForResult().intent;
		SelectCarCouponActivity picker = Robolectric.buildActivity(SelectCarCouponActivity.class, pick).setup().get();
		ListView coupons = (ListView) picker.findViewById(R.id.listView1);
		await(() -> coupons.getAdapter().getCount() == 2 ? coupons : null); // the header and the one coupon
		// the list has a header: the first coupon is row 1
		coupons.performItemClick(null, 1, 1);
		shadow.receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		content.findViewById(R.id.button8).performClick();
		content.findViewById(R.id.button5).performClick();
		content.findViewById(R.id.button2).performClick();
	}

	/** Taps 支付 on the row of 9001, returned and waiting for payment, and waits for the pay popup. */
	private static PopupWindow openPayPopup(OrderTabActivity activity) throws Exception {
		ViewGroup list = activity.findViewById(R.id.listView1);
		View pay = await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View b = list.getChildAt(i).findViewById(R.id.buttonu9);
				if (b != null && b.isShown()) return b;
			}
			return null;
		});
		pay.performClick();
		return await(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() ? p : null;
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
