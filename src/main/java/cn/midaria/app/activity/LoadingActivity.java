/*
 * Runs the startup checks before the main screen opens. onCreate posts a version check. If the
 * server's version matches the installed one, or the check fails, initData decides whether to
 * restore a saved login. A saved login is checked by fetching the server's token for the stored
 * user id. A matching token sends device details, opens MainActivity and closes this screen; a
 * missing login, a token mismatch or the re-login error opens LoginActivity instead. Replies come
 * back through handSuccess and handError, routed by the tag given to post.
 */
package cn.midaria.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.midaria.R;
import cn.midaria.app.activity.user.LoginActivity;
import cn.midaria.app.activity.user.UpdateDialogActivity;
import cn.midaria.framework.SApplication;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.AppInfoUtils;
import cn.midaria.framework.util.L;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.ScreenUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {

	private Intent it;
	/**
	 * Set to the running instance in onCreate.
	 */
	public static LoadingActivity currentActivity;
	private TelephonyManager tm;
	private static final String CHECK_VERSION="https://api.carrental.example/api/version/checkVersion.htm";
	/**
	 * Cleared when an update dialog is started, which stops showDownAppDoalog from going on to
	 * initData.
	 */
	private boolean isUpdate=true;
	private static final String REQUSEST_COLLECTION_LOCATION="https://api.carrental.example/api/collect/collectInfo.htm";
	private String mOsType;
	private String mPhoneUuid;
	private String mOsVersion;
	private String mDeviceBrand;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		currentActivity=this;
		tm=(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Nothing else happens until the version check replies; the rest of the startup runs from
		// the callbacks.
		requestCheckVersion();
	}

	/**
	 * 数据初始化
	 */

	private void initData() {
		L.d("isLoginn", String.valueOf(SPUtils.get(this, "isLogin",false)));
		// Without a saved login flag, the user goes straight to the login screen.
		if ((Boolean) SPUtils.get(this, "isLogin",false)) {
			SApplication.getInstance().setGlobalData("userId",(String) SPUtils.get(this,"userId","")); 
			SApplication.getInstance().setGlobalData("userPWD",(String) SPUtils.get(this,"userPWD","")); 
			SApplication.getInstance().setGlobalData("userToken",(String) SPUtils.get(this,"userToken",""));
			SApplication.getInstance().setGlobalData("userName",(String) SPUtils.get(this,"userName",""));
			SApplication.getInstance().setGlobalData("realName",(String) SPUtils.get(this,"realName",""));
			SApplication.getInstance().setGlobalData("userSex",(String) SPUtils.get(this,"userSex",""));
			SApplication.getInstance().setGlobalData("applyType",(String) SPUtils.get( this,"applyType",""));	
			// The stored values are copied into global data first, because processUserToken
			// compares the server token with the global "userToken".
			requestUserToken(SApplication.getInstance().getGlobalData("userId").toString());
		}else {
			it = new Intent(this,LoginActivity.class);
			it.putExtra("from", "loading");
			startActivity(it);			
		}
	}

	/**
	 * 请求网络数据回调：
	 * 
	 * @param obj
	 * @param tag
	 */
	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		if (tag.equals("userToken")) {			
			processUserToken(obj);
		}
		if (tag.equals("checkUpdate")) {
			showDownAppDoalog(obj);
		}
	}
	@Override
	protected void handError(Object tag, String errorInfo) {
		// On the re-login error the stored token and applyType are removed before login opens, so
		// the next start cannot reuse them.
		if (errorInfo.equals("请重新登录!")) {
			it = new Intent(this,LoginActivity.class);
			it.putExtra("from", "loading");
			SPUtils.remove(this, "userToken");
			SPUtils.remove(this, "applyType");			
			startActivity(it);
		}	
		// 检查版本失败时照常进入；确认登录失败时去登录
		if (tag.equals("checkUpdate")) {
			initData();
		} else if (tag.equals("userToken") && !errorInfo.equals("请重新登录!")) {
			it = new Intent(this,LoginActivity.class);
			it.putExtra("from", "loading");
			startActivity(it);
		}
		if (tag.equals("collectionInfo")) {}
		
	}
	/**
	 * 通过ID请求userToken
	 */
	private void requestUserToken(String userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", userId);
		// No token is passed, since this request is what checks the token.
		post("https://api.carrental.example/api/user/findUserToken.htm", params, null,"userToken");
	}
	
	
	private void requestCollectionLocation(String osType,String phoneUuid,String osVersion,String deviceBrand){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", SPUtils.get( this,"userId","").toString());
		// Empty values, or a null device id, are sent as a fixed placeholder text instead.
		if (osType.equals("")) {
			mOsType="未获取到";
		}else {
			mOsType=osType;
		}
		if (phoneUuid == null || phoneUuid.equals("")) {
			mPhoneUuid="未获取到";
		}else {
			mPhoneUuid=phoneUuid;
		}
		if (osVersion.equals("")) {
			mOsVersion="未获取到";
		}else {
			mOsVersion=osVersion;
		}
		if (deviceBrand.equals("")) {
			mDeviceBrand="未获取到";
		}else {
			mDeviceBrand=deviceBrand;
		}
		params.put("osType",mOsType);
		params.put("phoneUuid",mPhoneUuid);
		params.put("osVersion",mOsVersion);
		// Sent as height*width, e.g. "1920*1080".
		params.put("dpi", ScreenUtils.getScreenHeight(this) + "*" + ScreenUtils.getScreenWidth(this));
		params.put("deviceBrand",mDeviceBrand);
		post(REQUSEST_COLLECTION_LOCATION, params, null,"collectionInfo");
	}
	
	
	private void requestCheckVersion(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", AppInfoUtils.getVersionName(this));
		post(CHECK_VERSION, params, null,"checkUpdate");
	}

	/**
	 * 处理请求的userToken 与服务器返回的是否一样 若不一样启动重新登录
	 * 
	 * @param json
	 */

	private void processUserToken(JSONObject json) {
		try {
			String userToken = json.getString("userToken");
			// applyType is saved from "status" before the comparison, so both branches start with
			// the server's value.
			SPUtils.put( this,"applyType",json.getString("status").toString());
			if (userToken != null&& userToken.equals(SApplication.getInstance().getGlobalData("userToken").toString())) {
				String phoneUuid = null;
				try {
					phoneUuid = tm.getDeviceId();
				} catch (SecurityException e) {
					// 未获准读取手机状态时取不到设备号
				}
				// phoneUuid is still null when reading the device id throws SecurityException;
				// requestCollectionLocation replaces null with the placeholder.
				requestCollectionLocation("android", phoneUuid,Build.VERSION.RELEASE,Build.MODEL);
				it = new Intent(this,MainActivity.class);
				it.putExtra("from", "loading");
				startActivity(it);
				SApplication.getInstance().setGlobalData("applyType", (String) SPUtils.get(this, "applyType", ""));
				// Only this branch closes the screen; the mismatch branch opens login and leaves
				// this activity underneath it.
				finish();
			} else {
				it = new Intent(this,LoginActivity.class);
				it.putExtra("from", "loading");
				// Removing the key makes the global applyType fall back to the "" default.
				SPUtils.remove(this, "applyType");
				SApplication.getInstance().setGlobalData("applyType", (String) SPUtils.get(this, "applyType", ""));
				startActivity(it);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示下载对话框
	 */
	private void showDownAppDoalog(JSONObject json) {
		try {
			JSONObject obj=json.getJSONObject("map");
			String isFocused=obj.getString("isFocused");
			L.v("banben", String.valueOf(isFocused));
			String downAddress=obj.getString("downAddress");
			String version=obj.getString("version");
			String content=obj.getString("updateDesc");
			L.v("banben1111", version);
			// Any difference in the strings counts, e.g. installed "1.2.0" against server "1.2.1"
			// opens the dialog. A reply that fails to parse leaves isUpdate true, so startup goes
			// on.
			if (!version.equals(AppInfoUtils.getVersionName(this))) {
				isUpdate=false;
				Intent it=new Intent(this,UpdateDialogActivity.class);
				it.putExtra("isFocused", isFocused);
				it.putExtra("downAddress", downAddress);
				it.putExtra("version", version);
				it.putExtra("content", content);
				startActivity(it);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if (isUpdate) {
			initData();
		}
		
		
	}
	
}
