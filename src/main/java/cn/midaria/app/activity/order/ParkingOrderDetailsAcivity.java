/*
 * Shows one parking order's details and the site's price list. onCreate binds views, reads order
 * id, merchant, site code and status from the intent, then posts a details request tagged
 * "parkingOrderDetails". The response's "map" supplies the space name and, for unpaid and paid
 * orders, the parking time and cost. The status label itself comes from the intent, not the
 * response. The priceList array is then laid out as alternating small- and big-car rows, with zero
 * prices shown as free.
 */
package cn.midaria.app.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.SPUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingOrderDetailsAcivity extends BaseActivity implements View.OnClickListener {
	private TextView mParkingSpace, mParkingStatus, mParkingTime, mParkingCost, mParkingCoupon;
	/**
	 * Reassigned for each price row, so after rendering they point at the views of the last row of
	 * each kind.
	 */
	private TextView mSmallCar, mBigCar;
	private ImageView mImageLeft;
	private LinearLayout mLinearLayout;
	private String mOrderId, mMerchantId, mSite_code, mStatus;
	private Intent mIntent;
	private TextView mSmallHalfCost, mSmallHourCost, mSmallHourOtherCost, mSmallHourDayCost;
	/**
	 * Bound to the activity layout in initView, then replaced by the views of each odd-index row.
	 */
	private TextView mBigHalfCost, mBigHourCost, mBigHourOtherCost, mBigHourDayCost;

	private static final String PARKING_ORDER_DETAILS = "https://api2.parkshare.example/api/park/parkOrderInfo.htm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking_order_details);
		// Views are bound before the request is sent, so the response can write into them.
		initView();
		mIntent = getIntent();
		mOrderId = mIntent.getStringExtra("orderId");
		mMerchantId = mIntent.getStringExtra("merchantId");
		mSite_code = mIntent.getStringExtra("site_code");
		// The status label chooses which order fields handSuccess fills.
		mStatus = mIntent.getStringExtra("status");
		requestParkingOrderDetails();
	}

	private void initView() {
		mParkingSpace = (TextView) findViewById(R.id.apod_parking_space);
		mImageLeft = (ImageView) findViewById(R.id.apod_left);
		mParkingStatus = (TextView) findViewById(R.id.apod_parking_status);
		mParkingTime = (TextView) findViewById(R.id.apod_parking_time);
		mParkingCost = (TextView) findViewById(R.id.apod_parking_cost);
		mParkingCoupon = (TextView) findViewById(R.id.apod_parking_coupon);
		mLinearLayout = (LinearLayout) findViewById(R.id.apod_linear);

		mBigHalfCost = (TextView) findViewById(R.id.apod_big_half_cost);
		mBigHourCost = (TextView) findViewById(R.id.apod_big_hour_cost);
		mBigHourOtherCost = (TextView) findViewById(R.id.apod_big_four_other_cost);
		mBigHourDayCost = (TextView) findViewById(R.id.apod_big_hour_day_cost);
		mImageLeft.setOnClickListener(this);
	}

	private void requestParkingOrderDetails() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", SPUtils.get(this, "userId", "").toString());
		params.put("orderId", mOrderId);
		params.put("site_code", mSite_code);
		params.put("merchantId", mMerchantId);
		// The token goes as post's third argument, not in the parameter map.
		post(PARKING_ORDER_DETAILS, params, SPUtils.get(this, "userToken", "").toString(), "parkingOrderDetails");
	}

	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);

		try {
			if (tag.equals("parkingOrderDetails")) {
				JSONObject jsonObject = obj.getJSONObject("map");
				mParkingSpace.setText(jsonObject.getString("siteNameNo"));
				// The status is compared with fixed labels; a status matching none leaves the
				// status, time, cost and coupon views as the layout has them. The coupon is always
				// shown as 无.
				if (mStatus.equals("已预约")) {
					mParkingStatus.setText("已预约");
					mParkingTime.setText("无");
					mParkingCost.setText("无");
					mParkingCoupon.setText("无");
				} else if (mStatus.equals("已停车")) {
					mParkingStatus.setText("已停车");
					mParkingTime.setText("无");
					mParkingCost.setText("无");
					mParkingCoupon.setText("无");
				} else if (mStatus.equals("已离开")) {
					mParkingStatus.setText("已离开");
					mParkingSpace.setText(jsonObject.getString("siteNameNo"));
					mParkingTime.setText("无");
					mParkingCost.setText("无");
					mParkingCoupon.setText("无");
				} else if (mStatus.equals("待付费")) {
					mParkingStatus.setText("待付费");
					mParkingSpace.setText(jsonObject.getString("siteNameNo"));
					mParkingTime.setText(jsonObject.getString("parkTime"));
					mParkingCost.setText(formatTwoDecimals(jsonObject.getString("cost")) + "元");
					mParkingCoupon.setText("无");
				} else if (mStatus.equals("已取消")) {
					mParkingStatus.setText("已取消");
					mParkingTime.setText("无");
					mParkingCost.setText("无");
					mParkingCoupon.setText("无");
				} else if (mStatus.equals("已付费")) {
					mParkingStatus.setText("已付费");
					mParkingSpace.setText(jsonObject.getString("siteNameNo"));
					mParkingTime.setText(jsonObject.getString("parkTime"));
					mParkingCost.setText(formatTwoDecimals(jsonObject.getString("cost")) + "元");
					mParkingCoupon.setText("无");
				}

				// priceList sits at the top level, not inside "map"; a JSONException in the status
				// fields above skips the price list entirely.
				JSONArray array = obj.getJSONArray("priceList");
				updatePriceListData(array);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void updatePriceListData(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			// Even indexes use the small-car layout and odd indexes the big-car one, so three
			// entries produce small, big, small, each appended to mLinearLayout in order.
			if (i % 2 == 0) {
				LinearLayout mLayoutViewOne = (LinearLayout) LayoutInflater.from(this)
						.inflate(R.layout.parking_order_details_linear_one, null);
				mSmallCar = (TextView) mLayoutViewOne.findViewById(R.id.apod_small_car);
				mSmallHalfCost = (TextView) mLayoutViewOne.findViewById(R.id.apod_small_half_cost);
				mSmallHourCost = (TextView) mLayoutViewOne.findViewById(R.id.apod_small_hour_cost);
				mSmallHourOtherCost = (TextView) mLayoutViewOne.findViewById(R.id.apod_small_four_other_cost);
				mSmallHourDayCost = (TextView) mLayoutViewOne.findViewById(R.id.apod_small_hour_day_cost);
				mSmallCar.setText(obj.getString("carModel"));
				// dropZeroDecimals turns "0.00" into "0", so a zero price shows as 免费. "0.50" is left
				// unchanged and displayed.
				if (dropZeroDecimals(obj.getString("hourHalfCost")).equals("0")) {
					mSmallHalfCost.setText("免费");
				} else {
					// A non-free price shows the raw server string, so "5.00" displays as
					// "5.00元/小时".
					mSmallHalfCost.setText(obj.getString("hourHalfCost") + "元/小时");
				}
				if (dropZeroDecimals(obj.getString("hour4Cost")).equals("0")) {
					mSmallHourCost.setText("免费");
				} else {
					mSmallHourCost.setText(obj.getString("hour4Cost") + "元/小时");
				}

				if (dropZeroDecimals(obj.getString("hourOtherCost")).equals("0")) {
					mSmallHourOtherCost.setText("免费");
				} else {
					mSmallHourOtherCost.setText(obj.getString("hourOtherCost") + "元/小时");
				}

				if (dropZeroDecimals(obj.getString("hourDayCost")).equals("0")) {
					mSmallHourDayCost.setText("免费");
				} else {
					// The daily price gets no per-hour suffix.
					mSmallHourDayCost.setText(obj.getString("hourDayCost") + "元");
				}
				mLinearLayout.addView(mLayoutViewOne);
			} else {
				// The big-car row applies the same four free checks to its own views.
				LinearLayout mLayoutViewTwo = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.parking_order_details_linear_two,
						null);
				mBigCar = (TextView) mLayoutViewTwo.findViewById(R.id.apod_big_car);
				mBigHalfCost = (TextView) mLayoutViewTwo.findViewById(R.id.apod_big_half_cost);
				mBigHourCost = (TextView) mLayoutViewTwo.findViewById(R.id.apod_big_hour_cost);
				mBigHourOtherCost = (TextView) mLayoutViewTwo.findViewById(R.id.apod_big_four_other_cost);
				mBigHourDayCost = (TextView) mLayoutViewTwo.findViewById(R.id.apod_big_hour_day_cost);
				mBigCar.setText(obj.getString("carModel"));
				if (dropZeroDecimals(obj.getString("hourHalfCost")).equals("0")) {
					mBigHalfCost.setText("免费");
				} else {
					mBigHalfCost.setText(obj.getString("hourHalfCost") + "元/小时");
				}
				if (dropZeroDecimals(obj.getString("hour4Cost")).equals("0")) {
					mBigHourCost.setText("免费");
				} else {
					mBigHourCost.setText(obj.getString("hour4Cost") + "元/小时");
				}
				if (dropZeroDecimals(obj.getString("hourOtherCost")).equals("0")) {
					mBigHourOtherCost.setText("免费");
				} else {
					mBigHourOtherCost.setText(obj.getString("hourOtherCost") + "元/小时");
				}
				if (dropZeroDecimals(obj.getString("hourDayCost")).equals("0")) {
					mBigHourDayCost.setText("免费");
				} else {
					mBigHourDayCost.setText(obj.getString("hourDayCost") + "元");
				}
				mLinearLayout.addView(mLayoutViewTwo);
			}
		}
	}

	/**
	 * 去掉金额末尾的".00"
	 */
	public String dropZeroDecimals(String string) {
		// "12.00" becomes "12" and "0.50" or "" is returned as is; because the string ends with
		// ".00", lastIndexOf finds that final occurrence and the substring cuts exactly those
		// three characters.
		if (string.endsWith(".00")) {
			return string.substring(0, string.lastIndexOf(".00"));
		}
		return string;
	}

	/**
	 * 将金额格式化为两位小数
	 */
	public String formatTwoDecimals(String string) {
		// The pattern accepts only plain digits with an optional fraction, so "-3", " 5" or "1e2"
		// pass through unchanged.
		if (string.matches("\\d+(\\.\\d+)?")) {
			// "0.00" pads or rounds to two places, so "12.5" becomes "12.50". Any other text, such
			// as an empty cost, is shown as it is.
			DecimalFormat df = new DecimalFormat("0.00");
			double amount = Double.parseDouble(string);
			string = df.format(amount);
		}
		return string;
	}

	@Override
	public void onClick(View v) {
		// mImageLeft is the only view registered with this listener, so a click here always acts
		// as back.
		onBackPressed();
	}
}
