package cn.midaria.app.utils.alipay;

import android.app.Activity;

import cn.midaria.framework.SApplication;
import cn.midaria.wechat.pay.WxPayer;

/**
 * 微信支付：把订单交给 WxPayer 调起微信（微信的统一下单由微信一侧完成，这里以商户订单号为预支付标识）
 */
public class WXAliPay {

	/**
	 * @param totalFee 金额，单位分
	 */
	public void wxPay(Activity activity, SApplication app, String body, String notifyUrl,
			String outTradeNo, String totalFee) {
		new WxPayer().pay(activity, body, outTradeNo, outTradeNo, totalFee);
	}
}
