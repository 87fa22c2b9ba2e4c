// Stand-in for the Alipay SDK's PayTask (billing): answers unpaid, resultStatus 6001 (user cancelled).
// Only a test may set another status with setResultStatus; with "9000" the result echoes the order.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String resultStatus = "6001";

    /** For tests only. */
    public static void setResultStatus(String status) { resultStatus = status; }

    public PayTask(Activity activity) {}

    /** Returns resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = resultStatus;
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={};result={" + result + "}";
    }
}
