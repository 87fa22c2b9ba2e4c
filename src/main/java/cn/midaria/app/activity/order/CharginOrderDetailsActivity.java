/*
 * Loads one charging order's details from the server and fills the price, fee and status views.
 * `onCreate` reads the order id and status text from the intent, binds the views, then posts the
 * query; BaseActivity delivers the reply to `handSuccess` under the tag "queryOrders". The status
 * passed in, not the server reply, decides which fields show server values. Every usage field
 * first gets a placeholder; only the two payment statuses overwrite them with energy and cost, and
 * the paid status also shows a nonzero coupon.
 */
package cn.midaria.app.activity.order;

import android.os.Bundle;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.SPUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充电订单详情
 */
public class CharginOrderDetailsActivity extends BaseActivity {

	private final static String URL_ORDERLIST = "https://api2.carshare.example/api/charge/orderDetailForStake.htm";
	
	private TextView mOrderStatus;
	
	private TextView mLeasePoint;
	
	private TextView mChargingBattery;
	
	private TextView mChargeServiceFees;
	
	private TextView mChargeElectricity;
	
	private TextView mCouponCost;
	
	private TextView mServiceFees;
	
	private TextView mElectricity;
	
	private String orderId;
	
	private String orderStatus;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   setContentView(R.layout.activity_chargin_order_details);
	   ActivityTaskManager.getInstance().putActivity("CharginOrderDetailsActivity", this);
	   // `initData` must run before `queryOrders`, because the request sends `orderId`.
	   initData();
	   initView();
	   queryOrders();
	}

	public void initData()
	{
		if(getIntent() != null)
		{
			orderId = getIntent().getStringExtra("id");
			orderStatus = getIntent().getStringExtra("orderStatus");
		}
	}
	
	public void initView()
	{
		mOrderStatus = (TextView) findViewById(R.id.textView4);
		mLeasePoint = (TextView) findViewById(R.id.textVew1);
		mChargingBattery = (TextView) findViewById(R.id.textView3);
		mChargeServiceFees = (TextView) findViewById(R.id.textView2);
		mOrderStatus = (TextView) findViewById(R.id.textView4);
		mChargeElectricity = (TextView) findViewById(R.id.textView5);
		mCouponCost = (TextView) findViewById(R.id.textView11);
		mServiceFees = (TextView) findViewById(R.id.textVie16);
		mElectricity = (TextView) findViewById(R.id.textVie6);
	}
	
	public void queryOrders()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		// The customer id and token come from SPUtils preferences and default to an empty string
		// when nobody is stored.
		map.put("customerId", (String) SPUtils.get(this, "userId", ""));
		map.put("orderId",orderId);
		// The last argument is the tag that `handSuccess` matches to route this reply.
		post(URL_ORDERLIST, map,SPUtils.get(this, "userToken", "").toString(), "queryOrders");
	}
	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		closeDialog();
		if(tag.equals("queryOrders"))
		{
			try {
				// All order fields sit under the reply's "map" object; a missing key throws
				// `JSONException` and leaves the rest of the views unfilled.
				JSONObject jsonObject = obj.getJSONObject("map");
				mServiceFees.setText(jsonObject.getString("serverPrice"));
				mElectricity.setText(jsonObject.getString("price"));
				mLeasePoint.setText(jsonObject.getString("title"));
				// The placeholders are written first, so any status without its own branch keeps
				// them.
				mChargingBattery.setText("充电电量:无");
				mChargeServiceFees.setText("充电服务费:无");
				mChargeElectricity.setText("充电电费:无");
				mCouponCost.setText("优惠劵抵扣:无");
				// The intent's status is shown as-is, and the branch below may replace it with a
				// different display text.
				mOrderStatus.setText(this.orderStatus);
				if(this.orderStatus.equals("已预约"))
				{
					
				}
				if(this.orderStatus.equals("未结算"))
				{
					mOrderStatus.setText("充电中");
				}
				
				if(this.orderStatus.equals("待付费"))
				{
					// Energy, service fee and electricity fee come from "EQ", "sparking_cost" and
					// "cost"; the fee values get a currency suffix appended.
					mChargingBattery.setText("充电电量:"+jsonObject.getString("EQ"));
					mChargeServiceFees.setText("充电服务费:"+jsonObject.getString("sparking_cost")+"元");
					mChargeElectricity.setText("充电电费:"+jsonObject.getString("cost")+"元");
				}
				if(this.orderStatus.equals("已付费"))
				{
					mChargingBattery.setText("充电电量:"+jsonObject.getString("EQ"));
					mChargeServiceFees.setText("充电服务费:"+jsonObject.getString("sparking_cost")+"元");
					mChargeElectricity.setText("充电电费:"+jsonObject.getString("cost")+"元");
					// The coupon is compared as text, so only the exact string "0" hides it; "0.0"
					// would still be shown.
					if(!jsonObject.getString("couponCost").equals("0"))
					{
						mCouponCost.setText("优惠劵抵扣:"+jsonObject.getString("couponCost")+"元");
					}
				
				}
				if(this.orderStatus.equals("已取消"))
				{
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Appends a "0" to numbers ending in ".0".
	 */
	public String checkNumber(String str) {
		// Only a ".0" ending is padded to two decimals: "12.0" becomes "12.00", while "12.5" and
		// "12" come back unchanged.
		if (str.endsWith(".0")) {
			return str + "0";
		}
		return str;
	}
}
