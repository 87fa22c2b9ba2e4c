/*
 * Reserves a port on a charging stake: it loads the stake's prices and port list, lets the user
 * pick a port, checks the merchant agreement, then creates the charge order and reports the user's
 * location. The flow is `onCreate`, then a port request tagged "port" that fills the views and
 * builds one radio button per port. The reserve button then asks whether the agreement was read;
 * if not, the agreement screen runs with request code 101, and on result 102 the flow continues.
 * Next comes the charge request, then the location report, whose reply opens the order tabs and
 * closes this screen and the stake list. `merchantId` comes from the port reply, and `chargePara`
 * and `hasPortSelected` come from the radio selection.
 */
package cn.midaria.app.activity.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.lease.ElectricPileListActivity;
import cn.midaria.app.activity.user.MerchantsDealDialogActivity;
import cn.midaria.app.activity.user.WebViewActivity;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充电预约
 */
public class ElectricPileReservationsActivity extends BaseActivity implements OnClickListener,
		OnCheckedChangeListener
{

	private final static String URL_MITESITE = "https://api2.carshare.example/api/charge/orderForStakeList.htm";

	private final static String URL_RESERVATIONS = "https://api2.carshare.example/api/charge/newChargeOrderService.htm";

	private final static String URL_REQUEST_LOCATION = "https://api2.carshare.example/api/collect/collectLocation.htm";

	private final static String CHECK_READ_AGREEMENT = "https://api2.carshare.example"
			+ "/api/agreement/findMerchantAgreement.htm";

	private TextView mTitle;

	private ImageView mElectricPileImg;

	private TextView mElectricity;

	private TextView mServiceFee;

	private Button mReservationsButton;

	private RadioGroup portRadioGroup;

	/**
	 * One map per port in server order; its index matches the index of the port's radio button
	 * inside `portRadioGroup`.
	 */
	private ArrayList<HashMap<String, Object>> chargePortListData = new ArrayList<HashMap<String, Object>>();

	private RadioButton radio;

	private TextView mChargingMargin;

	private TextView mReserved;

	private TextView mAgreement;

	private String factoryNo;

	private String deviceNo;

	/**
	 * Holds the selected port's "name", sent as `chargePara` when the charge order is created; it
	 * stays null until a port is checked.
	 */
	private String chargePara;

	private String chargeId;

	/**
	 * Filled from the "port" reply and sent with the agreement check, the agreement page and the
	 * charge request.
	 */
	private String merchantId;

	/**
	 * Becomes true on the first radio check; nothing in this class sets it back to false.
	 */
	private boolean hasPortSelected = false;
	
	/**
	 * Read from the intent with a default of 0 and sent with the location report after the order
	 * is created.
	 */
	private double lat;
	
	private double lng;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electricpile_reservations);
		ActivityTaskManager.getInstance().putActivity("ElectricPileReservationsActivity", this);
		// `initData` runs first, because `initView` shows `deviceNo` as the title and
		// `requestChargePortList` needs `factoryNo`.
		initData();
		initView();
		requestChargePortList();
	}

	public void initData()
	{
		if (getIntent() != null)
		{
			factoryNo = getIntent().getStringExtra("factoryNo");
			deviceNo = getIntent().getStringExtra("deviceNo");
			chargeId = getIntent().getStringExtra("chargeId");
			lat = getIntent().getDoubleExtra("lat", 0);
			lng = getIntent().getDoubleExtra("lng", 0);
		}
	}

	public void initView()
	{
		mTitle = (TextView) findViewById(R.id.textViw4);
		mTitle.setText(deviceNo);
		mElectricPileImg = (ImageView) findViewById(R.id.imageView1);
		mElectricity = (TextView) findViewById(R.id.textVie6);
		mServiceFee = (TextView) findViewById(R.id.textVie16);
		mReservationsButton = (Button) findViewById(R.id.button1);
		mReservationsButton.setOnClickListener(this);
		portRadioGroup = (RadioGroup) findViewById(R.id.horizontalView1);
		portRadioGroup.setOnCheckedChangeListener(this);
		mChargingMargin = (TextView) findViewById(R.id.time3);
		mReserved = (TextView) findViewById(R.id.textView1);
		mAgreement = (TextView) findViewById(R.id.textView2);
		mAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mAgreement.getPaint().setAntiAlias(true);
		mAgreement.setOnClickListener(this);
	}

	@Override
	protected void handSuccess(JSONObject obj, Object tag)
	{
		super.handSuccess(obj, tag);
		closeDialog();
		if (tag.equals("port"))
		{
			// The port buttons are built before "stakeInfo" is parsed, so a missing stake key
			// still leaves the ports selectable.
			updateChargePortList(obj);
			try
			{
				JSONObject jsonObject = obj.getJSONObject("stakeInfo");
				downImage(jsonObject.getString("imgUrl").toString(), mElectricPileImg);
				mServiceFee.setText(jsonObject.getString("serverPrice").toString());
				mElectricity.setText(jsonObject.getString("price").toString());
				merchantId = jsonObject.getString("merchantId");
				// "chargeMoney" is read from the top-level reply, while the other stake values
				// come from the nested "stakeInfo" object.
				mChargingMargin.setText("2.其他用户需缴纳" + obj.getString("chargeMoney") + "元保证金，充电费用详见计费说明;");
				mReserved.setText("3.预约预留" + jsonObject.getString("reservedMinute") + "分钟;");

			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		if (tag.equals("collectionLocation"))
		{
			T.showShort(this, "预约成功！");
			Intent intent = new Intent(this, OrderTabActivity.class);
			intent.putExtra("key", "1");
			startActivity(intent);
			finish();
			// The stake list screen is closed through its static `currentActivity` reference, so
			// going back does not return to it.
			ElectricPileListActivity.currentActivity.finish();
		}
		if (tag.equals("charge"))
		{
			try {
				// The order id from the charge reply is needed by the location report, which is
				// why the two requests run one after the other.
				requestCollectionLocation(obj.getString("orderId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (tag.equals("requesatMerchantsdeal"))
		{
			try {
				String isRead = obj.getString("isRead");
				String contractNO = obj.getString("contractNO");
				// Only the exact value "no" opens the agreement screen; any other value goes
				// straight to the port check and the charge request.
				if(isRead.equals("no"))
				{
					Intent it = new Intent(this, MerchantsDealDialogActivity.class);
					Bundle bd = new Bundle();
					bd.putString("contractNO", contractNO);
					bd.putString("merchantId", merchantId);
					it.putExtras(bd);
					// Request code 101 is matched in `onActivityResult`, which resumes the flow
					// when the agreement screen returns 102.
					this.startActivityForResult(it, 101);
				}
				else
				{
					if (!hasPortSelected) {
						T.showShort(this, "请先选择合适的充电口");
					} else {
						requestCharge();
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void requestCollectionLocation(String orderId)
	{
		HashMap<String, String>param =new HashMap<String, String>();
		param.put("customerId", SPUtils.get(this, "userId","").toString());
		param.put("functionName","充电");
		param.put("lat", String.valueOf(lat));
		param.put("lng", String.valueOf(lng));
		param.put("orderId", orderId);
		param.put("functionTable", "stake_rechargecost");
		param.put("user_token", SPUtils.get(this, "userToken","").toString());
		// Unlike the other requests, this one passes the token as a "user_token" parameter and
		// null for the token argument.
		post(URL_REQUEST_LOCATION,param, null, "collectionLocation");
	}

	private void requestChargePortList()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", (String) SPUtils.get(this, "userId", ""));
		params.put("factoryNo", factoryNo);
		// The loading dialog is closed in `handSuccess` by `closeDialog`.
		showLoadingDialog();
		post(URL_MITESITE, params, (String) SPUtils.get(this, "userToken", ""), "port");
	}

	private void requestCharge()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", (String) SPUtils.get(this, "userId", ""));
		params.put("factoryNo", factoryNo);
		params.put("deviceNo", deviceNo);
		params.put("site_code", chargeId);
		params.put("merchantId", merchantId);
		params.put("chargePara", chargePara);
		showLoadingDialog();
		post(URL_RESERVATIONS, params, (String) SPUtils.get(this, "userToken", ""), "charge");
	}
	
	private void requesatMerchantsdeal()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", (String) SPUtils.get(this, "userId", ""));
		params.put("merchantId", merchantId);
		post(CHECK_READ_AGREEMENT, params, (String) SPUtils.get(this, "userToken", ""), "requesatMerchantsdeal");
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.textView2:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("key", "商家协议");
			intent.putExtra("merchantId", merchantId);
			startActivity(intent);
			break;
		case R.id.button1:
			requesatMerchantsdeal();
			break;
		default:
			break;
		}
	}

	private void updateChargePortList(JSONObject json)
	{
		// The data list is rebuilt from scratch for each reply, so positions always follow the
		// latest "portList".
		chargePortListData.clear();
		try
		{
			JSONArray array = json.getJSONArray("portList");
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject jsonObject = array.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", jsonObject.getString("id"));
				map.put("currents", jsonObject.getString("currents"));
				map.put("name", jsonObject.getString("name"));
				map.put("memo", jsonObject.getString("memo"));
				map.put("status", jsonObject.getString("status"));
				map.put("portorder", jsonObject.getString("portorder"));
				map.put("pos", jsonObject.getString("pos"));
				map.put("grooveNo", jsonObject.getString("grooveNo"));
				map.put("isSelected", false);
				chargePortListData.add(map);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		// One of four layouts is chosen from two flags: whether the status equals "空闲", and
		// whether the memo equals "三插". For example, status "空闲" with memo "三插" uses
		// `item_radio_two`, and any other status with any other memo uses `item_radio_four`.
		for (int i = 0; i < chargePortListData.size(); i++)
		{
			if (chargePortListData.get(i).get("status").toString().equals("空闲"))
			{
				if (chargePortListData.get(i).get("memo").toString().equals("三插"))
				{
					radio = (RadioButton) LayoutInflater.from(this).inflate(R.layout.item_radio_two, null);
				} else
				{
					radio = (RadioButton) LayoutInflater.from(this).inflate(R.layout.item_radio_one, null);
				}

			} else
			{
				if (chargePortListData.get(i).get("memo").toString().equals("三插"))
				{
					radio = (RadioButton) LayoutInflater.from(this).inflate(R.layout.item_radio_three, null);
				} else
				{
					radio = (RadioButton) LayoutInflater.from(this).inflate(R.layout.item_radio_four, null);
				}
			}
			// The label is the port name and its current joined by a space; name "A" with currents
			// "16A" shows "A 16A".
			radio.setText(chargePortListData.get(i).get("name").toString() + " "
					+ chargePortListData.get(i).get("currents").toString());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// `setMargins` takes pixels, so the 20-pixel gap between buttons looks narrower on
			// denser screens.
			layoutParams.setMargins(20, 0, 0, 0);
			radio.setLayoutParams(layoutParams);
			// The buttons are added in list order, so child index i matches `chargePortListData`
			// index i, which `onCheckedChanged` relies on.
			portRadioGroup.addView(radio);
		}

	}

	private void downImage(String url, final ImageView mImage)
	{
		app.getImageLoader().displayImage(url, mImage, app.getDisplayImageOptions(),
				new ImageLoadingListener()
				{
					@Override
					public void onLoadingStarted(String imageUri, View view)
					{

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
						// A failed download falls back to the bundled `ic_midaria` drawable
						// instead of leaving the image empty.
						mElectricPileImg.setImageResource(R.drawable.ic_midaria);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view)
					{

					}
				});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		hasPortSelected = true;
		// The checked id is turned into a child position, and that position reads the same index
		// in `chargePortListData`.
		int pos = group.indexOfChild(group.findViewById(checkedId));
		chargePara = chargePortListData.get(pos).get("name").toString();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 101 returning 102 continues; any other result leaves the screen waiting for
		// another button press.
		if (requestCode == 101 && resultCode == 102)
		{
			// The same port check as the already-read path in `handSuccess`, so both routes
			// require a selected port before `requestCharge`.
			if (!hasPortSelected) {
				T.showShort(this, "请先选择合适的充电口");
			} else {
				requestCharge();
			}
		}
	}

}
