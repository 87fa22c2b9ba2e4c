/*
 * Runs an Alipay payment off the main thread and reports the outcome on it. pay builds a quoted
 * key=value order string, calls PayTask on a new thread, pulls resultStatus and result out of the
 * reply, then posts both to the single static listener. Only the most recently set listener hears
 * results, and a payment finishing while no listener is set reports to nobody.
 */
package cn.midaria.app.utils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付
 */
public class AliPay {
	// 商户PID、收款账号（占位值，同 simcpux.Constants）
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	public static final String SELLER = "YOUR_ALIPAY_SELLER";

	/**
	 * Shared by every payment and read when the result arrives, not when pay is called.
	 */
	private static onAliPay mOnAliPay;

	public static void setOnAliPay(onAliPay onAliPay) {
		mOnAliPay = onAliPay;
	}

	/**
	 * 支付结果回调（主线程）：resultInfo 为支付宝返回的 result，resultStatus 为状态码（9000 成功）
	 */
	public interface onAliPay {
		void finshPay(String resultInfo, String resultStatus);
	}

	/**
	 * 调起支付宝支付，结果交给 setOnAliPay 设置的回调
	 */
	public static void pay(String subject, String body, String price, String outTradeNo, String notifyUrl,
			final Activity activity) {
		final String orderInfo = getOrderInfo(subject, body, price, outTradeNo, notifyUrl);
		// Bound to the main looper so the listener runs on the UI thread although the payment runs
		// on a worker thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		// 支付接口会阻塞，须在子线程调用
		new Thread(new Runnable() {
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				final String resultStatus = getValue(result, "resultStatus");
				final String resultInfo = getValue(result, "result");
				handler.post(new Runnable() {
					public void run() {
						if (mOnAliPay != null) {
							mOnAliPay.finshPay(resultInfo, resultStatus);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 订单信息。out_trade_no 须是第三项：回调方按 "&" 分割后从第三项取订单号
	 */
	private static String getOrderInfo(String subject, String body, String price, String outTradeNo, String notifyUrl) {
		return "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + outTradeNo
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price
				+ "\"&notify_url=\"" + notifyUrl + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}

	/**
	 * 从 resultStatus={..};memo={..};result={..} 中取出一项
	 */
	private static String getValue(String result, String key) {
		// For key result in resultStatus={9000};result={ok}, the match skips resultStatus={
		// because an S follows the key; adding the key length plus two passes result={ and the
		// substring ends at the next brace, giving ok. A missing key gives an empty string.
		int start = result.indexOf(key + "={");
		if (start < 0) {
			return "";
		}
		start += key.length() + 2;
		return result.substring(start, result.indexOf("}", start));
	}
}
