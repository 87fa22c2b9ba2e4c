/*
 * Pays the returned rental order 9001 as user 1003 against the stub server and checks the server's
 * records afterwards. setUp signs in before each test, and unpaid sets PayTask's result status
 * back to 6001 after each. Every test builds the pay screen with its callers' extras and waits for
 * the 66.50 total. It then either picks a coupon and the balance or pays through Alipay via
 * payByAlipay, and follows the activities the screen records through its ShadowActivity.
 */
package cn.midaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.user.SelectCarCouponActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Paying a returned rental order: with a coupon and the balance the server takes both; through Alipay, the gateway's answer. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsRentCarPayActivityTest {

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        SPUtils.put(RuntimeEnvironment.getApplication(), "isLogin", true);
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1003");
        SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", "seed-token-1003");
    }

    @After
    public void unpaid() {
        // A test that sets 9000 would otherwise leave it for the next one.
        // alipayUnpaidLeavesTheOrderUnpaid sets no status and uses this one.
        PayTask.setResultStatus("6001");
    }

    /** Idles the main looper until the view shows the text. */
    private static void waitFor(Activity activity, int id, String text) throws InterruptedException {
        // Runs up to 200 rounds of idle plus a 50 ms sleep, about 10 s. The final assert then
        // fails showing the text last displayed.
        TextView view = (TextView) activity.findViewById(id);
        for (int i = 0; i < 200 && !text.equals(view.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void couponAndBalanceCoverTheOrder() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsRentCarPayActivity.class)
                .putExtra("orderId", "9001").putExtra("plateNumber", "粤A67890").putExtra("carId", "2");
        OrderDetailsRentCarPayActivity pay = Robolectric.buildActivity(OrderDetailsRentCarPayActivity.class, start).setup().get();
        // 35.5 km, 90 minutes, two started hours of insurance
        waitFor(pay, R.id.tvCostTotal, "合计  66.50元");

        // The coupon picker is started for result. The test builds it from that recorded intent
        // and hands its result back itself.
        pay.findViewById(R.id.rlSelectCoupon).performClick();
        ShadowActivity shadow = shadowOf(pay);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        SelectCarCouponActivity picker = Robolectric.buildActivity(SelectCarCouponActivity.class, pick).setup().get();
        ListView coupons = (ListView) picker.findViewById(R.id.listView1);
        // Waits until the list holds at least 3 rows, header included.
        for (int i = 0; i < 200 && coupons.getAdapter().getCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the list has a header: the first coupon is row 1
        coupons.performItemClick(null, 1, 1);
        ShadowActivity pickerShadow = shadowOf(picker);
        // Passes the picker's recorded result code and intent back to the pay screen, as returning
        // from the picker would.
        shadow.receiveResult(pick, pickerShadow.getResultCode(), pickerShadow.getResultIntent());
        waitFor(pay, R.id.tvPayCouponMoney, "-15.0元");

        pay.findViewById(R.id.rlSelectAccount).performClick();
        // With the balance chosen, the 51.50 left after the coupon is taken from it, so 0.00
        // remains to pay.
        waitFor(pay, R.id.tvPayTotal, "实付 0.00元");
        // Empties the recorded starts so that the next one read after paying is the success
        // screen.
        while (shadow.getNextStartedActivity() != null) {
            // the picker, already followed
        }
        pay.findViewById(R.id.bt_confirm_pay).performClick();
        // peek leaves the intent in place for getNextStartedActivity below.
        for (int i = 0; i < 200 && shadow.peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent succ = shadow.getNextStartedActivity();
        assertEquals(PaySuccActivity.class.getName(), succ.getComponent().getClassName());
        // The success screen gets the amount paid outside the balance and coupon, 0.00, not the
        // order total.
        assertEquals("0.00", succ.getBundleExtra("data").getString("key_pay_price"));
        assertEquals("已付费", StubServer.str(StubServer.find("orders", "orderId", "9001"), "orderStatus"));
        // 66.50 - 15 from the coupon = 51.50 from the balance of 100
        assertEquals(48.5, Double.parseDouble(StubServer.str(StubServer.find("accounts", "userId", "1003"), "balance")), 0.001);
        // The chosen coupon, id 5, is marked used on the server.
        assertEquals("true", StubServer.str(StubServer.find("coupons", "id", "5"), "used"));
    }

    @Test
    public void alipayPaidSettlesTheOrder() throws Exception {
        // 9000 makes PayTask report a paid result.
        PayTask.setResultStatus("9000");
        ShadowActivity shadow = shadowOf(payByAlipay());
        for (int i = 0; i < 200 && shadow.peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent succ = shadow.getNextStartedActivity();
        assertEquals(PaySuccActivity.class.getName(), succ.getComponent().getClassName());
        // Alipay carried the whole order, so the success screen gets 66.5 and the balance stays at
        // 100.
        assertEquals("66.5", succ.getBundleExtra("data").getString("key_pay_price"));
        assertEquals("已付费", StubServer.str(StubServer.find("orders", "orderId", "9001"), "orderStatus"));
        assertEquals("100", StubServer.str(StubServer.find("accounts", "userId", "1003"), "balance"));
    }

    @Test
    public void alipayUnpaidLeavesTheOrderUnpaid() throws Exception {
        ShadowActivity shadow = shadowOf(payByAlipay());
        // Waits for the pay request to leave a record on the stub.
        for (int i = 0; i < 200 && StubServer.list("payRecords").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (int i = 0; i < 20; i++) { // the gateway answers cancelled
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("1000", StubServer.str(StubServer.list("payRecords").get(0), "code"));
        // No success screen is started, and the order keeps its status 已还车.
        assertNull(shadow.getNextStartedActivity());
        assertEquals("已还车", StubServer.str(StubServer.find("orders", "orderId", "9001"), "orderStatus"));
    }

    /** Opens the screen with its callers' extras and pays the whole 66.50 with Alipay. */
    private static OrderDetailsRentCarPayActivity payByAlipay() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsRentCarPayActivity.class)
                .putExtra("orderId", "9001").putExtra("plateNumber", "粤A67890").putExtra("carId", "2");
        OrderDetailsRentCarPayActivity pay = Robolectric.buildActivity(OrderDetailsRentCarPayActivity.class, start).setup().get();
        waitFor(pay, R.id.tvCostTotal, "合计  66.50元");
        // Chooses Alipay as the payment method before confirming.
        pay.findViewById(R.id.rl_alipay_view).performClick();
        Thread.sleep(1000); // a tap within a second of the last one (another test's) is dropped
        pay.findViewById(R.id.bt_confirm_pay).performClick();
        return pay;
    }
}
