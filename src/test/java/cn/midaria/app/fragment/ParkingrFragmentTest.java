/*
 * Checks that the parking tab of OrderTabActivity, opened with the extra key 2 for user 1001,
 * shows only page one after a resume. Seven copies of parking order 7001 go ahead of it in the
 * stub, which makes eight orders across two pages of seven. The test loads the second page through
 * the footer's 查看更多, then pauses and resumes the tab. await() idles the main looper until each row
 * count (rows plus header and footer) is reached.
 */
package cn.midaria.app.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.midaria.R;
import cn.midaria.app.activity.order.OrderTabActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The parking tab: the list of the user's parking orders, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class ParkingrFragmentTest {

	@Test
	public void returningShowsPageOneAgain() throws Exception {
		StubServer.start();
		StubServer.reset();
		for (int i = 0; i < 7; i++) {
			// Copies of 7001 keep its owner, 1001, and get ids 7100 to 7106.
			Map<String, Object> o = new LinkedHashMap<String, Object>(StubServer.find("parkOrders", "orderId", "7001"));
			o.put("orderId", "710" + i);
			StubServer.list("parkOrders").add(0, o); // eight orders of 1001, two pages
		}
		SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1001");
		SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", "seed-token-1001");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderTabActivity.class).putExtra("key", "2");
		ActivityController<OrderTabActivity> tab = Robolectric.buildActivity(OrderTabActivity.class, start).setup();
		ListView list = tab.get().findViewById(R.id.fp_listView);
		await(() -> list.getAdapter().getCount() == 7 + 2); // the rows, the header and the footer
		Thread.sleep(300); // page one comes twice (onActivityCreated, onResume): both before the next page
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) list.getAdapter().getView(8, null, list)).getChildAt(0).performClick(); // 查看更多
		await(() -> list.getAdapter().getCount() == 8 + 2);
		tab.pause().resume();
		// After the resume the list must be back to seven rows, not the first page added to the
		// eight already shown.
		await(() -> list.getAdapter().getCount() == 7 + 2);
	}

	/**
	 * Up to 200 rounds of 100 ms looper time and a 25 ms sleep, stopping once done holds. A final
	 * check throws "timed out" if it never did.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
		if (!done.getAsBoolean()) throw new AssertionError("timed out");
	}
}
