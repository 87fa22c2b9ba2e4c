/*
 * Shows an update prompt built from intent extras (version, download address and a
 * semicolon-separated change list). It decides what confirm, cancel and back do from the isFocused
 * flag and the integer extra "MainActivity". Confirm always passes the download address to
 * AppUpdateService and closes this screen; some branches also finish the static current instance
 * of MainActivity or LoadingActivity. In one cancel branch, initData copies saved login fields
 * into SApplication global data and asks the server for the user token. handSuccess then routes
 * that reply to processUserToken, which opens MainActivity (after posting device info) or
 * LoginActivity.
 */
package cn.midaria.app.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.LoadingActivity;
import cn.midaria.app.activity.MainActivity;
import cn.midaria.framework.SApplication;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.service.AppUpdateService;
import cn.midaria.framework.util.L;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.ScreenUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新弹窗
 */
public class UpdateDialogActivity extends BaseActivity implements View.OnClickListener {
	private Button mUpdate;
	private Button mCancle;
	private TextView mUpdateVersion;
	private LinearLayout mUpdateContent;
	private String isFocused;
	private String downAddress;
	private String version;
	private String content;
	private int fromMainActivity;
	private TextView tv;
	/**
	 * Set in onCreate to the newest instance; initView uses it as the context for inflating the
	 * change-list rows.
	 */
	public static UpdateDialogActivity currentActivity = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_dialog_box);
		currentActivity = this;
		// Fetched here because processUserToken later reads the device id through it.
		tm=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Intent it = getIntent();
		isFocused = it.getStringExtra("isFocused");
		downAddress = it.getStringExtra("downAddress");
		version = it.getStringExtra("version");
		content = it.getStringExtra("content");
		// Defaults to 5 when the extra is absent. Only the value 10 is ever tested below, so every
		// other value, including a missing extra, takes the other branch.
		fromMainActivity=it.getIntExtra("MainActivity",5);
		initView();
		initListener();
	}

	private void initView() {
		mUpdate = (Button) findViewById(R.id.update_sure);
		mUpdateVersion = (TextView) findViewById(R.id.dialog_version);
		mUpdateContent = (LinearLayout) findViewById(R.id.dialog_content);
		mCancle = (Button) findViewById(R.id.update_cancle);
		mUpdateVersion.setText("易开" + version + "版本更新");
		L.d("dsads", content);
		// With the value 10 the second button always reads cancel. Otherwise isFocused must be
		// supplied, since it is dereferenced, and "1" turns the button into an exit button.
		if (fromMainActivity==10){
			mCancle.setText("取消");
		}else{
		if (isFocused.equals("1")) {
			mCancle.setText("退出");
		} else {
			mCancle.setText("取消");
		}
		}
		// The content extra must be non-null. Each semicolon-separated piece becomes its own row,
		// and Java's split drops trailing empty pieces, so "a;b;" yields two rows and text with no
		// ';' yields one.
		String[] contentLines = content.split("[;]");
		for (int i = 0; i < contentLines.length; i++) {
			L.d("str1", contentLines[i]);
			// Inflated with no parent, so the item layout's own root layout params are not applied
			// when it is added to the container.
			tv = (TextView) LayoutInflater.from(currentActivity).inflate(R.layout.item_dialog_content, null);
			tv.setText(contentLines[i]);
			mUpdateContent.addView(tv);
		}
	}

	private void initListener() {
		mUpdate.setOnClickListener(this);
		mCancle.setOnClickListener(this);
	}

	private TelephonyManager tm;
	private static final String REQUSEST_COLLECTION_LOCATION = "https://api.carrental.example/api/collect/collectInfo.htm";
	private String mDeviceBrand;
	private String mOsVersion;
	private String mPhoneUuid;
	private String mOsType;

	/**
	 * Reached only from the cancel branch. This screen stays open whichever way the stored isLogin
	 * flag goes.
	 */
	private void initData() {
		L.d("isLoginn", String.valueOf(SPUtils.get(this, "isLogin", false)));
		// When logged in, seven saved strings are copied into global data before the token
		// request, so other screens can read them while the reply is pending.
		if ((Boolean) SPUtils.get(this, "isLogin", false)) {
			// 存储一下用户ID和密码
			SApplication.getInstance().setGlobalData("userId",
					(String) SPUtils.get(this, "userId", ""));
			SApplication.getInstance().setGlobalData("userPWD",
					(String) SPUtils.get(this, "userPWD", ""));
			SApplication.getInstance().setGlobalData("userToken", (String) SPUtils.get(this, "userToken", ""));
			SApplication.getInstance().setGlobalData("userName",
					(String) SPUtils.get(this, "userName", ""));
			SApplication.getInstance().setGlobalData("realName",
					(String) SPUtils.get(this, "realName", ""));
			SApplication.getInstance().setGlobalData("userSex",
					(String) SPUtils.get(this, "userSex", ""));
			SApplication.getInstance().setGlobalData("applyType",
					(String) SPUtils.get(this, "applyType", ""));// 审核状态

			requestUserToken((String) SPUtils.get(this, "userId", ""));
		} else {
			// 没有登陆跳转到登陆页面
			Intent intent = new Intent(UpdateDialogActivity.this, LoginActivity.class);
			intent.putExtra("from", "dialog");
			startActivity(intent);
		}
	}

	
	/**
	 * Passes a null token argument and the tag "userToken", which handSuccess uses to route the
	 * reply to processUserToken.
	 */
	private void requestUserToken(String customerId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", customerId);
		post("https://api.carrental.example/api/user/findUserToken.htm", params, null, "userToken");
	}

	//传递用户的一些信息
	private void requestCollectionLocation(String mOsType, String mPhoneUuid, String mOsVersion, String mDeviceBrand) {
		// Only phoneUuid is checked for null; the other three arguments must be non-null. Each
		// empty value is replaced by a placeholder text, stored in the matching field and then
		// sent.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", SPUtils.get(UpdateDialogActivity.this, "userId", "").toString());
	
		if(mOsType.equals("")){
			this.mOsType = "未获取到";
		}else{
			this.mOsType = mOsType;
		}
		// 没有电话模块的设备取不到设备号，返回 null
		if(mPhoneUuid == null || mPhoneUuid.equals("")){
			this.mPhoneUuid = "未获取到";
		}else{
			this.mPhoneUuid = mPhoneUuid;
		}
		if(mOsVersion.equals("")){
			this.mOsVersion = "未获取到";
		}else{
			this.mOsVersion = mOsVersion;
		}
		if(mDeviceBrand.equals("")){
			this.mDeviceBrand = "未获取到";
		}else{
			this.mDeviceBrand = mDeviceBrand;
		}
		params.put("osType", this.mOsType);
		params.put("phoneUuid", this.mPhoneUuid);
		// Height comes first, so a 1080x1920 portrait screen is sent as "1920*1080".
		params.put("dpi", ScreenUtils.getScreenHeight(this) + "*" + ScreenUtils.getScreenWidth(this));
		params.put("osVersion", this.mOsVersion);
		params.put("deviceBrand", this.mDeviceBrand);
		
		// The "collectionInfo" reply is ignored, because handSuccess reacts only to the
		// "userToken" tag.
		post(REQUSEST_COLLECTION_LOCATION, params, null, "collectionInfo");
	}
	
	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		// Tag must be non-null. Any tag other than "userToken" is dropped.
		if (tag.equals("userToken")) {
			processUserToken(obj);
		}
	}

	private void processUserToken(JSONObject json) {
		try {
			// A missing key throws JSONException, which is only printed, so no screen is opened in
			// that case.
			String userToken = json.getString("userToken");
			// The status is saved as applyType before the comparison, so both branches below start
			// from the fresh value.
			SPUtils.put(this, "applyType", json.getString("status")); 
			// The session counts as valid only when the server token equals the one stored
			// locally; any mismatch sends the user to login.
			if (userToken != null && userToken.equals(SPUtils.get(UpdateDialogActivity.this, "userToken", ""))) {
				String phoneUuid = null;
				try {
					// Without permission to read phone state, the id stays null, and
					// requestCollectionLocation replaces it with a placeholder.
					phoneUuid = tm.getDeviceId();
				} catch (SecurityException e) {
					// 未获准读取手机状态时取不到设备号
				}
				requestCollectionLocation("android",phoneUuid,Build.VERSION.RELEASE,Build.MODEL);
				Intent it = new Intent(UpdateDialogActivity.this, MainActivity.class);
				it.putExtra("UpdateDialogActivity", 101);
				startActivity(it);
				SApplication.getInstance().setGlobalData("applyType", (String) SPUtils.get(this, "applyType", ""));// 审核状态	
			} else {
				// 跳转登录界面
				Intent intent = new Intent(UpdateDialogActivity.this, LoginActivity.class);
				intent.putExtra("from", "dialog");
				// Removing the key and reading it back with an empty default leaves the global
				// applyType as an empty string.
				SPUtils.remove(UpdateDialogActivity.this, "applyType");
				SApplication.getInstance().setGlobalData("applyType", (String) SPUtils.get(this, "applyType", ""));// 审核状态	
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_sure:
			// With the value 10, isFocused "1" additionally finishes MainActivity.currentActivity,
			// which must be non-null at that point.
			if (fromMainActivity==10){
				if (isFocused.equals("1")) {
					downApp(downAddress);
					finish();
					MainActivity.currentActivity.finish();
				} else {
					downApp(downAddress);
					finish();
				}
			}else{
			downApp(downAddress);
			finish();
			// In this branch LoadingActivity.currentActivity must be non-null, or finishing it
			// throws.
			LoadingActivity.currentActivity.finish();
			}
			break;
		case R.id.update_cancle:
			// With the value 10, cancel just closes. Otherwise isFocused "1" closes this screen
			// and the loading screen, and any other value continues the login check in initData.
			if (fromMainActivity==10){
				finish();
			}else{
			if (isFocused.equals("1")) {
				finish();
				LoadingActivity.currentActivity.finish();
			} else {
				initData();
			}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 下载更新
	 */
	private final void downApp(String downAddress) {
		// Only the address is supplied by the caller; the title id and app name extras are fixed
		// constants read by AppUpdateService.
		Intent updateIntent = new Intent(this, AppUpdateService.class);
		updateIntent.putExtra("titleId", "midaria");
		updateIntent.putExtra("appname", "易开租车");
		updateIntent.putExtra("downurl", downAddress);
		startService(updateIntent);
	}

	// 捕获back键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, not key repeats. With the value 10 it closes the
		// screen. Otherwise it returns false without calling super, which skips the base class
		// handling of back.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			if (fromMainActivity==10){
				finish();
				return true;
			}else{
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
