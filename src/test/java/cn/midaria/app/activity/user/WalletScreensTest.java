/*
 * Compares the two wallet screens for user 1003 against StubServer. The first test signs the user
 * in through SPUtils and checks what each screen shows. MyWalletActivity shows the user's name,
 * phone and figures; WalletActivity shows the balance and deposit with 元 and none of the older
 * views. The second test seeds eight top-up records, loads the second page of MyWalletActivity's
 * list and checks that a resume brings back the first page alone. Text is found by a recursive
 * search over visible TextViews, and counts are polled by idling the main looper.
 */
package cn.midaria.app.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.activity.WalletActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The older 我的钱包 (MyWalletActivity) and the newer one (WalletActivity), for user 1003 (balance 100, deposit 200). */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Searches depth first from v. A TextView counts only when isShown(), so a view under a hidden
	 * parent does not match. The text must be equal, not merely contained.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	private static void awaitShown(Activity a, String text) throws InterruptedException {
		// Up to 200 rounds of 100 ms looper time and a 20 ms sleep. The final assertion uses the
		// text as its message, so a failure names the text that never appeared.
		for (int i = 0; i < 200 && !shows(a.getWindow().getDecorView(), text); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals(text, true, shows(a.getWindow().getDecorView(), text));
	}

	@Test
	public void eachWalletShowsItsOwnRowsWithTheUsersFigures() throws Exception {
		StubServer.start();
		StubServer.reset();
		Context c = RuntimeEnvironment.getApplication();
		SPUtils.put(c, "isLogin", true);
		SPUtils.put(c, "userId", "1003");
		SPUtils.put(c, "userToken", "seed-token-1003");
		// The stored user name and real name are what the older screen's header is checked against
		// below.
		SPUtils.put(c, "userName", "13800000003");
		SPUtils.put(c, "realName", "王五");
		SPUtils.put(c, "userType", "1");

		MyWalletActivity older = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		// 200.00 is the deposit; its appearance shows the server's figures have arrived before the
		// header is read.
		awaitShown(older, "200.00");
		assertEquals("王五", text(older, R.id.amw_UserName));
		assertEquals("13800000003", text(older, R.id.amw_PhoneNumber));
		assertEquals("0", text(older, R.id.textView6)); // 1003 holds no merchant deposit
		// The older layout has neither of these ids, so findViewById returns null.
		assertNull(older.findViewById(R.id.piv_reserve));
		assertNull(older.findViewById(R.id.toolbar));

		WalletActivity newer = Robolectric.buildActivity(WalletActivity.class).setup().get();
		awaitShown(newer, "100.00元");
		awaitShown(newer, "200.00元");
		assertNull(newer.findViewById(R.id.amw_UserName));
		assertNull(newer.findViewById(R.id.amw_baozhengjin));
		// The user is signed in, so the label 游客 must not be shown anywhere.
		assertFalse(shows(newer.getWindow().getDecorView(), "游客"));
	}

	@Test
	public void comingBackAfterLoadingMoreShowsTheFirstPageOnce() throws Exception {
		StubServer.start();
		StubServer.reset();
		SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1003");
		SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", "seed-token-1003");
		// The records differ only in addBalance (1 to 8) and their time, so each row can be told
		// apart.
		for (int i = 1; i <= 8; i++) { // eight top-ups: a full first page and one more
			Map<String, Object> rec = new HashMap<String, Object>();
			rec.put("customerId", "1003");
			rec.put("flag", "0");
			rec.put("type", "充值");
			rec.put("addBalance", String.valueOf(i));
			rec.put("createdTime", "2024-01-0" + i + " 10:00:00");
			StubServer.list("records").add(rec);
		}
		ActivityController<MyWalletActivity> wallet = Robolectric.buildActivity(MyWalletActivity.class).setup();
		ListView list = wallet.get().findViewById(R.id.amw_listview);
		awaitRows(list, 7, true);
		while (list.getLastVisiblePosition() < list.getAdapter().getCount() - 1) list.scrollListBy(list.getHeight()); // to the bottom
		ArrayList<View> more = new ArrayList<View>();
		list.findViewsWithText(more, "查看更多", View.FIND_VIEWS_WITH_TEXT);
		more.get(0).performClick();
		awaitRows(list, 8, true);
		// The resume reloads the list. Waiting for the count to leave 8 + 2 shows the reload ran;
		// the assertion after it shows the reload did not add page one to the rows already there.
		wallet.pause().resume();
		awaitRows(list, 8, false);
		assertEquals(7 + 2, list.getAdapter().getCount()); // the first page once, between the list's header and footer
	}

	/** Idles the main looper until the list holds (or no longer holds) that many rows. */
	private static void awaitRows(ListView list, int rows, boolean holds) throws InterruptedException {
		// rows + 2 counts the header and footer. The loop stops as soon as the equality matches
		// holds, so it waits for a count to appear or to go away.
		for (int i = 0; i < 200 && (list.getAdapter().getCount() == rows + 2) != holds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals(holds, list.getAdapter().getCount() == rows + 2);
	}
}
