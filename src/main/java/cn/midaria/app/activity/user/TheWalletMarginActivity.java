/*
 * Shows the user's deposit balance or refund status, the deposit rules, and links to pages for
 * topping up the deposit or applying for a refund. RequestMargin posts the stored user id and
 * token, and handSuccess fills three text views from the reply. onCreate calls RequestMargin and
 * onResume calls it again, so the figures are fetched again each time the screen comes back to the
 * foreground.
 */
package cn.midaria.app.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.SPUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包保证金界面
 * 
 * 
 */
public class TheWalletMarginActivity extends BaseActivity implements View.OnClickListener {
	private static String URL_REQUEST = "https://api2.carshare.example/api/Account/queryPtInfo.htm";
	private RelativeLayout mApply_for_refund;
	private RelativeLayout mRecharge_Margin;
	private TextView mNewMargin;
	private TextView mMargin;
	private TextView mElectricity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_wallet_margin);
		ActivityTaskManager.getInstance().putActivity("TheWalletMarginActivity", this);
		// 申请退款
		mApply_for_refund = (RelativeLayout) findViewById(R.id.atwm_Apply_for_refund);
		mApply_for_refund.setOnClickListener(this);
		// 充值保证金
		mRecharge_Margin = (RelativeLayout) findViewById(R.id.atwm_recharge_margin);
		mRecharge_Margin.setOnClickListener(this);
		mNewMargin = (TextView) findViewById(R.id.azwm_security);
		// textView4 and textView5 hold the two deposit rule lines built from the reply.
		mMargin = (TextView) findViewById(R.id.textView4);
		mElectricity = (TextView) findViewById(R.id.textView5);
		RequestMargin();
	}

	/**
	 * 请求数据
	 */
	public void RequestMargin() {
		HashMap<String, String> parames = new HashMap<>();
		parames.put("customerId", (String) SPUtils.get(TheWalletMarginActivity.this, "userId", ""));
		// The loading dialog opened here is closed at the start of handSuccess.
		showLoadingDialog();
		super.post(URL_REQUEST, parames, (String) SPUtils.get(TheWalletMarginActivity.this, "userToken", ""),
				"RequestMargin");
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		// 充值保证金
		case R.id.atwm_recharge_margin:
			it = new Intent(this, PlatformEarnestMoneyActivity.class);
			startActivity(it);
			break;
		// 申请退款
		case R.id.atwm_Apply_for_refund:
			it = new Intent(this, ApplyForRefoundActivity.class);

			startActivity(it);

			break;

		default:
			break;
		}
	}

	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		closeDialog();
		super.handSuccess(obj, tag);
		try {
			if (tag.equals("RequestMargin")) {
				// An empty drawMoneyStatus means no refund is pending, and moneyOfassure is shown
				// in gray with 元 appended, so "500" becomes "500元". Any other status is shown in
				// red, with "申请中" replaced by "申请退款中" and other values shown as sent.
				if (obj.getString("drawMoneyStatus").equals("")) {
					mNewMargin.setTextColor(getResources().getColor(R.color.txt_gray));

					mNewMargin.setText(obj.getString("moneyOfassure") + "元");
				} else {
					mNewMargin.setTextColor(getResources().getColor(R.color.txt_red));

					if (obj.getString("drawMoneyStatus").equals("申请中")) {
						mNewMargin.setText("申请退款中");
					} else {
						mNewMargin.setText(obj.getString("drawMoneyStatus"));
					}

				}
				// A missing ptRentMoney or chargeRentMoney key throws JSONException, which skips
				// the rest of the updates and is only logged.
				mMargin.setText(
						"1租车至少缴纳￥" + obj.getString("ptRentMoney") + "元保证金，缴纳后使用充电、或者停车服务则无需再缴纳保证金;");
				mElectricity.setText("2充电需缴纳至少￥" + obj.getString("chargeRentMoney") + "元保证金;");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Repeats the request so the figures are refreshed after returning from the top-up or
		// refund screens.
		RequestMargin();
		super.onResume();
	}

}
