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
import android.widget.PopupWindow;

import cn.midaria.R;
import cn.midaria.app.activity.order.OrderTabActivity;
import cn.midaria.app.activity.user.ShareDialogActivity;
import cn.midaria.app.activity.user.ShareDialogInfoActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import com.umeng.socialize.ShareAction;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rental tab: a returned order paid from the balance in the pay popup becomes paid on the server and its red
 * envelope is offered; a paid order's 发红包 shares the server's links.
 */
@RunWith(RobolectricTestRunner.class)
public class CarRentalOrderFragmentTest {

	@Test
	public void payingFromBalanceSettlesTheOrder() throws Exception {
		StubServer.start();
		StubServer.reset();
		OrderTabActivity activity = ordersOf("1003");
		shown(activity, R.id.buttonu9).performClick(); // the row of 9001, returned and waiting for payment
		PopupWindow popup = await(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() ? p : null;
		});
		// the balance (100) covers the order (66.50), so 确认 pays from the balance alone
		popup.getContentView().findViewById(R.id.button2).performClick();
		Map<String, Object> order = StubServer.find("orders", "orderId", "9001");
		await(() -> "已付费".equals(StubServer.str(order, "orderStatus")) ? order : null);
		assertEquals("33.50", StubServer.str(StubServer.find("accounts", "userId", "1003"), "balance"));
		Intent share = started(activity, ShareDialogActivity.class);
		assertEquals("租车红包", share.getStringExtra("title"));
		assertTrue(share.getStringExtra("urlWX").contains("orderId=9001"));
	}

	@Test
	public void aPaidOrdersRedEnvelopeIsSharedOnlyByItsUser() throws Exception {
		StubServer.start();
		StubServer.reset();
		OrderTabActivity activity = ordersOf("1001");
		View button = shown(activity, R.id.buttonu14); // 发红包 of 9003, paid
		button.performClick();
		Intent it = started(activity, ShareDialogActivity.class);
		assertEquals("租车红包", it.getStringExtra("title"));
		ShareDialogActivity dialog = Robolectric.buildActivity(ShareDialogActivity.class, it).setup().get();
		dialog.findViewById(R.id.asd_weixin).performClick(); // 微信好友
		started(dialog, ShareDialogInfoActivity.class);
		assertEquals(it.getStringExtra("urlWX"), ShareAction.SHARED.get(ShareAction.SHARED.size() - 1).targetUrl);
		Map<String, Object> order = StubServer.find("orders", "orderId", "9003");
		assertEquals("true", StubServer.str(order, "shared"));
		// the order is now another user's: the server refuses and the tab shows its tip
		order.put("customerId", "1003");
		button.performClick();
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			ArrayList<View> tip = new ArrayList<View>();
			if (d != null && d.isShowing()) d.getWindow().getDecorView().findViewsWithText(tip, "订单不存在!", View.FIND_VIEWS_WITH_TEXT);
			return tip.isEmpty() ? null : tip;
		});
	}

	private static OrderTabActivity ordersOf(String userId) {
		SPUtils.put(RuntimeEnvironment.getApplication(), "userId", userId);
		SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", "seed-token-" + userId);
		return Robolectric.buildActivity(OrderTabActivity.class).setup().get();
	}

	/** The first shown button of this id in the rental list, once the orders have arrived. */
	private static View shown(Activity activity, int id) throws Exception {
		ViewGroup list = activity.findViewById(R.id.listView1);
		return await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View b = list.getChildAt(i).findViewById(id);
				if (b != null && b.isShown()) return b;
			}
			return null;
		});
	}

	private static Intent started(Activity from, Class<?> screen) throws Exception {
		return await(() -> {
			Intent it = shadowOf(from).getNextStartedActivity();
			return it != null && it.getComponent().getClassName().equals(screen.getName()) ? it : null;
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
