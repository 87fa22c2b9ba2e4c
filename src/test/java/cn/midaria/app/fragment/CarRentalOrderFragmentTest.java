package cn.midaria.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.midaria.R;
import cn.midaria.app.activity.order.OrderTabActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import java.time.Duration;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rental tab: a returned order paid from the balance in the pay popup becomes paid on the server. */
@RunWith(RobolectricTestRunner.class)
public class CarRentalOrderFragmentTest {

	@Test
	public void payingFromBalanceSettlesTheOrder() throws Exception {
		StubServer.start();
		StubServer.reset();
		SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1003");
		SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", "seed-token-1003");
		OrderTabActivity activity = Robolectric.buildActivity(OrderTabActivity.class).setup().get();
		ViewGroup list = activity.findViewById(R.id.listView1);
		View pay = await(() -> { // the row of 9001, returned and waiting for payment
			for (int i = 0; i < list.getChildCount(); i++) {
				View b = list.getChildAt(i).findViewById(R.id.buttonu9);
				if (b != null && b.isShown()) return b;
			}
			return null;
		});
		pay.performClick();
		PopupWindow popup = await(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() ? p : null;
		});
		// the balance (100) covers the order (66.50), so 确认 pays from the balance alone
		popup.getContentView().findViewById(R.id.button2).performClick();
		Map<String, Object> order = StubServer.find("orders", "orderId", "9001");
		await(() -> "已付费".equals(StubServer.str(order, "orderStatus")) ? order : null);
		assertEquals("33.50", StubServer.str(StubServer.find("accounts", "userId", "1003"), "balance"));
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
