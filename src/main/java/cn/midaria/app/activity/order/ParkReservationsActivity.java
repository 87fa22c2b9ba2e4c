/*
 * Shows a parking space's reservation terms and places the reservation. On creation it reads the
 * space, merchant and location from the launching intent and requests the package. That response
 * fills the image, the deposit and hold-time texts, and a price table. Tapping the reserve button
 * first checks whether the merchant agreement was read: an unread agreement opens a dialog
 * activity and booking waits for result code 102, otherwise the booking is sent at once. A
 * successful booking triggers a location request, whose success opens the order tabs and closes
 * this screen and the park list; every response reaches handSuccess and is routed by the tag
 * string given to post.
 */
package cn.midaria.app.activity.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.lease.ParkListActivity;
import cn.midaria.app.activity.user.MerchantsDealDialogActivity;
import cn.midaria.app.view.InnerScrollView;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;
import cn.midaria.framework.widget.IOSAlertDialog;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车位预约界面
 *
 */
public class ParkReservationsActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Package details endpoint; its response is handled under the "requestPackage" tag.
	 */
	private static String URL_PACKAGE = "https://api2.parkshare.example/api/park/parkInfor.htm";

	/**
	 * Booking endpoint; its response must contain orderId, which feeds the location request.
	 */
	private static String URL_RESERVATIONS = "https://api2.parkshare.example/api/park/bookForLock.htm";

	/**
	 * Agreement check endpoint; its response carries isRead and contractNO.
	 */
	private static final String CHECK_READ_AGREEMENT = "https://api2.parkshare.example/api/agreement/findMerchantAgreement.htm";

	/**
	 * Location endpoint for the new order; success of this call is what ends the reservation flow.
	 */
	private static final String URL_REQUEST_LOCATION = "https://api2.parkshare.example/api/collect/collectLocation.htm";
	
	private TextView mSiteName;

	private TextView mMoenyOfassure;

	private TextView mResercationsTime;

	private ImageView mParkImageView;

	private Button mReservationButton;

	private TableLayout tableLayout;

	/**
	 * Read from intent extras in initData and sent unchanged in requests; null when an extra is
	 * absent.
	 */
	private String spaceId, siteName, merchantId;

	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	private InnerScrollView scrollView;

	private ImageView mOnImageView;

	private ImageView mDownImageView;
	
	/**
	 * Sent with the package and booking requests.
	 */
	private String site_code;
	
	private IOSAlertDialog dialog;
	
	/**
	 * Default to 0.0 when the intent lacks them, and are sent only in the location request.
	 */
	private double lat,lng;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_reservations);
		ActivityTaskManager.getInstance().putActivity("ParkReservationsActivity", this);
		// initView must run first because initData writes into mSiteName, and requestPackage comes
		// last so the response finds the views bound.
		initView();
		initData();
		requestPackage();
	}

	/**
	 * 初始化视图
	 */
	public void initView() {
		mSiteName = (TextView) findViewById(R.id.textViw4);
		mParkImageView = (ImageView) findViewById(R.id.imageView1);
		mReservationButton = (Button) findViewById(R.id.right_away_yuyue);
		mReservationButton.setOnClickListener(this);

		mMoenyOfassure = (TextView) findViewById(R.id.time2);
		mResercationsTime = (TextView) findViewById(R.id.time4);
		tableLayout = (TableLayout) findViewById(R.id.tablayout1);
		scrollView = (InnerScrollView) findViewById(R.id.scrollView1);
		mOnImageView = (ImageView) findViewById(R.id.imageView2);
		mDownImageView = (ImageView) findViewById(R.id.imageView3);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		if (getIntent() != null) {
			spaceId = getIntent().getStringExtra("spaceId");
			siteName = getIntent().getStringExtra("siteName");
			merchantId = getIntent().getStringExtra("merchantId");
			site_code =  getIntent().getStringExtra("site_code");
			lat= getIntent().getDoubleExtra("lat", 0.00);
			lng = getIntent().getDoubleExtra("lng", 0.00);
		}
		mSiteName.setText(siteName);
	}

	/**
	 * 车位预约套餐请求
	 */
	public void requestPackage() {
		HashMap<String, String> param = new HashMap<String, String>();
		// Customer id and token come from shared preferences and default to an empty string; here
		// the token travels inside the parameter map and post gets null as its third argument.
		param.put("customerId", SPUtils.get(this, "userId", "").toString());
		param.put("merchantId", merchantId);
		param.put("site_code", site_code);
		param.put("spaceId", spaceId);
		param.put("user_token", SPUtils.get(this, "userToken", "").toString());
		post(URL_PACKAGE, param, null, "requestPackage");

	}
	public void requestCollectionLocation(String orderId) {
		HashMap<String, String> param = new HashMap<String, String>(
				);
		param.put("customerId", SPUtils.get(this, "userId", "").toString());
		param.put("functionName", "停车");
		param.put("lat", String.valueOf(lat));
		param.put("lng", String.valueOf(lng));
		param.put("orderId", orderId);
		param.put("functionTable", "parking_record");
		param.put("user_token", SPUtils.get(this, "userToken", "").toString());
		// The "collectionLocation" tag selects the final-step branch of handSuccess.
		post(URL_REQUEST_LOCATION, param, null,
				"collectionLocation");
	}

	/**
	 * 车位预约操作
	 */
	public void parkReservations() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("spaceId", spaceId);
		param.put("customerId", SPUtils.get(this, "userId", "").toString());
		param.put("merchantId", merchantId);
		param.put("site_code", site_code);
		// Unlike the package and location calls, the token is passed as post's third argument
		// instead of a parameter.
		post(URL_RESERVATIONS, param, SPUtils.get(this, "userToken", "").toString(), "parkReservations");
	}

	private void requesatMerchantsdeal() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", (String) SPUtils.get(this, "userId", ""));
		params.put("merchantId", merchantId);
		post(CHECK_READ_AGREEMENT, params, (String) SPUtils.get(this, "userToken", ""), "requesatMerchantsdeal");
	}

	/**
	 * 处理各请求成功后的返回结果
	 */
	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		// The branches are separate ifs keyed on the tag given to post, and a tag matching none is
		// ignored. Each JSON branch only prints a JSONException, so a missing key leaves the
		// screen as far as it got.
		if (tag.equals("parkReservations")) {
			try {
				requestCollectionLocation(obj.getString("orderId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (tag.equals("requesatMerchantsdeal")) {
			try {
				String isRead = obj.getString("isRead");
				String contractNO = obj.getString("contractNO");
				// Only the exact value "no" opens the agreement dialog; any other value books
				// directly. Request code 101 is the one onActivityResult checks.
				if (isRead.equals("no")) {
					Intent it = new Intent(this, MerchantsDealDialogActivity.class);
					Bundle bd = new Bundle();
					bd.putString("contractNO", contractNO);
					bd.putString("merchantId", merchantId);
					it.putExtras(bd);
					startActivityForResult(it, 101);

				} else {
					parkReservations();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (tag.equals("collectionLocation")) {
			T.showShort(this, "预约成功！");
			Intent intent = new Intent(this, OrderTabActivity.class);
			intent.putExtra("key", "2");
			startActivity(intent);
			finish();
			// Closes the park list through its static reference so going back does not return to
			// it.
			ParkListActivity.currentActivity.finish();
		}
		if (tag.equals("requestPackage")) {
			try {
				// imgUrl comes from the nested "map" object, while minSure, retainBook and
				// priceList are read from the top level.
				JSONObject jsonObject = obj.getJSONObject("map");
				downImage(jsonObject.getString("imgUrl"), mParkImageView);
				mMoenyOfassure.setText("1.停车需缴纳" + obj.getString("minSure") + "元保证金：");
				mResercationsTime.setText("3.预约该停车位系统将为您自动保留" + obj.getString("retainBook") + "分钟：");

				final JSONArray jsonArray = obj.getJSONArray("priceList");
				// One inflated row per price entry, appended to tableLayout; existing rows are not
				// removed first.
				TableRow[] tableRow = new TableRow[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject price = jsonArray.getJSONObject(i);
					tableRow[i] = (TableRow) LayoutInflater.from(this).inflate(R.layout.item_park_reservations_table,
							null);

					TextView carModel = (TextView) tableRow[i].findViewById(R.id.textView4);
					carModel.setText(price.getString("carModel"));

					TextView hourHalfCost = (TextView) tableRow[i].findViewById(R.id.textView8);
					// Only the exact string "0.00" counts as free; "0" or "0.0" would display as
					// "0元/小时".
					if (price.getString("hourHalfCost").equals("0.00")) {
						hourHalfCost.setText("免费");
					} else {
						hourHalfCost.setText(price.getString("hourHalfCost") + "元/小时");
					}

					TextView hour4Cost = (TextView) tableRow[i].findViewById(R.id.textView9);
					if (price.getString("hour4Cost").equals("0.00")) {
						hour4Cost.setText("免费");
					} else {
						hour4Cost.setText(price.getString("hour4Cost") + "元/小时");
					}

					TextView hourOtherCost = (TextView) tableRow[i].findViewById(R.id.textView10);
					if (price.getString("hourOtherCost").equals("0.00")) {
						hourOtherCost.setText("免费");
					} else {
						hourOtherCost.setText(price.getString("hourOtherCost") + "元/小时");
					}

					TextView hourDayCost = (TextView) tableRow[i].findViewById(R.id.textView17);
					if (price.getString("hourDayCost").equals("0.00")) {
						hourDayCost.setText("免费");
					} else {
						// The daily price gets no per-hour suffix.
						hourDayCost.setText(price.getString("hourDayCost") + "元");
					}

					tableLayout.addView(tableRow[i]);
				}
				// With two or fewer rows both arrows are hidden and no touch listener is attached;
				// with three or more, onTouch updates the arrows while scrolling.
				if(jsonArray.length() <=2){
					mDownImageView.setVisibility(View.GONE);
					mOnImageView.setVisibility(View.GONE);
				}else{
					scrollView.setOnTouchListener(this);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 实现OnClickListener的onClick方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.right_away_yuyue:
			requesatMerchantsdeal();
			break;
		}

	}

	/**
	 * Loads imageUrl with the app's shared loader and options, and a completed load sets the
	 * bitmap on the view.
	 */
	private void downImage(String imageUrl, final ImageView imageView) {
		// A failed or cancelled load ends with the view set to pic_park_reservations.
		app.getImageLoader().displayImage(imageUrl, imageView, app.getDisplayImageOptions(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						imageView.setImageResource(R.drawable.pic_park_reservations);

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						imageView.setImageBitmap(loadedImage);

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						imageView.setImageResource(R.drawable.pic_park_reservations);

					}
				});

	}

	/**
	 * 滑动时根据滚动位置显示上/下提示箭头
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Both arrows are hidden first, so while the view is between top and bottom neither
			// shows.
			mDownImageView.setVisibility(View.GONE);
			mOnImageView.setVisibility(View.GONE);
			final int scrollY = v.getScrollY();
			final int height = v.getHeight();
			// The measured height of the scroll view's first child is the full content height.
			final int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
			if (scrollY == 0) {
				mDownImageView.setVisibility(View.VISIBLE);
				mOnImageView.setVisibility(View.GONE);
			}
			// The bottom is reached when the visible window ends exactly at the content end:
			// height 300, content 500 and scrollY 200 give 500, so only the up arrow shows.
			if (scrollY + height == scrollViewMeasuredHeight) {
				mDownImageView.setVisibility(View.GONE);
				mOnImageView.setVisibility(View.VISIBLE);
			}
			break;
		}
		// Returning false leaves the touch unconsumed, so the scroll view still scrolls.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 102 from the agreement dialog books the space; any other result leaves the
		// screen waiting for another tap.
		if (requestCode == 101) {
			if (resultCode == 102) {
				parkReservations();
			}
		}
	}
}
