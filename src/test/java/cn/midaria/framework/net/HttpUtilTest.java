/*
 * Posts through HttpUtil to StubServer and checks which callback of the listener each reply
 * reaches. post turns key/value pairs into the form, sets a fresh Reply as the listener, and idles
 * the main looper until a callback fires. The tests then read Reply's fields, where null means
 * that callback never ran.
 */
package cn.midaria.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.midaria.stub.StubServer;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older request layer: a post through HttpUtil reaches the server and its reply the right callback. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private static final String LOGIN = "http://api2.carrental.example/api/user/login.htm";
    private static final String ORDER = "https://api.carrental.example/api/UserOrder/addUserOrderInsurance.htm";

    /** What HttpUtil hands to its listener for one post. */
    static class Reply implements HttpUtil.OnResponseAndTipListener {
        /**
         * Each field stays null or false until its callback runs. onError2 also stores its info in
         * error, so error alone does not tell onError from onError2.
         */
        JSONObject success, error2;
        String tip, tipCode, error;
        boolean done;

        public void onSuccess(JSONObject obj, Object tag) { success = obj; done = true; }
        public void onError2(JSONObject obj, Object tag, String info) { error2 = obj; error = info; done = true; }
        public void onError(Object tag, String info) { error = info; done = true; }
        public void showTipDialog(String message, String code) { tip = message; tipCode = code; done = true; }
    }

    @Before
    public void startServer() {
        StubServer.start();
        // Runs before every test, after start, so each test begins from the server's reset state
        // rather than from what an earlier test left.
        StubServer.reset();
    }

    private static Reply post(String url, String token, String... keysAndValues) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        // Arguments go in pairs: ("phone", "13800000001", "loginPassword", "123456") gives two
        // entries, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        Reply reply = new Reply();
        HttpUtil http = HttpUtil.getInstance(RuntimeEnvironment.getApplication());
        http.setOnResponseAndTipListener(reply);
        http.post(null, url, params, token, "tag");
        // Waits up to 500 × 20 ms (about 10 s), idling the main looper so callbacks posted there
        // run. On timeout done stays false and the asserts fail.
        for (int i = 0; i < 500 && !reply.done; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply;
    }

    @Test
    public void loginSucceedsOrTipsTheServersError() throws Exception {
        Reply ok = post(LOGIN, null, "phone", "13800000001", "loginPassword", "123456");
        assertEquals("1001", ok.success.getJSONObject("user").getString("id"));

        Reply wrong = post(LOGIN, null, "phone", "13800000001", "loginPassword", "654321");
        assertNull(wrong.success);
        // The tip must hold at least one character of the CJK range U+4E00–U+9FFF, and the same
        // text must also have reached onError.
        assertTrue(wrong.tip, wrong.tip.matches(".*[\\u4e00-\\u9fff].*"));
        assertEquals(wrong.tip, wrong.error);
    }

    @Test
    public void code2GoesToOnError2AndAnotherEnvelopeToTheFormatTip() throws Exception {
        // Logs in first so that the order request carries this user's userToken.
        String token = post(LOGIN, null, "phone", "13800000001", "loginPassword", "123456")
                .success.getJSONObject("user").getString("userToken");
        Reply booked = post(ORDER, token, "customerId", "1001", "carId", "1");
        assertFalse(booked.success.getString("orderId").isEmpty());

        // The user now has an open order: code "2" with the hotline, and no tip.
        Reply again = post(ORDER, token, "customerId", "1001", "carId", "2");
        assertFalse(again.error2.getString("hotTel").isEmpty());
        assertNull(again.tip);

        Reply newer = post("https://api.carshare.example/user-api/api/user/login", null,
                "phone", "13800000001", "password", "123456");
        // A reply from this other host ends only in the tip and error stays null, unlike the wrong
        // password, where the tip and onError both fire.
        assertEquals("返回数据格式错误.", newer.tip);
        assertNull(newer.error);
    }
}
