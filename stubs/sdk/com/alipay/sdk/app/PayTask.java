// Stand-in for the Alipay SDK's PayTask (billing): answers unpaid, resultStatus 6001 (user cancelled).
// Only a test may set another status with setResultStatus; with "9000" it first does what the payment
// service does, requesting the order's notify_url with out_trade_no, total_fee and trade_status, and the
// result echoes the order.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static String resultStatus = "6001";

    /** For tests only. */
    public static void setResultStatus(String status) { resultStatus = status; }

    /**
     * The activity is ignored here; the real PayTask uses it to open Alipay's payment screens.
     */
    public PayTask(Activity activity) {}

    /** Returns resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = resultStatus;
        if ("9000".equals(status)) notifyPaid(orderInfo);
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={};result={" + result + "}";
    }

    /** The payment service's notice to the merchant's notify_url (a form post). */
    private static void notifyPaid(String orderInfo) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(value(orderInfo, "notify_url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "out_trade_no=" + URLEncoder.encode(value(orderInfo, "out_trade_no"), "UTF-8")
                    + "&total_fee=" + URLEncoder.encode(value(orderInfo, "total_fee"), "UTF-8") + "&trade_status=TRADE_SUCCESS";
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            try (InputStream in = c.getInputStream()) {
                while (in.read() >= 0) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String value(String orderInfo, String key) {
        Matcher m = Pattern.compile("(?:^|&)" + key + "=\"([^\"]*)\"").matcher(orderInfo);
        return m.find() ? m.group(1) : "";
    }
}
