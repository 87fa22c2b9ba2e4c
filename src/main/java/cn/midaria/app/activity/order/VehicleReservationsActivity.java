/*
 * Shows one car's booking screen: it reads the car and store details from the launching intent,
 * binds the views, then posts a photo request and a price-plan request. Each reply comes back
 * through handSuccess and is routed by the string tag passed to post, so a request and its branch
 * must use the same tag. The booking button first checks whether the merchant agreement was read.
 * If it wasn't, the agreement screen opens with request code 101, and result 102 resumes the same
 * confirmation. Confirming posts the order, whose orderId feeds a location upload, and only that
 * upload's success ends the flow.
 */
package cn.midaria.app.activity.order;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.midaria.R;
import cn.midaria.app.activity.lease.VehicleListActivity;
import cn.midaria.app.activity.user.MerchantsDealDialogActivity;
import cn.midaria.app.activity.user.WebViewActivity;
import cn.midaria.app.adapter.VehicleReservationsAdapter;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;
import cn.midaria.framework.widget.IOSAlertDialog;
import cn.midaria.framework.widget.NetDialog;
import cn.midaria.framework.widget.viewpagerindicator.CirclePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleReservationsActivity extends BaseActivity implements
		OnClickListener ,OnCheckedChangeListener{
	private final static String URL_CAR_PHOTO = "https://api.carrental.example/api/carInfo/getCarImagesOrder.htm";// 查询订单图片
	private final static String URL_CAR_PAGER = "https://api.carrental.example/api/price/getPrice.htm";
	// 预约申请
	private final static String URL_USER_ORDER = "https://api.carrental.example/api/UserOrder/addUserOrderInsurance.htm";
	private final static String URL_REQUEST_LOCATION = "https://api.carrental.example/api/collect/collectLocation.htm";
	//用户是否阅读协议
	private final static String CHECK_READ_AGREEMENT = "https://api.carrental.example/api/agreement/findMerchantAgreement.htm";
	
	/**
	 * Starts true and is cleared only when the price-plan reply has an empty list; the
	 * confirmation dialogs read it to decide whether requestUserOrder can be reached at all.
	 */
	private boolean hasPricePlan=true;
	/**
	 * Read from the intent and false when the extra is absent; it only picks the wording of the
	 * confirmation dialog, since both versions lead to requestUserOrder.
	 */
	private boolean hasDevice;

	private  ViewPager       mViewPager; // Viewpager图片轮播
	private Button           mRightNow;  //我要预约
	private  CirclePageIndicator   mIndicator;    // 指示器
	private TextView    mCarNumber;        // 车牌号
	private String carNumber;         // 车牌号
	private String manufacturerName;  // 汽车制造商名称
	private String carTypeName;       // 汽车类型名称
	private String carId;  // 汽车编号
	/**
	 * Sent as both the pickup and the return site of the order.
	 */
	private int  siteId;              // 门店id
	/**
	 * The coordinates default to 0 when the intent lacks them and are sent only with the location
	 * upload.
	 */
	private double lat;
	private double lng;
	/**
	 * Holds the "HH:mm" time the car is kept until outside working hours, computed in the
	 * price-plan branch of handSuccess.
	 */
	String times;
	// 套餐
	private  TextView  mPagerName;            // 套餐名称
	private TextView   mOneHoursPrice;        //每小时费用
	private TextView   mNightOneHoursNote;    //每小时夜间备注
	private TextView   mOneDayOneHoursPrice;  //当日最高消费费用
	private TextView   mOneDayOneHoursNote;   //当日最高消费消费备注
	private TextView   mTime1;                //工作时间预约:系统将为您预留该车
	private TextView   mTime2;                //非工作时间预约:系统将为您预留该车
	private TextView   mTime3;                //用户通过手机自助取还车辆的时间
	private TextView   mAgreement;                //商家协议
	
	private TextView 	 mServiceTv;					 //免责不计服务
	private ToggleButton mSwitchButton;
	private 	TextView mInsuranceValue;
	/** 小图片的链接     ***/
	private String 	mLittleImage;
	
	private String merchantId;
	private String disclaimerUrl;
	/**
	 * "1" or "0", sent with the order; each price-plan reply resets it to "1", and the toggle
	 * changes it only while isInsurance is true.
	 */
	private String insurance;
	private View  newDriver;
	private View oldDriver;
	
	/**
	 * Comes from the price-plan reply; it picks which of newDriver and oldDriver is visible and
	 * gates whether the toggle writes insurance.
	 */
	private boolean isInsurance;
	/**
	 * These three come from the first plan in the price-plan list and stay null when the list is
	 * empty.
	 */
	private String priceTypeId;
	private String priceTypeName;
	private String priceTypeTableName;
	
	/**
	 * One dialog instance is reused; builder() is called before each show to set it up again.
	 */
	private IOSAlertDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_reservations);
		ActivityTaskManager.getInstance().putActivity("VehicleReservationsActivity", this);
	
		
		// initData must run first, because initView writes carNumber into its view and both
		// requests send carId and merchantId.
		initData();
		initView();
		requestCarPhoto();
		requestPackage();
	}
	/**************************************************
	 * @category 初始化相应数据
	 **************************************************/
	public void initData(){
		
		// 相应数据绑定。
		if(getIntent().getExtras() != null){
			Bundle bundle = getIntent().getExtras();
			manufacturerName    =  bundle.getString("manufacturerName");
			carTypeName         =  bundle.getString("carTypeName");
			carNumber           =  bundle.getString("carNumber");
			carId				=  bundle.getString("carId");
			siteId              =  bundle.getInt("siteId");
			lat					=  bundle.getDouble("lat", 0);
			lng					=  bundle.getDouble("lng", 0);
			merchantId          =  bundle.getString("merchantId");
			mLittleImage		=  bundle.getString("mLittleImage");	
			hasDevice			=	bundle.getBoolean("hasDevice");
		}
	}
	
	/**********************************************************
	 * @category  初始化控件
	 **********************************************************/
	public void initView(){
		
		mTime1    =  (TextView)findViewById(R.id.time1);
		mTime2    =  (TextView)findViewById(R.id.time2);
		mTime3    =  (TextView)findViewById(R.id.time3)	;
		mServiceTv = (TextView)findViewById(R.id.avr_service);
		mServiceTv.setOnClickListener(this);
		// setFlags replaces all paint flags with the underline flag alone, so anti-aliasing has to
		// be switched back on afterwards.
		mServiceTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mServiceTv.getPaint().setAntiAlias(true);
		mInsuranceValue=(TextView)findViewById(R.id.avr_insurance_value);
		mSwitchButton=(ToggleButton)findViewById(R.id.avr_switch_button);
		mSwitchButton.setOnCheckedChangeListener(this);
		
		dialog = new IOSAlertDialog(this);
		mRightNow =(Button)findViewById(R.id.right_away_yuyue);
		mRightNow.setOnClickListener(this);
		
		mViewPager = (ViewPager) findViewById(R.id.avr_viewpager);
		
		// 套餐
		mPagerName =  (TextView)findViewById(R.id.textVie1) ;                      //套餐名称
		mOneHoursPrice   =(TextView)findViewById(R.id.textVie5);                   //每小时费用
		mNightOneHoursNote    =  (TextView)findViewById(R.id.textVie16);           //每小时夜间备注
		mOneDayOneHoursPrice  = (TextView)findViewById(R.id.textVie25);            //当日最高消费费用
		mOneDayOneHoursNote   = (TextView)findViewById(R.id.textVie26) ;           //当日最高消费消费备注
		mAgreement  =  (TextView)findViewById(R.id.time4) ;           //商家协议
		mAgreement.setOnClickListener(this);
		mAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mAgreement.getPaint().setAntiAlias(true);
		mCarNumber =(TextView)findViewById(R.id.textViw4);
		// carNumber is already filled by initData at this point.
		mCarNumber.setText(carNumber);
		
		 newDriver = findViewById(R.id.newDriver);
		 oldDriver = findViewById(R.id.oldDriver);
	}
	
	 /**
	  * Photo pages for the pager, each map holding one "photo" URL; entries are only ever
	  * appended.
	  */
	 private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	 private VehicleReservationsAdapter   mAdapter;
	/**
	 * Customer id and token come from SPUtils and fall back to empty strings; the reply is handled
	 * under the "requestPackage" tag.
	 */
	public void requestPackage(){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("customerId", SPUtils.get(this, "userId", "").toString());
		param.put("merchantId", merchantId);
		param.put("carId", carId);
		param.put("user_token", SPUtils.get(this, "userToken", "").toString());
		post(URL_CAR_PAGER, param, null, "requestPackage");
	}
	
	/**
	 * Runs only after an order succeeds, with the orderId from that reply, and sends the
	 * coordinates taken from the intent.
	 */
	public void requestCollectionLocation(String orderId){
		
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("customerId", SPUtils.get(this, "userId", "").toString());
		param.put("functionName", "租车");
		param.put("lat", String.valueOf(lat));
		param.put("lng", String.valueOf(lng));
		param.put("orderId", orderId);
		param.put("functionTable", "order");
		param.put("user_token", SPUtils.get(this, "userToken", "").toString());
		post(URL_REQUEST_LOCATION, param, null, "collectionLocation");
	}
	
	/**
	 * The price-type fields and insurance must already be set by the price-plan reply; the one
	 * siteId fills both site parameters.
	 */
	public void requestUserOrder(){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("customerId", SPUtils.get(this, "userId", "").toString());
		param.put("user_token", SPUtils.get(this, "userToken", "").toString());
		param.put("carId", carId);
		param.put("priceTypeTableName", priceTypeTableName);
		param.put("priceTypeId", priceTypeId);
		param.put("priceTypeName", priceTypeName);
		param.put("manufacturerName", manufacturerName);
		param.put("carTypeName", carTypeName);
		param.put("schemingGetSiteId", String.valueOf(siteId));
		param.put("schemingReturnSiteId", String.valueOf(siteId));
		param.put("carNumber", carNumber);
		param.put("merchantId", merchantId);
		param.put("insurance", insurance);
		post(URL_USER_ORDER, param, null, "userOrder");
	}
	public void requestCarPhoto(){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("customerId", SPUtils.get(this, "userId", "").toString());
		param.put("user_token", SPUtils.get(this, "userToken", "").toString());
		param.put("carId", carId);
		post(URL_CAR_PHOTO, param, null, "requestCarPhoto");
	}
	
	/**************************************************
	 * @category  查询是否阅读协议
	 **************************************************/
	private void requesatMerchantsdeal(){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("customerId", (String) SPUtils.get(this, "userId", ""));
		params.put("merchantId",merchantId);
		post(CHECK_READ_AGREEMENT,params, (String) SPUtils.get(this, "userToken", ""),"requesatMerchantsdeal");
	}
	
	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		// The agreement reply decides the path: "no" opens the agreement screen, and any other
		// isRead value goes straight to the confirmation dialog.
		if(tag.equals("requesatMerchantsdeal")){// 预约
			try{
				String isRead = obj.getString("isRead");
				String contractNO = obj.getString("contractNO");
				if(isRead.equals("no")){
					
					Intent it=new Intent(VehicleReservationsActivity.this,MerchantsDealDialogActivity.class);
					Bundle bd=new Bundle();
					bd.putString("contractNO", contractNO);
					bd.putString("merchantId", merchantId);
					it.putExtras(bd);
					// Code 101 is matched in onActivityResult together with result 102 to resume
					// booking.
					startActivityForResult(it, 101);
				}else{
					
					if(hasPricePlan){
						if(hasDevice){
							// Here the negative button, labelled to confirm, places the order, and
							// the positive one has an empty listener.
							dialog.builder().setTitle("小易温馨提示").setMessage("您预约的是自助车辆,请您到达租赁点后自助取还车").setNegativeButton("确定", new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									requestUserOrder();
								}
							}).setPositiveButton("取消", new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
								}
							}).show();
						}else{
							dialog.builder().setTitle("小易温馨提示").setMessage("您预约的是非自助车辆,请您到达租赁点后于工作人员处办理租车").setNegativeButton("确定", new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									requestUserOrder();
								}
							}).setPositiveButton("取消", new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
								}
							}).show();
						}
						
						
						
					}else{
						// Without a price plan both buttons do nothing, so no order can be placed
						// from this dialog.
						dialog.builder().setTitle("小易温馨提示").setMessage("该车辆没有绑定套餐").setNegativeButton("确定", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
							}
						}).setPositiveButton("取消", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
							}
						}).show();
					}
				}
			
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		if(tag.equals("userOrder")){// 预约
			try{
				// The new orderId is passed straight on, so the booking flow continues only if the
				// reply carries it.
				String orderId = obj.getString("orderId");
				requestCollectionLocation(orderId);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		// Success is reported only here, after the location upload, not when the order itself is
		// accepted.
		if(tag.equals("collectionLocation")){// 上传位置
			T.showShort(this, "预约成功！");
			startActivity(new Intent(this, OrderTabActivity.class));
			this.finish();
			// currentActivity is a static reference, so the vehicle list screen that led here is
			// closed as well.
			VehicleListActivity.currentActivity.finish();
		}
		if(tag.equals("requestCarPhoto")){// 查询图片
			try{
				// Each page URL joins the top-level showPath with the item's fileUrl, e.g.
				// showPath "/img/" and fileUrl "a.jpg" give "/img/a.jpg".
				JSONArray jsonArray = obj.getJSONArray("list");
				if(jsonArray.length() != 0  ){
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						JSONObject jsonObject = jsonArray.getJSONObject(i) ;
						hashMap.put("photo", obj.getString("showPath") + jsonObject.getString("fileUrl"));
						 data.add(hashMap);
					}
					mAdapter = new VehicleReservationsAdapter(this, data,app);
					mViewPager.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					//使viewpager与指示器绑定在一起
					mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
					mIndicator.setViewPager(mViewPager);
					}else{
						// With no photos the pager still gets one page, built from the small image
						// passed in the intent.
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("photo", mLittleImage);
						 data.add(hashMap);
						 mAdapter = new VehicleReservationsAdapter(this, data,app);
						 mViewPager.setAdapter(mAdapter);
						 mAdapter.notifyDataSetChanged();
							//使viewpager与指示器绑定在一起
						 mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
						 mIndicator.setViewPager(mViewPager);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
		}
		if(tag.equals("requestPackage")){// 查询套餐
			try{
				// "map" carries the disclaimer link and insurance settings, and "list" carries the
				// price plans, of which only the first is used.
				JSONObject object = obj.getJSONObject("map");
				disclaimerUrl = object.getString("disclaimerUrl");
				isInsurance=object.getBoolean("isInsurance");
				if(isInsurance){
					newDriver.setVisibility(View.GONE);
					oldDriver.setVisibility(View.VISIBLE);
				}else{
					newDriver.setVisibility(View.VISIBLE);
					oldDriver.setVisibility(View.GONE);
				}
				mInsuranceValue.setText(dropZeroDecimals(object.getString("insuranceValue")) + "元/日");
				// The insurance flag is set to "1" whether or not insurance is offered; only the
				// toggle can turn it to "0".
				insurance="1";
				
				
				JSONArray jsonArray = obj.getJSONArray("list");
				
					// With no plan, the prices show zero and hasPricePlan blocks ordering. priceTypeId,
					// priceTypeName and priceTypeTableName stay null.
					if(jsonArray.length()  == 0){
						hasPricePlan=false;
						mPagerName.setText("业务套餐");
						mOneHoursPrice.setText("0");
						mOneDayOneHoursPrice.setText("0元");
						
						}else{
						// Only the first plan is read; any further entries are ignored.
						JSONObject json = (JSONObject) jsonArray.get(0);
						priceTypeTableName=json.getString("priceTypeTableName");
						priceTypeId=json.getString("id");
						priceTypeName=json.getString("typeName");
						mPagerName.setText(json.getString("typeName").toString());
						mOneHoursPrice.setText(dropZeroDecimals(json.getString("oneHoursCost")));
						
							
							
							String[] endtime=json.getString("endTimeForDay").toString().split(":");
							String[] starttime=json.getString("startTimeForDay").toString().split(":");
							
							// Work times are expected as "HH:mm", so "08:30" splits into
							// ["08","30"], and index 0 is the hour while index 1 is the minute.
							String[] endWorkTime=json.getString("endTimeForWork").toString().split(":");
							String[] startWorkTime=json.getString("startTimeForWork").toString().split(":");
							
							Date date = new Date();
							SimpleDateFormat from=new SimpleDateFormat("HH:mm");
							try {
								// Reserved minutes are added to the start of work and Date rolls
								// the overflow over, so "08:00" plus 30 gives "08:30" and "23:50"
								// plus 30 gives "00:20".
								Date reservedUntil=from.parse(json.getString("startTimeForWork").toString());
								times=from.format(reservedUntil);
								reservedUntil.setMinutes(reservedUntil.getMinutes()+Integer.parseInt(json.getString("reservedMinute").toString()));
						    	times=from.format(reservedUntil);
							
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
							
							
							// The first line is built from the work hours and reservedMinute, e.g.
							// "08:00"-"18:00" with 30 gives a 30-minute hold and pickup no later
							// than 18:00.
							mTime1.setText("1.工作时间("+startWorkTime[0]+":"+startWorkTime[1]+"-"+endWorkTime[0]+":"+endWorkTime[1]+")预约,系统将为您预留该车"+json.getString("reservedMinute")+"分钟，最迟不超过"+endWorkTime[0]+":"+endWorkTime[1]+"取车.");
							mTime2.setText("2.非工作时间预约,系统将为您预留该车至早上"+times+".");
							mTime3.setText("3.用户通过手机自助取还车辆时间为"+startWorkTime[0]+":"+startWorkTime[1]+"-"+endWorkTime[0]+":"+endWorkTime[1]+",其他时间段不能通过手机自助取还车.");
						    // The daily cap and its note are both taken from maxCostForDay.
						    mOneDayOneHoursPrice.setText(dropZeroDecimals(json.getString("maxCostForDay")) + "元");
						    mNightOneHoursNote.setText(dropZeroDecimals(json.getString("nightCost")));
						    mOneDayOneHoursNote.setText(dropZeroDecimals(json.getString("maxCostForDay")));
						
					}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_away_yuyue:// 开始预约
			// Booking never posts the order directly; it always goes through the agreement check
			// first.
			requesatMerchantsdeal();
			break;
		case R.id.time4:
			Intent intent=new Intent(this, WebViewActivity.class);
			intent.putExtra("merchantId", merchantId);
			intent.putExtra("key", "商家协议");
			startActivity(intent);
			break;
		case R.id.avr_service:
			Intent disclaimerIntent=new Intent(this, WebViewActivity.class);
			disclaimerIntent.putExtra("key", "不计免赔服务");
			disclaimerIntent.putExtra("disclaimerUrl", disclaimerUrl);
			startActivity(disclaimerIntent);
			
			break;
		default:
			break;
		}
	}
	
/**
 * Cuts a trailing ".00" at the last ".0", which for such values is always the one of ".00":
 * "12.00" and "10.00" become "12" and "10", while "12.50" and "12.0" are returned unchanged. value
 * must be non-null.
 */
public	String dropZeroDecimals(	String value){
	
	return value.endsWith(".00")?value.substring(0,value.lastIndexOf(".0")):value;
	
		
	}

/**
 * Kept as a field so that its own button listeners can close it.
 */
private NetDialog netDialog;
	
	@Override
	protected void handError2(final JSONObject obj, Object tag, String errorInfo) {
		if(tag.equals("userOrder")){
			netDialog=new NetDialog(this);
			netDialog.isTouchDismiss(false);
			netDialog.addContent(errorInfo);
			// The confirm button, labelled to cancel, only closes the dialog, while the cancel
			// button, labelled to call, dials the hotline.
			netDialog.addConfirmButton("取消");
			netDialog.setConfirmClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					netDialog.close();
				}
			});
			netDialog.addCancelButton("致电");
			netDialog.setCancelClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					netDialog.close();
					Intent intent;
					try {
						// The number comes from the error reply's hotTel; if it is missing the
						// JSONException is caught and nothing is dialled, though the dialog is
						// already closed.
						intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+obj.getString("hotTel")));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
					    startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
			netDialog.show();
		}
		super.handError(tag, errorInfo);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 101 with result 102 continues the booking; any other result leaves the
		// screen without ordering. These dialogs offer just the confirm button.
		if(requestCode==101&&resultCode==102){
			if(hasPricePlan){
				if(hasDevice){
					dialog.builder().setTitle("小易温馨提示").setMessage("您预约的是自助车辆,请您到达租赁点后自助取还车").setNegativeButton("确定", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							requestUserOrder();
						}
					}).show();
				}else{
					dialog.builder().setTitle("小易温馨提示").setMessage("您预约的是非自助车辆,请您到达租赁点后于工作人员处办理租车").setNegativeButton("确定", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							requestUserOrder();
						}
					}).show();
				}
				
				
				
			}else{
				dialog.builder().setTitle("小易温馨提示").setMessage("该车辆没有绑定套餐").setNegativeButton("确定", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				}).show();
			}
			
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The views are set again on every toggle, and insurance changes only while isInsurance is
		// true; otherwise it keeps the value set by the price-plan reply.
		if(isInsurance){
			oldDriver.setVisibility(View.VISIBLE);
			newDriver.setVisibility(View.GONE);
			if(isChecked){
				insurance="1";
			}else{
				insurance="0";
			}
		}else{
			newDriver.setVisibility(View.VISIBLE);
			oldDriver.setVisibility(View.GONE);
			
		}
	}
	
}
