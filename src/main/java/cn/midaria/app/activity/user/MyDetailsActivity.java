/*
 * Builds the user's profile screen. onCreate finds the views, attaches click listeners and shows a
 * guest placeholder when no real name is stored. Each onResume posts a user-info request, and the
 * "user_info" reply fills the level, score and coupon count, stores several statuses in SPUtils
 * and sets the real-name and car-owner badges. Row taps open other screens, many through
 * WebViewActivity with a "key" extra. The real-name and car-owner screens are started for a
 * result, and onActivityResult repaints the matching badge from the returned status without
 * waiting for the next request.
 */
package cn.midaria.app.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.AsteriskEncryptUtil;
import cn.midaria.framework.util.SPUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的详情页面
 *
 */
public class MyDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set in onCreate to the most recently created instance, so it refers to whichever copy of
	 * this screen was opened last.
	 */
	public static MyDetailsActivity currentActivity;
	/**
	 * 用户详情链接
	 */
	private static final String USER_MESSAGE = "https://api2.carshare.example/api/user/info/getUserInfo.htm";
	private TextView mUserName, mUserPhone, mLol_Tv, mScore_Tv;
	private RelativeLayout mLol;
	private ImageView mHeadImage, mReallayNameImage, mTheOwnerImage;
	private TextView mCheckReallyName, mTheOwner;
	private RelativeLayout mTheBalance, mMargin,
			mCoupons, mMidariaMarket, mElectronicInvoice, mViolationOfTheQuery,
			mInvitePrize, mMessageCenter, mServiceZone, mSetting;
	private TextView mTcoupons_Tv;
	// 实名认证状态
	private String status;
	// 用户积分
	private String score;
	// 车主认证状态
	private String carStatu;
	private String balance;
	// 级别
	private String title;
	// 保证金
	private String moneyOfAssure;
	//商家余额总额
	private String allMerchantMoney;
	// 优惠卷数量
	private String totalCouponCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_details);
		// Assigned before the views exist, so code reading it during initView would see an
		// activity whose view fields are still null.
		currentActivity = this;
		// Registers this instance with ActivityTaskManager under the name "MyDetailsActivity".
		ActivityTaskManager.getInstance().putActivity("MyDetailsActivity", this);
		
		// initView must run before initListener and before the real-name check, because both
		// dereference the view fields and would throw NullPointerException otherwise.
		initView();
		initListener();
		
		// 判断实名认证的状态
		if (SPUtils.get(this, "realName", "").toString().equals("")) {
			// This placeholder stays only until a "user_info" reply arrives, since handSuccess
			// rewrites the same views from the server status.
			mCheckReallyName.setText("未实名认证");
			mCheckReallyName.setTextColor(getResources().getColor(
					R.color.txt_bule));
			mUserName.setText("游客");
		}
	}

	private void initView() {
		mHeadImage = (ImageView) findViewById(R.id.amd_image);
		mUserName = (TextView) findViewById(R.id.amd_name);
		mUserPhone = (TextView) findViewById(R.id.amd_phone);
		mLol = (RelativeLayout) findViewById(R.id.amd_lol);
		mLol_Tv = (TextView) findViewById(R.id.amd_lol_tv);
		mScore_Tv = (TextView) findViewById(R.id.amd_score);
		mReallayNameImage = (ImageView) findViewById(R.id.amd_check_really_name_image);
		mTheOwnerImage = (ImageView) findViewById(R.id.amd_the_owner_image);
		mCheckReallyName = (TextView) findViewById(R.id.amd_check_really_name);
		mTheOwner = (TextView) findViewById(R.id.amd_the_owenr);
		mTheBalance = (RelativeLayout) findViewById(R.id.amd_the_balance);
		mMargin = (RelativeLayout) findViewById(R.id.amd_margin);
		mCoupons = (RelativeLayout) findViewById(R.id.amd_coupons);
		mTcoupons_Tv = (TextView) findViewById(R.id.amd_tcoupons_tv);
		mMidariaMarket = (RelativeLayout) findViewById(R.id.amd_midaria_market);
		mElectronicInvoice = (RelativeLayout) findViewById(R.id.amd_electronic_invoice);
		mViolationOfTheQuery = (RelativeLayout) findViewById(R.id.amd_violation_of_the_query);
		mInvitePrize = (RelativeLayout) findViewById(R.id.amd_invite_prize);
		mMessageCenter = (RelativeLayout) findViewById(R.id.amd_message_center);
		mServiceZone = (RelativeLayout) findViewById(R.id.amd_service_zone);
		mSetting = (RelativeLayout) findViewById(R.id.amd_setting);
		// The phone shown comes from the stored "userName" key, and it is passed through
		// AsteriskEncryptUtil.encry with the arguments 3 and 7 before display.
		String phone = (String) SPUtils.get(this,"userName",	"");
		mUserPhone.setText(AsteriskEncryptUtil.encry(phone,3, 7));

	}

	private void initListener() {
		mHeadImage.setOnClickListener(this);
		mCheckReallyName.setOnClickListener(this);
		mTheOwner.setOnClickListener(this);
		mTheBalance.setOnClickListener(this);
		mMargin.setOnClickListener(this);
		mCoupons.setOnClickListener(this);
		mMidariaMarket.setOnClickListener(this);
		mElectronicInvoice.setOnClickListener(this);
		mViolationOfTheQuery.setOnClickListener(this);
		mInvitePrize.setOnClickListener(this);
		mLol.setOnClickListener(this);
		mMessageCenter.setOnClickListener(this);
		mServiceZone.setOnClickListener(this);
		mSetting.setOnClickListener(this);
	}

	/**
	 * Called from onResume, so every return to this screen refetches the profile. The customer id
	 * goes in the form parameters, the stored token is the third argument of post, and the tag
	 * "user_info" is what handSuccess matches on.
	 */
	private void requestUserMessage() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId",
				(String) SPUtils.get(this, "userId", ""));
		// 请求
		post(USER_MESSAGE, params, (String)SPUtils.get(this, "userToken", ""), "user_info");
	}

	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		try {
			// Every getString below throws JSONException if its key is missing, and the catch at
			// the end swallows it. If, for example, "title" is absent, the fields read before it
			// are updated, but nothing is written to SPUtils and no view changes.
			if (tag.equals("user_info")) {
					status = obj.getString("status");
					score = obj.getString("score");
					carStatu = obj.getString("carStatus");
					balance = obj.getString("balance");
					title = obj.getString("title");
					moneyOfAssure = obj.getString("moneyOfAssure");
					allMerchantMoney = obj.getString("allMerchantMoney");
					// 优惠卷数量
					totalCouponCount = obj.getString("totalCouponCount");
					// Persists the car status, deposit and merchant total for later reads. The
					// real-name status is stored under the different key "applyType".
					SPUtils.put(this, "carStatus", carStatu);
					SPUtils.put(this, "moneyOfAssure", moneyOfAssure);
					SPUtils.put(this, "allMerchantMoney", allMerchantMoney);
					SPUtils.put(this, "applyType", status);
					

					mLol_Tv.setText(title);
					mScore_Tv.setText(score);
					mTcoupons_Tv.setText(totalCouponCount);
					
					// Exact string matches on the server status. Any other value, including an
					// empty string, falls to the last branch and shows the under-review text.
					if (status.equals("已通过")) {// 通过
						mReallayNameImage.setImageResource(R.drawable.pic_name1);
						mCheckReallyName.setText("已实名认证");
						mCheckReallyName.setTextColor(getResources()
								.getColor(R.color.txt_gray));
						// The displayed name comes from the locally stored "realName", not from
						// this response.
						mUserName.setText(SPUtils.get(this, "realName", "")
								.toString());
					} else if (status.equals("未通过")) {
						mReallayNameImage.setImageResource(R.drawable.pic_name);
						mCheckReallyName.setText("实名认证未通过");
						mCheckReallyName.setTextColor(getResources()
								.getColor(R.color.txt_bule));
						mUserName.setText("游客");
					} else if (status.equals("注册中")) {
						mReallayNameImage.setImageResource(R.drawable.pic_name);
						mCheckReallyName.setText("未实名认证");
						mCheckReallyName.setTextColor(getResources()
								.getColor(R.color.txt_bule));
						mUserName.setText("游客");
					} else {
						mReallayNameImage.setImageResource(R.drawable.pic_name);
						mCheckReallyName.setText("实名认证审核中");
						mCheckReallyName.setTextColor(getResources()
								.getColor(R.color.txt_bule));
						mUserName.setText("游客");
					}
					// 判断车主认证显示
					if (carStatu.equals("")) {
						mTheOwnerImage.setImageResource(R.drawable.pic_chezhu);
						mTheOwner.setText("未车主认证");
						mTheOwner.setTextColor(getResources().getColor(
								R.color.txt_bule));
					} else if (carStatu.equals("待认证")) {// 待认证
						mTheOwnerImage.setImageResource(R.drawable.pic_chezhu);
						mTheOwner.setText("车主认证审核中");
						mTheOwner.setTextColor(getResources().getColor(
								R.color.txt_bule));
					} else if (carStatu.equals("完成认证")) {// 认证完成
						mTheOwnerImage
								.setImageResource(R.drawable.pic_chezhu1);
						mTheOwner.setText("已车主认证");
						mTheOwner.setTextColor(getResources().getColor(
								R.color.txt_gray));
					} else if (carStatu.equals("认证不通过")) {
						mTheOwnerImage.setImageResource(R.drawable.pic_chezhu);
						mTheOwner.setText("车主认证未通过");
						mTheOwner.setTextColor(getResources().getColor(
								R.color.txt_bule));
					}

				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.amd_image:// 个人信息
			startActivity(new Intent(this, PersonalInformationActivity.class));
			break;

		case R.id.amd_check_really_name:// 实名认证
			// Request code 10 is paired with result code 100 in onActivityResult.
			Intent realNameIntent = new Intent(this, PerfectInfoActivity.class);
			startActivityForResult(realNameIntent, 10);
			break;

		case R.id.amd_the_owenr:// 车主认证
			Intent ownerIntent = new Intent(this, OwnerCertificationActivity.class);
			// carStatu is null until the first "user_info" reply or owner result arrives, so a tap
			// before then sends a null extra.
			ownerIntent.putExtra("carStatus", carStatu);
			// Request code 11 is paired with result code 111 in onActivityResult.
			startActivityForResult(ownerIntent, 11);
			break;

		// No break, so the balance row falls through to the market case and opens the same web
		// page with the stored user id and token.
		case R.id.amd_the_balance:
		case R.id.amd_midaria_market:// 易开商城
			Intent marketIntent = new Intent(this, WebViewActivity.class);
			marketIntent.putExtra("customerId",
					(String) SPUtils.get(this, "userId", ""));
			marketIntent.putExtra("user_token",
					(String) SPUtils.get(this, "userToken", ""));
			marketIntent.putExtra("key", "易开商城");
			startActivity(marketIntent);
			break;

		case R.id.amd_margin:// 保证金
			Intent walletIntent = new Intent(this, WalletManagerActivity.class);
			startActivity(walletIntent);
			break;

		case R.id.amd_coupons:// 优惠卷
			startActivity(new Intent(this, CouponTabActivity.class));
			break;

		case R.id.amd_electronic_invoice:// 电子发票
			Intent invoiceIntent = new Intent(this, WebViewActivity.class);
			invoiceIntent.putExtra("key", "电子发票");
			invoiceIntent.putExtra("customerId",
					(String) SPUtils.get(this, "userId", ""));
			startActivity(invoiceIntent);
			break;

		// Unlike the other web pages, the trophy and message-center pages receive only the "key"
		// extra and no customer id.
		case R.id.amd_lol:
			Intent trophyIntent = new Intent(this, WebViewActivity.class);
			trophyIntent.putExtra("key", "奖杯");
			startActivity(trophyIntent);
			break;

		case R.id.amd_violation_of_the_query:
			Intent violationIntent = new Intent(this, WebViewActivity.class);
			violationIntent.putExtra("customerId",
					(String) SPUtils.get(this, "userId", ""));
			violationIntent.putExtra("key", "违章查询");
			startActivity(violationIntent);
			break;

		case R.id.amd_invite_prize:// 邀请有奖
			Intent inviteIntent = new Intent(this, WebViewActivity.class);
			inviteIntent.putExtra("key", "邀请有奖");
			inviteIntent.putExtra("customerId",
					(String) SPUtils.get(this, "userId", ""));
			startActivity(inviteIntent);
			break;

		case R.id.amd_message_center:// 消息中心
			Intent messageIntent = new Intent(this, WebViewActivity.class);
			messageIntent.putExtra("key", "消息中心");
			startActivity(messageIntent);
			break;

		case R.id.amd_service_zone:// 服务专区
			Intent serviceIntent = new Intent(this, WebViewActivity.class);
			serviceIntent.putExtra("key", "常见问题");
			startActivity(serviceIntent);
			break;

		case R.id.amd_setting:// 设置
			startActivity(new Intent(this, SettingActivity.class));
			break;
		}
	}

	// 获取 更改状态（是否实名认证，为车主认证）
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must match. The returned intent must carry a
		// "status" extra. Unlike handSuccess, there is no separate "注册中" branch, so that value
		// shows the under-review text here.
		if (requestCode == 10 && resultCode == 100) {// 实名认证
			// This local variable shadows the status field, so the field keeps the value from the
			// last server reply.
			String status = data.getStringExtra("status");
			if (status.equals("已通过")) {
				mReallayNameImage.setImageResource(R.drawable.pic_name1);
				mCheckReallyName.setText("已实名认证");
				mCheckReallyName.setTextColor(getResources().getColor(
						R.color.txt_gray));
				mUserName.setText(SPUtils.get(this, "realName", "").toString());
			} else if (status.equals("未通过")) {
				mReallayNameImage.setImageResource(R.drawable.pic_name);
				mCheckReallyName.setText("实名认证未通过");
				mCheckReallyName.setTextColor(getResources().getColor(
						R.color.txt_bule));
				mUserName.setText("游客");
			} else {
				mReallayNameImage.setImageResource(R.drawable.pic_name);
				mCheckReallyName.setText("实名认证审核中");
				mCheckReallyName.setTextColor(getResources().getColor(
						R.color.txt_bule));
				mUserName.setText("游客");
			}
		}
		// 车主认证
		if (requestCode == 11 && resultCode == 111) {
			carStatu = data.getStringExtra("carStatus");
			if (carStatu.equals("待认证")) {
				mTheOwnerImage.setImageResource(R.drawable.pic_chezhu);
				mTheOwner.setText("车主认证审核中");
				mTheOwner.setTextColor(getResources().getColor(
						R.color.txt_bule));
			} else if (carStatu.equals("完成认证")) {
				mTheOwnerImage.setImageResource(R.drawable.pic_chezhu1);
				mTheOwner.setText("已车主认证");
				mTheOwner.setTextColor(getResources().getColor(
						R.color.txt_gray));
			} else if (carStatu.equals("认证不通过")) {
				mTheOwnerImage.setImageResource(R.drawable.pic_chezhu);
				mTheOwner.setText("车主认证未通过");
				mTheOwner.setTextColor(getResources().getColor(
						R.color.txt_bule));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate refreshes the badges after returning from any
		// screen opened by onClick.
		requestUserMessage();
	}

	
	/**
	 * Only strings ending in ".0" are parsed and reformatted with two decimals, so "12.0" becomes
	 * "12.00". Other strings such as "12.5" are returned as is.
	 */
	public String check(String string){
		if (string.endsWith(".0")) {
			DecimalFormat df = new DecimalFormat("0.00");
			double value = Double.parseDouble(string);
			string = df.format(value);
		}
		return string;
	}
	
}
