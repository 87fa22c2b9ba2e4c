/*
 * Runs the recharge in steps that share total and outOrderId. A click validates the amount and
 * opens the payment popup. The popup's onpay records a pending charge on the server, and
 * handSuccess then starts Alipay or WeChat with the returned trade number. finshPay reports the
 * Alipay result and, on anything but success, marks the record as failed. onpay needs total to be
 * set, and finshPay needs outOrderId.
 */
package cn.midaria.app.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.utils.alipay.AliPay;
import cn.midaria.app.utils.alipay.WXAliPay;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.AppInfoUtils;
import cn.midaria.framework.util.PayPopWindowUtil;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小易币充值界面：输入金额，经支付宝或微信支付
 */
public class MidariaCoinRechargeActivity extends BaseActivity implements PayPopWindowUtil.OnPayListener, AliPay.onAliPay {
	private static final String URL_ADD_RECORD = "https://api.carshare.example/api/Account/addAlipayRecordWithBalance.htm";
	private static final String URL_FAILURE_PAY = "https://api.carshare.example/api/Account/changeAlipayRecordCode.htm";
	private EditText mAmount;
	private BigDecimal total;
	private String outOrderId;//订单号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_midaria_coin_recharge);
		ActivityTaskManager.getInstance().putActivity("MidariaCoinRechargeActivity", this);
		PayPopWindowUtil.setOnPayListener(this);
		mAmount = (EditText) findViewById(R.id.amcr_amount);
		findViewById(R.id.amcr_recharge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String amount = mAmount.getText().toString();
				// The regex runs first, so BigDecimal never sees malformed text. "12.5" passes,
				// while "12.345", ".5" and "abc" fail, and "0" or "0.00" fail the signum check.
				if (!amount.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(amount).signum() <= 0) {
					T.showShort(MidariaCoinRechargeActivity.this, "请输入充值金额");
					return;
				}
				total = new BigDecimal(amount);
				// The listener is registered again on every click, so this screen receives onpay
				// even if another screen set the listener after onCreate.
				PayPopWindowUtil.setOnPayListener(MidariaCoinRechargeActivity.this);
				PayPopWindowUtil.showPopupWindos(MidariaCoinRechargeActivity.this, v, total, PayPopWindowUtil.TOTAL_FLOAT);
			}
		});
	}

	/** 先在服务器记下一笔待支付的充值流水 */
	@Override
	public void onpay() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("customerId", (String) SPUtils.get(this, "userId", ""));
		// BigDecimal's toString keeps the typed scale, so "12.50" is sent as 12.50.
		param.put("payFee", "" + total);
		param.put("appClient", "android");
		param.put("appVersion", AppInfoUtils.getVersionName(this));
		param.put("subject", "小易币充值");
		param.put("code", "1000");
		param.put("orderId", "");
		param.put("couponId", "");
		param.put("codeDesc", "准备支付");
		showLoadingDialog();
		// The server's reply comes back to handSuccess under the tag "addPayRecord".
		post(URL_ADD_RECORD, param, (String) SPUtils.get(this, "userToken", ""), "addPayRecord");
	}

	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		closeDialog();
		// Only this tag starts a payment; the "personalFailureCharge" reply just closes the
		// dialog.
		if (tag.equals("addPayRecord")) {
			try {
				outOrderId = obj.getString("out_trade_no");
				// payType 1 selects Alipay and any other value selects WeChat. The WeChat amount
				// is total × 100, e.g. 12.34 becomes 1234, and no fraction is lost because the
				// input has at most two decimals.
				if (PayPopWindowUtil.payType == 1) {
					AliPay.setOnAliPay(this);
					AliPay.pay("小易币充值", "小易币充值", total.doubleValue() + "", outOrderId,
							obj.getString("returnUrlBalance"), this);
				} else {
					// 微信金额单位为分
					new WXAliPay().wxPay(this, app, "小易币充值", obj.getString("wxReturnUrlBalance"), outOrderId,
							total.multiply(new BigDecimal(100)).intValue() + "");
				}
			} catch (JSONException e) {
				// A missing field, such as out_trade_no, only prints a stack trace; no payment
				// starts, and the dialog is already closed.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void finshPay(String content, String resultStatus) {
		// 9000 finishes the screen without updating the record. Every other code falls through to
		// the failure update below.
		if (TextUtils.equals(resultStatus, "9000")) {
			T.showShort(this, "支付成功");
			finish();
			return;
		}
		String desc = "订单支付失败";
		if (TextUtils.equals(resultStatus, "8000")) {
			desc = "支付结果确认中";
		} else if (TextUtils.equals(resultStatus, "6001")) {
			desc = "用户中途取消";
		} else if (TextUtils.equals(resultStatus, "6002")) {
			desc = "网络连接出错";
		}
		T.showShort(this, desc);
		// 流水状态改为失败，chargeType 1：个人充值
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("customerId", (String) SPUtils.get(this, "userId", ""));
		param.put("outTradeNo", outOrderId);
		// The raw result code is sent as-is alongside its description, e.g. "6001" with 用户中途取消.
		param.put("code", resultStatus);
		param.put("codeDesc", desc);
		param.put("chargeType", "1");
		post(URL_FAILURE_PAY, param, (String) SPUtils.get(this, "userToken", ""), "personalFailureCharge");
	}
}
