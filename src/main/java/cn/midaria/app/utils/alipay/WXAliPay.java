/*
 * Starts a WeChat Pay purchase in two steps. wxPay builds the unified-order parameters, signs them
 * with WxPayer.sign and posts them as XML through the app's Volley queue; prepay_id is then read
 * from the reply and handed with the order data to WxPayer.pay to open WeChat. A network error or
 * a missing prepay_id only shows a toast, so callers receive no failure callback.
 */
package cn.midaria.app.utils.alipay;

import android.app.Activity;
import android.widget.Toast;

import cn.midaria.framework.SApplication;
import cn.midaria.framework.simcpux.Constants;
import cn.midaria.wechat.pay.WxPayer;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

/**
 * 微信支付：先向微信统一下单（金额、通知地址）取得 prepay_id，再由 WxPayer 调起微信
 */
public class WXAliPay {
	private static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";

	/**
	 * @param totalFee 金额，单位分
	 */
	public void wxPay(final Activity activity, SApplication app, final String body, String notifyUrl,
			final String outTradeNo, final String totalFee) {
		// TreeMap 按参数名排序，签名要求如此
		Map<String, String> params = new TreeMap<String, String>();
		params.put("appid", Constants.APP_ID);
		params.put("body", body);
		params.put("mch_id", Constants.MCH_ID);
		params.put("nonce_str", WxPayer.nonceStr());
		params.put("notify_url", notifyUrl);
		params.put("out_trade_no", outTradeNo);
		params.put("spbill_create_ip", "127.0.0.1");
		params.put("total_fee", totalFee);
		params.put("trade_type", "APP");
		// One pass over the sorted map builds both the signing string, such as appid=...&body=...,
		// and the XML body from the same values, so what is signed matches what is sent.
		StringBuilder sorted = new StringBuilder();
		StringBuilder xml = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : params.entrySet()) {
			sorted.append(sorted.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
		}
		// The sign element is appended after the loop, so it is sent but never part of the string
		// being signed.
		final String entity = xml.append("<sign>").append(WxPayer.sign(sorted.toString())).append("</sign></xml>").toString();

		app.getRequestQueue().add(new StringRequest(Request.Method.POST, UNIFIED_ORDER_URL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Volley delivers responses on the main thread, so the toast and the WxPayer call
				// run there.
				String prepayId = getXmlValue(response, "prepay_id");
				if (prepayId == null) {
					Toast.makeText(activity, "获取微信订单失败", Toast.LENGTH_SHORT).show();
					return;
				}
				new WxPayer().pay(activity, body, prepayId, outTradeNo, totalFee);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(activity, "获取微信订单失败", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			public byte[] getBody() {
				return entity.getBytes(Charset.forName("UTF-8"));
			}

			@Override
			public String getBodyContentType() {
				return "text/xml; charset=utf-8";
			}
		});
	}

	private static String getXmlValue(String xml, String tag) {
		// Takes the text between the first opening and closing tag and strips CDATA markers, e.g.
		// <prepay_id><![CDATA[wx123]]></prepay_id> gives wx123; a missing or misordered tag gives
		// null.
		int start = xml.indexOf("<" + tag + ">");
		int end = xml.indexOf("</" + tag + ">");
		if (start < 0 || end < start) {
			return null;
		}
		return xml.substring(start + tag.length() + 2, end).replace("<![CDATA[", "").replace("]]>", "");
	}
}
