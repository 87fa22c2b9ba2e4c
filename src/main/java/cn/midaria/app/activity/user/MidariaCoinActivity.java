/*
 * Shows the user's coin balance and links to the recharge and recharge-record screens. The balance
 * first comes from the "balance" intent extra, and each onResume fetches it again from the server,
 * with handSuccess overwriting the text. onResume also shows a one-time gift notice when the
 * stored "MidariaCoinGivie" value is not "0", then sets it back to "0".
 */
package cn.midaria.app.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.widget.IOSAlertDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小易币Activity
 *
 */
public class MidariaCoinActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Tapping this row opens the recharge record list.
	 */
	private RelativeLayout mRecordLayout;
	/** 小易币余额的显示 */
	private TextView mMidariaCoin;
	/** “充值”按钮*/
	private Button mRecharge;
	/** 获取小易币余额接口*/
	private static String URL_MIDARIA = "https://api.carshare.example/api/Account/queryPtBalance.htm";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_midaria_coin);
		ActivityTaskManager.getInstance().putActivity("MidariaCoinActivity", this);
		//初始化视图
		initView();
		initData();
	}
	
	/* 初始化(单键事件监听) */
	public void initView(){
		mRecordLayout =(RelativeLayout)findViewById(R.id.relativeLayout2);
		mRecordLayout.setOnClickListener(this);
		//余额显示
		mMidariaCoin = (TextView) findViewById(R.id.textView2);
		mRecharge = (Button) findViewById(R.id.button1);
		mRecharge.setOnClickListener(this);
	}
	
	/* 初始化数据 */
	public void  initData(){
		// With no extra, the balance stays as the layout sets it until the server reply arrives.
		if(getIntent().getStringExtra("balance")!=null){
			mMidariaCoin.setText("￥"+check(getIntent().getStringExtra("balance")));
		}

	}
	
	/*单键事件监听*/
	@Override
	public void onClick(View v) {
		//充值
		if(v.getId()==mRecharge.getId()){
			Intent mIntent = new Intent(MidariaCoinActivity.this,MidariaCoinRechargeActivity.class);
			startActivity(mIntent);
		}
		//充值记录
		if(v.getId()==mRecordLayout.getId()){
			Intent mIntent = new Intent(MidariaCoinActivity.this, MidariaCoinRecordActivity.class);
			startActivity(mIntent);
		}
	}
	
	/**
	 * Pads values with one trailing zero decimal to two places: "12.0" becomes "12.00", while
	 * "12.5" and "12" are returned unchanged.
	 */
	public String check(String check){
		if(check.endsWith(".0")){
			check=check+"0";
		}
		return check;
		
	}
	
	/* 获取小易币余额 */
	public void requestMidariaCoin(){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("customerId", SPUtils.get(this, "userId", "").toString());
		// The loading dialog is closed in handSuccess.
		showLoadingDialog(); //show
		post(URL_MIDARIA, params,SPUtils.get(this, "userToken", "").toString(), "requestMidariaCoin");
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to this screen, for example after recharging, so the shown balance
		// is fetched again each time.
		requestMidariaCoin();
		// A value other than "0" is the gift amount shown in the dialog; the empty positive-button
		// listener just lets the button dismiss it.
		if(!SPUtils.get(this, "MidariaCoinGivie", "0").equals("0")){
		   IOSAlertDialog mIosAlertDialog = new IOSAlertDialog(this);
		   mIosAlertDialog.builder().setTitle("小易温馨提示").setMessage("充值成功，赠送您"+SPUtils.get(this, "MidariaCoinGivie", "0")+"储值金").setPositiveButton("确定", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		   }).show();
		}
		// Reset unconditionally so the notice appears only once per stored gift.
		SPUtils.put(this, "MidariaCoinGivie", "0");
		super.onResume();
	}
	
	/**
	 * 回调接口处理
	 */
	@Override
	protected void handSuccess(JSONObject response, Object handlerWhat) {
		super.handSuccess(response, handlerWhat);
		// The dialog is closed before the tag check, so any success reply hides it.
		closeDialog();
		if(handlerWhat.equals("requestMidariaCoin")){
			try {
				// 小易币余额
				mMidariaCoin.setText("￥"+check(response.getString("balance")));
				} 
			catch (JSONException e) {
			    e.printStackTrace();
				}
		}
	}
}
