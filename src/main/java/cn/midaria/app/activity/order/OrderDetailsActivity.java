/*
 * Shows one rental order: the intent's extras carry the plate, places, times, status and ids, and
 * three posts fetch the order's costs and mileage, the pickup and return photos, and the car's
 * price package. Each post carries a tag, and handSuccess branches on that tag to fill the
 * matching views, so the fields from the intent and the views must be set before any reply
 * arrives. Which costs and mileages appear depends on the order status from the intent, and
 * checkNumber pads numbers that end in a bare point.
 */
package cn.midaria.app.activity.order;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.adapter.OrderDetailsViewPagerAdapter;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.DateUtils;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.widget.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity {

	private TextView mLicensePlateNumber;//车牌号
	private TextView mTransportTime;//用车时间
	private TextView mInsuranceCost;//保险费用
	private TextView mMaintenanceCost;//维修费用
	private TextView mOtherCost;//其他费用
	private TextView mDiscountCost;//优惠劵抵扣价格
	private TextView mUserCost;//租赁费用
	private TextView mOrderStatus;//订单状态
	private TextView mCarMileage;//用车公里数
	private TextView mPickUpTime;//取车时间
	private TextView mPickUpLocation;//取车地点
	private TextView mCarTime;//还车时间
	private TextView mCarLocation;//还车地点
	private ImageView mImageView2;
	private ImageView mImageView;
	private TextView mTextView;
	private RelativeLayout mLinearLayout;
	
	private ViewPager viewPager;
	private ViewPager mReturnCarvViewPager;//还车照片
	private CirclePageIndicator mIndicator;
	private CirclePageIndicator mReturnIndicator;
	//套餐
	private TextView mPagerName;//套餐名称
	private TextView mOneHoursPrice;//一时价格
	private TextView mOneHoursNote;//一时备注
	private TextView mNightTime;//夜租时间
	private TextView mNightOneHoursPrice;//夜租一时价格
	private TextView mNightOneHoursNote;//夜租一时备注
	private TextView mOneDayOneHoursPrice;//一日价格
	private TextView mOneDayOneHoursNote;//一日备注
	
	private TextView mGetKms;//取车公里数
	private TextView mReturnKms;//还车公里数
	
	//参数
	private String orderId;
	private String licensePlateNumber;
	private String pickUpLocation;
	private String pickUpTime;
	private String theCarLocation;
	private String theCarTime;
	
	private String carId;
	private String littleIcon;
	private String returnCarConfirm;//审核状态
	
	private String merchantId;
	private String deviceNO;
	private String orderStatus;
	
	/**
	 * Pages for the pickup photo pager, each a map whose single "photo" key holds an image
	 * address; returnData plays the same role for the return pager.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();
	private ArrayList<HashMap<String, Object>> returnData = new ArrayList<HashMap<String,Object>>();
	private static String URL_ORDER_DETAILS = "https://api2.rentalservice.example/api/UserOrder/orderDetails.htm";//获取订单详情
	private static final String URL_CAR_PHOTO = "https://api2.rentalservice.example/api/carInfo/getCarImages.htm";//取车照片
	private static final String URL_CAR_PAGER = "https://api2.rentalservice.example/api/price/getPrice.htm";//获取套餐
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		ActivityTaskManager.getInstance().putActivity("OrderDetailsActivity",this);
		// initData must run first, because the three requests below read orderId, carId and
		// merchantId, and handSuccess later reads the status and time extras.
		initData();
		// Views are looked up before any request is sent, so handSuccess always has them to write
		// into.
		initView();
		queryOrders(orderId);
		requestCarPhoto();
		requestPackage();
	
	}

	/**
	 * Copies the extras into fields, and an extra that was not supplied leaves its field null.
	 * pickUpTime and theCarTime must hold a day and a time separated by one space, because
	 * handSuccess splits them on that space.
	 */
	public void initData()
	{
		orderId = getIntent().getStringExtra("orderId");
		licensePlateNumber = getIntent().getStringExtra("LicensePlateNumber");
		pickUpLocation = getIntent().getStringExtra("pickUpLocation");
		pickUpTime = getIntent().getStringExtra("pickUpTime");
		theCarLocation = getIntent().getStringExtra("theCarLocation");
		theCarTime = getIntent().getStringExtra("theCarTime");
		carId = getIntent().getStringExtra("carId");
		littleIcon = getIntent().getStringExtra("littleIcon");
		merchantId = getIntent().getStringExtra("merchantId");
		deviceNO = getIntent().getStringExtra("deviceNO");
		orderStatus = getIntent().getStringExtra("orderStatus");
		returnCarConfirm = getIntent().getStringExtra("returnCarConfirm");
	}
	
	/**
	 * Only binds each field to its layout id; nothing is filled until the replies arrive in
	 * handSuccess.
	 */
	public void initView()
	{
		//订单相关
		mLicensePlateNumber = (TextView)findViewById(R.id.textVew1);//车牌号
		mTransportTime = (TextView) findViewById(R.id.textView3);//用车时间
		mInsuranceCost = (TextView) findViewById(R.id.textView11);//保险费用
		mMaintenanceCost = (TextView) findViewById(R.id.textView18);//维修费用
		mOtherCost = (TextView) findViewById(R.id.textView19);//其他费用
		mDiscountCost = (TextView) findViewById(R.id.textView21);//优惠劵抵扣价格
		mUserCost = (TextView) findViewById(R.id.textView5);//租赁费用
		mOrderStatus = (TextView) findViewById(R.id.textView4);//订单状态
		mCarMileage = (TextView) findViewById(R.id.textView17);//用车公里数
		mPickUpTime = (TextView) findViewById(R.id.textView8);//取车时间
		mPickUpLocation = (TextView) findViewById(R.id.textView12);//取车地点
		mCarTime = (TextView) findViewById(R.id.textView9);//还车时间
		mCarLocation = (TextView) findViewById(R.id.textView13);//还车地点
		mImageView2=(ImageView) findViewById(R.id.imageView4);
		mImageView = (ImageView) findViewById(R.id.imageView5);
		//取车照片
		viewPager = (ViewPager) findViewById(R.id.pager);
		//还车照片
		mReturnCarvViewPager = (ViewPager) findViewById(R.id.pager1);
		//还车的提示
		mTextView = (TextView) findViewById(R.id.textView7);
		
		//套餐相关
		mPagerName = (TextView) findViewById(R.id.textVie1);
		mOneHoursPrice = (TextView) findViewById(R.id.textVie5);
		mOneHoursNote = (TextView) findViewById(R.id.textVie6);
		mNightTime = (TextView) findViewById(R.id.textVie14);
		mNightOneHoursPrice = (TextView) findViewById(R.id.textVie15);
		mNightOneHoursNote = (TextView) findViewById(R.id.textVie16);
		mOneDayOneHoursPrice = (TextView) findViewById(R.id.textVie25);
		mOneDayOneHoursNote = (TextView) findViewById(R.id.textVie26);
		
		mLinearLayout = (RelativeLayout)findViewById(R.id.linearLayout2);
		
		mGetKms = (TextView) findViewById(R.id.textView2);
		mReturnKms = (TextView) findViewById(R.id.textView10);
	}
	
	//取车照片
	public void requestCarPhoto()
	{
		HashMap<String, String> param=new HashMap<String, String>();
		// The user id and token are read through SPUtils under "userId" and "userToken", with an
		// empty string given as the fallback.
		param.put("customerId",SPUtils.get(OrderDetailsActivity.this, "userId", "").toString());
		param.put("user_token",SPUtils.get(OrderDetailsActivity.this, "userToken", "").toString());
		param.put("carId",carId);
		param.put("orderId",orderId);
		
		// The tag "requestCarPhoto" is what handSuccess matches to route this reply; here the
		// token travels inside the parameter map.
		post(URL_CAR_PHOTO, param, null, "requestCarPhoto");
	}
	
	//获取套餐
	public void requestPackage()
	{
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("customerId",SPUtils.get(OrderDetailsActivity.this, "userId", "").toString());
		param.put("merchantId",merchantId);
		param.put("carId",carId);
		param.put("user_token",SPUtils.get(OrderDetailsActivity.this, "userToken", "").toString());
		
		// Tagged "requestPackage" so handSuccess fills the package views from the first entry of
		// the reply's list.
		post(URL_CAR_PAGER, param, null, "requestPackage");
	}
	
	/**
	 * 查询订单详情
	 */
	public void queryOrders(String orderId) {

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("customerId",SPUtils.get(OrderDetailsActivity.this, "userId", "").toString());
		hashMap.put("orderId", orderId);
		
		
		// Unlike the photo and package requests, the token is passed as post's third argument
		// instead of in the parameter map.
		post(URL_ORDER_DETAILS, hashMap, SPUtils.get(OrderDetailsActivity.this, "userToken", "").toString(), "queryOrders");
		
	}

	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		// The dialog is closed on every successful reply, whatever its tag.
		closeDialog();
		if(tag.equals("queryOrders"))
		{
			try {
				JSONObject jsonObject = obj.getJSONObject("map");
				// Every field first gets its "无" (none) text, so a status that fills only some
				// fields leaves the others reading none.
				mLicensePlateNumber.setText(licensePlateNumber);
				mTransportTime.setText("用车时间:无");
				mUserCost.setText("租赁费用:无");
				mMaintenanceCost.setText("维修费用:无");
				mOtherCost.setText("其他费用:无");
				mDiscountCost.setText("优惠劵抵扣:无");
				mCarMileage.setText("用车公里数:无");
				mGetKms.setText("取车公里数:无");
				mReturnKms.setText("还车公里数:无");
				mInsuranceCost.setText("保险费用:无");
				
				// time[0] is passed to getFormatDay and time[1] to getFormatHours, so the value
				// needs exactly one space between day and time.
				String[] time = pickUpTime.split(" ");
				mPickUpTime.setText(DateUtils.getFormatDay(time[0])+" "+DateUtils.getFormatHours(time[1]));
				
				mPickUpLocation.setText(pickUpLocation);
				mImageView2.setVisibility(View.VISIBLE);
				mCarTime.setText("");
				mCarLocation.setText("");
				
				// The layout is shown for every status and hidden again only for a cancelled
				// order.
				mLinearLayout.setVisibility(View.VISIBLE);
				
				// The status checks are separate ifs, but since orderStatus equals at most one of
				// these strings, only one branch runs.
				if(orderStatus.equals("已预约"))
				{
					mOrderStatus.setText("已预约");
				}
				
				if(orderStatus.equals("已取车"))
				{
					// A car that is in use shows "使用中" and, beyond the defaults, only the pickup
					// mileage.
					mGetKms.setText("取车公里数:"+jsonObject.getString("kmsForGet"));
					mOrderStatus.setText("使用中");
				}
				
				// A returned order is split by returnCarConfirm: "已关门" shows "待付费" with the full
				// cost breakdown, "等待审查" only changes the status to "正在审查" and keeps the none
				// texts, and "已审查" shows the same breakdown as "已关门".
				if(orderStatus.equals("已还车"))
				{
					mTextView.setVisibility(View.VISIBLE);
					mImageView.setVisibility(View.VISIBLE);
					mLicensePlateNumber.setText(licensePlateNumber);
					mGetKms.setText("取车公里数:"+checkNumber(jsonObject.getString("kmsForGet")));
					// useTime is read from the top-level reply rather than from "map", and it is
					// shown in hours.
					mTransportTime.setText("用车时间:"+obj.getString("useTime")+"小时");
					String[] returnTime = theCarTime.split(" ");
					mCarTime.setText(DateUtils.getFormatDay(returnTime[0])+" "+DateUtils.getFormatHours(returnTime[1]));
					
					mCarLocation.setText(theCarLocation);
					if(returnCarConfirm.equals("已关门"))
					{
						mCarMileage.setText("用车公里数:"+checkNumber(jsonObject.getString("kms")));
						mReturnKms.setText("还车公里数:"+checkNumber(jsonObject.getString("kmsForReturn")));
						mOrderStatus.setText("待付费");
						// Costs are compared as text, so only the exact string "0.0" counts as
						// zero: "0.0" shows none, while "0" would show as "0元".
						if(jsonObject.getString("insuranceCost").equals("0.0"))
						{
							mInsuranceCost.setText("保险费用:无");
						}else {
							mInsuranceCost.setText("保险费用:"+checkNumber(jsonObject.getString("insuranceCost"))+"元");
						}
						
						mUserCost.setText("租赁费用:"+checkNumber(jsonObject.getString("useCost"))+"元");
						
						// A zero maintenance or other cost is left with the none text that was set
						// at the top.
						if(!jsonObject.getString("maintenanceCost").equals("0.0"))
						{
							mMaintenanceCost.setText("维修费用:"+checkNumber(jsonObject.getString("maintenanceCost"))+"元");
						}
						if(!jsonObject.getString("otherCost").equals("0.0"))
						{
							mOtherCost.setText("其他费用:"+checkNumber(jsonObject.getString("otherCost"))+"元");
						}
						
					}else if(returnCarConfirm.equals("等待审查"))
					{
						mOrderStatus.setText("正在审查");
					}else if(returnCarConfirm.equals("已审查"))
					{
						mCarMileage.setText("用车公里数:"+checkNumber(jsonObject.getString("kms")));
						mReturnKms.setText("还车公里数:"+checkNumber(jsonObject.getString("kmsForReturn")));
						mOrderStatus.setText("已审查");
						if(jsonObject.getString("insuranceCost").equals("0.0"))
						{
							mInsuranceCost.setText("保险费用:无");
						}else {
							mInsuranceCost.setText("保险费用:"+checkNumber(jsonObject.getString("insuranceCost"))+"元");
						}
						
						mUserCost.setText("租赁费用:"+checkNumber(jsonObject.getString("useCost"))+"元");
						
						if(!jsonObject.getString("maintenanceCost").equals("0.0"))
						{
							mMaintenanceCost.setText("维修费用:"+checkNumber(jsonObject.getString("maintenanceCost"))+"元");
						}
						if(!jsonObject.getString("otherCost").equals("0.0"))
						{
							mOtherCost.setText("其他费用:"+checkNumber(jsonObject.getString("otherCost"))+"元");
						}
					}
				}
				
				//已完成
				if(orderStatus.equals("已付费"))
				{
					mTextView.setVisibility(View.VISIBLE);
					mImageView.setVisibility(View.VISIBLE);
					
					mLicensePlateNumber.setText(licensePlateNumber);
					if(jsonObject.getString("insuranceCost").equals("0.0"))
					{
						mInsuranceCost.setText("保险费用:无");
					}else {
						mInsuranceCost.setText("保险费用:"+checkNumber(jsonObject.getString("insuranceCost"))+"元");
					}
					
					mReturnKms.setText("还车公里数:"+checkNumber(jsonObject.getString("kmsForReturn")));
					mGetKms.setText("取车公里数:"+checkNumber(jsonObject.getString("kmsForGet")));
					mTransportTime.setText("用车时间:"+obj.getString("useTime")+"小时");
					mUserCost.setText("租赁费用:"+checkNumber(jsonObject.getString("useCost"))+"元");
					
					if(!jsonObject.getString("maintenanceCost").equals("0.0"))
					{
						mMaintenanceCost.setText("维修费用:"+checkNumber(jsonObject.getString("maintenanceCost"))+"元");
					}
					
					if(!jsonObject.getString("otherCost").equals("0.0"))
					{
						mOtherCost.setText("其他费用:"+checkNumber(jsonObject.getString("otherCost"))+"元");
					}
					// The coupon is compared with "0" rather than "0.0"; a value such as "5." goes
					// through checkNumber and shows as "5.0元".
					if(!jsonObject.getString("couponBalance").equals("0"))
					{
						mDiscountCost.setText("优惠劵抵扣:"+checkNumber(jsonObject.getString("couponBalance"))+"元");
					}
					
					mOrderStatus.setText("已付费");
					mCarMileage.setText("用车公里数:"+checkNumber(jsonObject.getString("kms")));
					String[] returnTime = theCarTime.split(" ");
					mCarTime.setText(DateUtils.getFormatDay(returnTime[0])+" "+DateUtils.getFormatHours(returnTime[1]));
					
					mCarLocation.setText(theCarLocation);
				}
				
				//取消订单
				if(orderStatus.equals("已取消"))
				{
					// A cancelled order hides the layout and shows only its status.
					mLinearLayout.setVisibility(View.GONE);
					mOrderStatus.setText("已取消");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//获取照片
		if(tag.equals("requestCarPhoto"))
		{
			try {
				// Pickup photos come from "getList", and each address is showPath followed by the
				// lowercased fileUrl. When the list is empty, one entry holding littleIcon is used
				// instead, so the pager always has at least one page.
				JSONArray jsonArray = obj.getJSONArray("getList");
				if(jsonArray.length()!= 0)
				{
					for(int a = 0;a<jsonArray.length();a++)
					{
						JSONObject jsonObject = jsonArray.getJSONObject(a);
						
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("photo",obj.getString("showPath").toString()+jsonObject.getString("fileUrl").toLowerCase());
						
						data.add(hashMap);
					}
					
					// The indicator is looked up and bound only after the pager has its adapter.
					viewPager.setAdapter(new OrderDetailsViewPagerAdapter(OrderDetailsActivity.this, data));
					mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
					mIndicator.setViewPager(viewPager);
					
				}else
				{
					
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("photo",littleIcon);
					
					data.add(hashMap);
					
					viewPager.setAdapter(new OrderDetailsViewPagerAdapter(OrderDetailsActivity.this, data));
					mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
					mIndicator.setViewPager(viewPager);
				}
				
				// Return photos follow the same steps from "returnList", also falling back to
				// littleIcon when that list is empty.
				JSONArray returnArray = obj.getJSONArray("returnList");
				if(returnArray.length()!= 0)
				{
					for(int a = 0;a<returnArray.length();a++)
					{
						JSONObject jsonObject = returnArray.getJSONObject(a);
						
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("photo",obj.getString("showPath").toString()+jsonObject.getString("fileUrl").toLowerCase());
						
						returnData.add(hashMap);
					}
					
					mReturnCarvViewPager.setAdapter(new OrderDetailsViewPagerAdapter(OrderDetailsActivity.this, returnData));
					mReturnIndicator = (CirclePageIndicator) findViewById(R.id.indicator1);
					mReturnIndicator.setViewPager(mReturnCarvViewPager);
					
				}else
				{
					
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("photo",littleIcon);
					
					returnData.add(hashMap);
					
					mReturnCarvViewPager.setAdapter(new OrderDetailsViewPagerAdapter(OrderDetailsActivity.this, returnData));
					mReturnIndicator = (CirclePageIndicator) findViewById(R.id.indicator1);
					mReturnIndicator.setViewPager(mReturnCarvViewPager);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(tag.equals("requestPackage"))
		{
			try {
				// Only the first package in "list" is shown; an empty list makes get(0) throw
				// JSONException, which leaves the package views unfilled.
				JSONObject jsonObject = (JSONObject) obj.getJSONArray("list").get(0);
				mPagerName.setText(jsonObject.getString("typeName").toString());//套餐名称
				mOneHoursPrice.setText(jsonObject.getString("oneHoursCost")+"元");//一时价格
				// The night window runs from the end of the day period to its start, and both are
				// split on ":" so only hours and minutes remain; for example, "22:00:00" shows as
				// "22:00".
				String[] endtime = jsonObject.getString("endTimeForDay").toString().split(":");
				String[] starttime = jsonObject.getString("startTimeForDay").toString().split(":");
				mNightTime.setText("夜租("+endtime[0]+":"+endtime[1]+"-"+starttime[0]+":"+starttime[1]+")");//夜租时间
				mNightOneHoursPrice.setText(jsonObject.getString("nightCost")+"元");//夜租一时价格
				mOneDayOneHoursPrice.setText(jsonObject.getString("maxCostForDay")+"元");//一日价格
				mNightOneHoursNote.setText(jsonObject.getString("nightDes"));//夜租一时备注
				mOneHoursNote.setText(jsonObject.getString("oneHourDes"));//一时备注
				mOneDayOneHoursNote.setText(jsonObject.getString("dayDes"));//一日备注
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends "0" to a number that ends in a bare point, so "12." becomes "12.0"; "12.5" and an
	 * empty string come back unchanged.
	 */
	public  String checkNumber(String number)
	{
		if(number.endsWith("."))
		{
			number += "0";
		}
		
		return number;
	}
}
