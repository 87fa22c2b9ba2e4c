/*
 * Drives WalletManagerActivity for user 1003 against StubServer, with PayTask set to report a paid
 * result. It waits for the seeded figures (deposit 200, balance 100.00) and tops up the deposit by
 * 50 through the pay screen. It tops up the balance by 30 through the recharge screen. After each
 * payment it pauses and resumes the wallet so the wallet reloads. Screens started by the wallet
 * are built by follow(). Popups are found through the application shadow, and await() advances the
 * looper until a condition holds.
 */
package cn.midaria.app.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.midaria.R;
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
import org.robolectric.android.controller.ActivityController;

/** The wallet: the platform deposit and a stored-value top-up paid through Alipay show on return. */
@RunWith(RobolectricTestRunner.class)
public class WalletManagerActivityTest {

	@After
	public void unpaid() {
		// The pay result is a static setting, so it goes back to 6001 after each test; otherwise
		// the 9000 set below would carry into later tests.
		PayTask.setResultStatus("6001");
	}

	@Test
	public void alipayPaidDepositAndRechargeShowInTheWallet() throws Exception {
		StubServer.start();
		StubServer.reset();
		SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1003");
		SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", "seed-token-1003");
		PayTask.setResultStatus("9000");
		ActivityController<WalletManagerActivity> wallet = Robolectric.buildActivity(WalletManagerActivity.class).setup();
		TextView deposit = wallet.get().findViewById(R.id.tvPlatMoney);
		TextView balance = wallet.get().findViewById(R.id.tvMidariaMoney);
		// Both figures have to arrive before any tap, or the later totals could be compared
		// against values that were never loaded.
		await(() -> "200".equals(deposit.getText().toString()) && "100.00".equals(balance.getText().toString()) ? "" : null);

		wallet.get().findViewById(R.id.tvPlatformPay).performClick();
		Activity pay = follow(wallet.get());
		pay.findViewById(R.id.rlLast).performClick(); // 50
		pay.findViewById(R.id.tvUpdate).performClick();
		popup().findViewById(R.id.button2).performClick(); // Alipay is preselected
		// The pay screen finishing is the sign that the payment went through.
		await(() -> pay.isFinishing() ? pay : null);
		// Pausing and resuming runs the wallet's resume again, which loads the figures anew: 200 +
		// 50 = 250.
		wallet.pause().resume();
		await(() -> "250".equals(deposit.getText().toString()) ? "" : null);

		wallet.get().findViewById(R.id.tvMidariaPay).performClick();
		Activity recharge = follow(wallet.get());
		((EditText) recharge.findViewById(R.id.amcr_amount)).setText("30");
		recharge.findViewById(R.id.amcr_recharge).performClick();
		popup().findViewById(R.id.button2).performClick();
		await(() -> recharge.isFinishing() ? recharge : null);
		wallet.pause().resume();
		// 100.00 + 30 = 130.00, in the two-decimal form the balance view uses.
		await(() -> "130.00".equals(balance.getText().toString()) ? "" : null);
	}

	/** Starts the screen the activity started, as the system would. */
	@SuppressWarnings("unchecked")
	private static Activity follow(Activity from) throws Exception {
		// Robolectric only records a started activity, so the recorded intent is built and set up
		// here as the real screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
	}

	private static android.view.View popup() throws Exception {
		return await(() -> {
			// The popup belongs to no activity's shadow, so it is looked up on the application. It
			// counts only once it is showing.
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() ? p.getContentView() : null;
		});
	}

	/**
	 * Each of the up to 200 rounds moves the main looper's clock on by 100 ms, so posts with a
	 * delay run too. It then sleeps 25 ms for work on other threads and returns the first non-null
	 * result, or throws "timed out".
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
