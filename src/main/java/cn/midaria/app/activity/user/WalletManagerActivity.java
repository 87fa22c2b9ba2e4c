/*
 * Shows the user's wallet balances and links to the related deposit, recharge, refund and record
 * screens. Each onResume posts two requests carrying the stored userId and token. handSuccess
 * fills the views from whichever reply arrives, told apart by tag. check formats numeric strings
 * to two decimals before display.
 */
package cn.midaria.app.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.SPUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能：钱包管理Activity
 * 
 */
public class WalletManagerActivity extends BaseActivity {
	private TextView tvPlatformPay, tvMidariaPay;
	private TextView tvPlatMoney, tvMerchantMoney, tvMidariaMoney;
	private TextView tvWithDraw;
	private TextView tvPlatPayDetails;
	private View llMerchants;
	private TextView tvMidariaDetail;
	private static final String URL_MERCHANTS_INFO = "https://api.carrental.example/api/user/info/getUserAccountInfo.htm";
	private static String URL_MIDARIA = "https://api.carrental.example/api/Account/queryPtBalance.htm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_manager);
		setUpView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-fetched on every resume, so the balances update when any of the screens opened below
		// is closed.
		requestMercantsInfo();
		requestMidariaCoin();
	}

	private void setUpView() {
		tvPlatMoney = (TextView) findViewById(R.id.tvPlatMoney);
		tvMerchantMoney = (TextView) findViewById(R.id.tvMerchantMoney);
		tvMidariaMoney = (TextView) findViewById(R.id.tvMidariaMoney);
		tvPlatformPay = (TextView) findViewById(R.id.tvPlatformPay);
		tvMidariaPay = (TextView) findViewById(R.id.tvMidariaPay);
		tvWithDraw = (TextView) findViewById(R.id.tvWithDraw);
		tvPlatPayDetails = (TextView) findViewById(R.id.tvPlatPayDetails);
		tvMidariaDetail = (TextView) findViewById(R.id.tvMidariaDetail);
		llMerchants = findViewById(R.id.llMerchants);
	}

	private void setListener() {
		tvPlatformPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WalletManagerActivity.this, PlatformEarnestMoneyActivity.class);
				startActivity(intent);
			}
		});

		tvMidariaPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WalletManagerActivity.this, MidariaCoinRechargeActivity.class);
				startActivity(intent);
			}
		});

		tvPlatPayDetails.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WalletManagerActivity.this, MoneyOfAssureRecordActivity.class);
				startActivity(intent);
			}
		});
		tvWithDraw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WalletManagerActivity.this, ApplyForRefoundActivity.class);
				startActivity(intent);
			}
		});
		tvMidariaDetail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WalletManagerActivity.this, MidariaCoinRecordActivity.class);
				startActivity(intent);
			}
		});

		llMerchants.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WalletManagerActivity.this, MerchantsMarginDetailsActivity.class);
				startActivity(intent);
			}
		});
	}

	private void requestMercantsInfo() {
		HashMap<String, String> map = new HashMap<>();
		map.put("customerId", (String) SPUtils.get(this, "userId", ""));
		// The stored token goes as the third argument. The tag "platMarginInfo" routes the reply
		// in handSuccess.
		post(URL_MERCHANTS_INFO, map, (String) SPUtils.get(this, "userToken", ""), "platMarginInfo");
	}

	public void requestMidariaCoin() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", SPUtils.get(this, "userId", "").toString());
		// Only this request opens the loading dialog. Both replies close it, so it can disappear
		// when the first reply arrives.
		showLoadingDialog();
		post(URL_MIDARIA, params, SPUtils.get(this, "userToken", "").toString(), "requestMidariaCoin");

	}

	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		closeDialog();
		if (tag.equals("platMarginInfo")) {
			try {
				// Assure money comes from a nested object. getInt truncates a decimal JSON number,
				// so 99.5 shows as 99.
				JSONObject object = obj.getJSONObject("moneyOfAssure");
				tvPlatMoney.setText(object.getInt("moneyOfassure") + "");
				// Only the exact status "无退款" enables withdrawal. Any other status disables the
				// button and shows refund-in-progress in red.
				if (object.getString("status").equals("无退款")) {
					tvWithDraw.setText("提现");
					tvWithDraw.setEnabled(true);
					tvWithDraw.setTextColor(Color.parseColor("#dd000000"));
				} else {
					tvWithDraw.setText("退款中");
					tvWithDraw.setEnabled(false);
					tvWithDraw.setTextColor(Color.RED);
				}
				// If an earlier key is missing, the exception skips this line, leaving the views
				// already set in place.
				tvMerchantMoney.setText(check(obj.getString("merchantBigDecimal")));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (tag.equals("requestMidariaCoin")) {
			try {
				tvMidariaMoney.setText(check(obj.getString("balance")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Formats only strings matching an optional minus, digits and an optional fraction, e.g. "7"
	 * becomes "7.00" and "3.456" becomes "3.46". Values such as "", "null" or "1e3" are returned
	 * unchanged, and a null argument throws.
	 */
	public String  check(String s){
		if (s.matches("-?\\d+(\\.\\d+)?")){
			DecimalFormat df = new DecimalFormat("0.00");
		    double number=Double.parseDouble(s);
		    s=df.format(number);	
		}
		  return s;
	}
}
