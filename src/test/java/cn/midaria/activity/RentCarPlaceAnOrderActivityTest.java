/*
 * Places orders as user 1004 against the StubServer and checks what the server ends up recording.
 * Before each test, signIn starts and resets the stub and stores the sign-in. Each test then edits
 * the seeded rows in place, because find hands back the live maps the stub answers from. open
 * builds the order screen with the extras its caller would pass. await drives the main looper
 * until a condition holds, and the cost estimate test borrows it.
 */
package cn.midaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.model.CarBean;
import cn.midaria.stub.StubServer;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Ordering car 3 as 1004: the price model's insurance, the help before a price, the merchant's agreement. */
@RunWith(RobolectricTestRunner.class)
public class RentCarPlaceAnOrderActivityTest {

    @Before
    public void signIn() {
        // Start comes before reset. Reset restores the seeded data, so an account or price edited
        // by an earlier test never leaks into this one.
        StubServer.start();
        StubServer.reset();
        // The screens read these three preference keys as the signed-in user, and the token has to
        // match what the stub holds for 1004.
        SPUtils.put(RuntimeEnvironment.getApplication(), "isLogin", true);
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1004");
        SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", "seed-token-1004");
    }

    @Test
    public void enterpriseBoxKeepsTheInsuranceThePriceModelTurnedOff() throws Exception {
        Map<String, Object> user = StubServer.find("accounts", "userId", "1004");
        // find returns the stored account row itself, so these puts change what the server answers
        // from now on.
        user.put("userType", "2");
        // Wrapped in an ArrayList because Collections.singletonList is immutable, and the stored
        // list may need to grow.
        user.put("readMerchantAgreements", new ArrayList<Object>(Collections.singletonList("M20160001")));
        // Price model 1 hides the insurance. The final assertion checks that unticking the
        // enterprise box does not bring it back.
        StubServer.find("newPrices", "id", "1").put("displayStatus", "false");
        // The same user type is also kept on the device; that is what ticks the enterprise box by
        // itself, and await waits for it before the click.
        SPUtils.put(RuntimeEnvironment.getApplication(), "userType", "2");
        // Puts the user exactly on the site, at the same coordinates that open passes as siteLat
        // and siteLng.
        MyApplication.getInstance().setLocation(new LatLng(31.3455, 118.4216));
        RentCarPlaceAnOrderActivity screen = open("3");
        CheckBox enterprise = (CheckBox) screen.findViewById(R.id.cb_enterprise);
        await(enterprise::isChecked);
        enterprise.performClick(); // the user pays for this one himself
        screen.findViewById(R.id.tv_place_an_order).performClick();
        // The order only goes out after the positive button of this confirmation dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> StubServer.find("orders", "customerId", "1004") != null);
        Map<String, Object> order = StubServer.find("orders", "customerId", "1004");
        // With the enterprise box unticked, the order is stored with payType "1" while insurance
        // stays "0".
        assertEquals("1", StubServer.str(order, "payType"));
        assertEquals("0", StubServer.str(order, "insurance"));
    }

    @Test
    public void helpBeforeAnyPriceOpensThePage() throws Exception {
        // The stub has no car 99, so no price ever arrives. The toast is awaited to know that the
        // failed reply has been handled.
        RentCarPlaceAnOrderActivity screen = open("99");
        await(() -> "该车辆不存在".equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.iv_insurance_help).performClick();
        // The help icon still opens WebActivity with no price loaded.
        assertEquals(WebActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAgreementThatFitsTheScreenCanBeAgreedTo() throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MerchantsDealDialogActivity.class)
                .putExtra("contractNO", "M20160001").putExtra("merchantId", "1");
        // setup runs create, start and resume and makes the activity visible.
        MerchantsDealDialogActivity deal = Robolectric.buildActivity(MerchantsDealDialogActivity.class, in).setup().get();
        WebView page = (WebView) deal.findViewById(R.id.agree_merchants_webView);
        // Robolectric's WebView loads nothing, so the end of the page is reported by hand, using
        // the URL the screen asked for.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl()); // three short clauses
        // Advances the clock one second so that work posted after the page finishes can run before
        // the agree button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        deal.findViewById(R.id.agree_merchants_tongyi).performClick();
        await(deal::isFinishing);
        // 102 is the result code this screen finishes with once the user agrees; the map test
        // feeds the same code back to the map.
        assertEquals(102, shadowOf(deal).getResultCode());
        // The agreement is stored for the user that signIn put in the preferences, 1004.
        assertTrue(String.valueOf(StubServer.find("accounts", "userId", "1004").get("readMerchantAgreements")).contains("M20160001"));
    }

    /** Opens the screen for the car with its caller's extras. */
    private static RentCarPlaceAnOrderActivity open(String carId) {
        // Gson accepts the bean's unquoted keys and single quotes because fromJson reads
        // leniently.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), RentCarPlaceAnOrderActivity.class)
                .putExtra("manufacturerName", "比亚迪").putExtra("carTypeName", "e5").putExtra("carNumber", "皖B12345")
                .putExtra("carId", carId).putExtra("siteId", 2).putExtra("siteName", "芜湖站租赁点").putExtra("siteLat", 31.3455)
                .putExtra("siteLng", 118.4216).putExtra("merchantId", "1").putExtra("hasDevice", true)
                .putExtra("bean", new Gson().fromJson("{plateNumber:'皖B12345',carTypeName:'e5',seatCount:'5',batteryRange:'180.0'}", CarBean.class));
        return Robolectric.buildActivity(RentCarPlaceAnOrderActivity.class, in).setup().get();
    }

    /**
     * Runs up to 200 rounds. Each round advances the main looper's clock by 100 ms and sleeps 25
     * ms of real time for replies from other threads, so the wait covers 20 simulated seconds. If
     * the condition still fails after that, the assertion fails with "timed out".
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
