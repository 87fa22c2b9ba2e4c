package cn.midaria.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.order.OrderTabActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import com.alipay.sdk.app.PayTask;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The charging tab: a charging order waiting for payment, paid through Alipay. */
@RunWith(RobolectricTestRunner.class)
public class ChargingOrderFragmentTest {

	@After
	public void unpaid() {
		PayTask.setResultStatus("6001");
	}

	@Test
	public void alipayPaidSettlesTheOrder() throws Exception {
		StubServer.start();
		StubServer.reset();
		SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1003");
		SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", "seed-token-1003");
		PayTask.setResultStatus("9000");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderTabActivity.class).putExtra("key", "1");
		OrderTabActivity activity = Robolectric.buildActivity(OrderTabActivity.class, start).setup().get();
		ViewGroup list = await(() -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments())
				if (f instanceof ChargingOrderFragment && f.getView() != null) return (ViewGroup) f.getView().findViewById(R.id.fco_ListView);
			return null;
		});
		TextView pay = await(() -> { // the row of 8001, charged and waiting for payment
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView b = list.getChildAt(i).findViewById(R.id.icof_the_End);
				if (b != null && b.isShown()) return b;
			}
			return null;
		});
		assertEquals("立即付费", pay.getText().toString());
		pay.performClick();
		View popup = await(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() ? p.getContentView() : null;
		});
		// Alipay instead of the balance: the whole 25.00 goes through the gateway
		popup.findViewById(R.id.button5).performClick();
		popup.findViewById(R.id.button2).performClick();
		await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()) ? "" : null);
		assertEquals("已付费", StubServer.str(StubServer.find("chargeOrders", "orderId", "8001"), "orderStatus"));
		assertEquals("100", StubServer.str(StubServer.find("accounts", "userId", "1003"), "balance"));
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
