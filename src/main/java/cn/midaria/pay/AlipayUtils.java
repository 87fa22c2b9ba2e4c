/*
 * Bridges Alipay payments to pages: init registers a callback with AliPay that turns its result
 * status into a success flag, a channel number and readable text, and hands them to the activity,
 * while pay2 starts a payment. Call init before pay2 so the result has a listener.
 */
package cn.midaria.pay;

import android.app.Activity;

import cn.midaria.app.utils.alipay.AliPay;

/**
 * 支付宝支付（下单与结果解析见 AliPay），结果交给实现 OnPayResultListener 的页面
 */
public class AlipayUtils {
    public static final int CHANNEL_ALIPAY = 2;

    public interface OnPayResultListener {
        void onPayResult(boolean success, int channel, String code, String desc);
    }

    /**
     * 把之后的支付结果交给 activity（需实现 OnPayResultListener）
     */
    public static void init(final Activity activity) {
        AliPay.setOnAliPay(new AliPay.onAliPay() {
            @Override
            public void finshPay(String resultInfo, String resultStatus) {
                // Pages that do not implement OnPayResultListener get no result at all, and
                // nothing else is told.
                if (activity instanceof OnPayResultListener) {
                    ((OnPayResultListener) activity).onPayResult("9000".equals(resultStatus), CHANNEL_ALIPAY,
                            resultStatus, getDesc(resultStatus));
                }
            }
        });
    }

    public static void pay2(String subject, String body, String price, String outTradeNo, String notifyUrl, Activity activity) {
        AliPay.pay(subject, body, price, outTradeNo, notifyUrl, activity);
    }

    private static String getDesc(String resultStatus) {
        // Codes that are not listed read as a failed payment; a null status throws
        // NullPointerException.
        switch (resultStatus) {
            case "9000":
                return "支付成功";
            case "8000":
                return "支付结果确认中";
            case "6001":
                return "用户中途取消";
            case "6002":
                return "网络连接出错";
            default:
                return "订单支付失败";
        }
    }
}
