/*
 * Runs the sign-up screen. The user enters a phone number, requests an SMS verification code, sets
 * and repeats a password, may give an invite code, and must have agreed to the protocol before
 * registering. onClick checks the input and calls getVrifyCode or requestRegisterOne, and both
 * post through the base activity with a tag string. handSuccess branches on that tag, and after a
 * successful registration it passes phone, status, customerId and password on to
 * PerfectInfoActivity. mIsAgree holds the agreement state and changes only from
 * AgreementDialogActivity results. SmsObserver and getSmsFromPhone read recent inbox messages and
 * show the newest one.
 */
package cn.midaria.app.activity.user;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.L;
import cn.midaria.framework.util.T;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private final static String URL_ADDPhONECODE = "https://api2.carshare.example/api/user/addPhoneCode.htm";
	private final static String URL_REGISTER_ONE = "https://api2.carshare.example/api/user/registerOne.htm";
	private EditText phone;
	private EditText pws;
	private EditText invite_code;
	private EditText repws;
	private Button register;
	private EditText code;
	private TextView protocol;
	private TextView sendCode;
	private CountTimer timer;
	private CheckBox agreeProtocol;
	/**
	 * Starts true, so registration goes ahead without showing the agreement unless a dialog result
	 * has set it to false.
	 */
	private boolean mIsAgree = true;
	private String mInvite_Code;
	private String customerId;
	private String mStatus;
	private boolean mFlag = false;

    /**
     * Set in onCreate so other screens can finish this one through the class; it holds whichever
     * instance was created last.
     */
    public static RegisterActivity currentActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_register);
		currentActivity = this;

		initView();
		initData();
	}

	private void initView() {
		phone = (EditText) findViewById(R.id.phone);
		code = (EditText) findViewById(R.id.code);
		pws = (EditText) findViewById(R.id.pws);
		repws = (EditText) findViewById(R.id.repws);
		invite_code=(EditText) findViewById(R.id.invite_code);
		sendCode = (TextView) findViewById(R.id.send_code);
		protocol = (TextView) findViewById(R.id.protocol);
		agreeProtocol = (CheckBox) findViewById(R.id.agree_protocol);
		register = (Button) findViewById(R.id.register);
		sendCode.setOnClickListener(this);
		protocol.setOnClickListener(this);
		register.setOnClickListener(this);
		agreeProtocol.setOnClickListener(this);
	}

	

	@SuppressLint("HandlerLeak")
	public Handler smsHandler = new Handler() {
	};

	public void initData() {
		// 60 000 ms in total with a 1 000 ms tick, so the send-code control stays locked for one
		// minute after each send.
		timer = new CountTimer(60000, 1000);
	}

	/**
	 * 倒计时
	 * 
	 */
	class CountTimer extends CountDownTimer {

		public CountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59 400 ms left shows as 59s.
			sendCode.setText(millisUntilFinished / 1000 + "s后重新获取");
		}

		@Override
		public void onFinish() {
			sendCode.setEnabled(true);
			sendCode.setText("获取验证码");
		}

	}

	public void getVrifyCode(String phoneNumber) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("phone", phoneNumber);
		// handSuccess matches on the tag "code". No token is passed, since the user is not
		// registered yet.
		post(URL_ADDPhONECODE, param, null, "code");
	}
	
	/**
	 * 请求注册
	 */
	public void requestRegisterOne() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("phone", phone.getText().toString());
		param.put("invitationCode",invite_code.getText().toString());
		param.put("loginPassword", pws.getText().toString());
		// The typed verification code is sent under the parameter name "key". repws is only
		// compared locally and is never sent.
		param.put("key", code.getText().toString());
		post(URL_REGISTER_ONE, param, null, "register");
	}

	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		
		if (tag.equals("code")) {
	
		}
		else if(tag.equals("register"))
        {
            // If either field is missing, the JSONException is only printed and the navigation
            // below still runs, carrying the earlier values (null on a first success).
            try {
                customerId=obj.getString("customerId");
                mStatus=obj.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent=new Intent(RegisterActivity.this, PerfectInfoActivity.class);
            intent.putExtra("phone",phone.getText().toString());
            intent.putExtra("status",mStatus);
            intent.putExtra("customerId",customerId);
			intent.putExtra("pwd",pws.getText().toString());
            // finish() follows so that going back from the next step does not return to this form.
            // A LoginActivity that is still registered is closed too.
            startActivity(intent);
            finish();
			// opened from the newer SignInActivity, no LoginActivity is open
			if (LoginActivity.currentActivity != null) {
				LoginActivity.currentActivity.finish();
			}

        }
	}



	@Override
	public void onClick(View v) {
        // Compiled on every click, not only for register. matches() is used, so the whole password
        // must be 6 to 14 letters, digits or underscores: abc_12 passes, while abc12 and abc-123
        // fail.
        Pattern p = Pattern.compile("[0-9a-zA-Z_]{6,14}");
        Matcher m = p.matcher(pws.getText().toString());
		if (v.getId() == sendCode.getId()) {

			if (phone.getEditableText().toString().equals("")) {
				T.showShort(this, "请输入手机号");
			} else {

			// Counts characters only, so any 11-character entry passes this check.
			if(phone.getText().length()!=11){
				T.showShort(this, "手机号码必须是11位！");
				return;
			}
				// The control is disabled and the countdown starts before the request is posted,
				// so it stays locked for the full minute whatever the response.
				sendCode.setEnabled(false);
				timer.start();
				getVrifyCode(phone.getEditableText().toString());
			}
			
		} else if (v.getId() == protocol.getId()) {
			Intent intent=new Intent(this,AgreementDialogActivity.class);
			startActivityForResult(intent, 10);
		} else if (v.getId() == agreeProtocol.getId()) {
			// Tapping the checkbox toggles it, but the dialog result then sets it explicitly. A
			// result code other than 100 or 200 leaves that toggle in place and mIsAgree
			// unchanged.
			Intent intent=new Intent(this,AgreementDialogActivity.class);
			startActivityForResult(intent, 10);
			
		} else if (v.getId() == register.getId()) {
			// Checks run in order and only the first failure is shown. An empty repeat password
			// gets the same message as an empty password.
			if(phone.getText().toString().equals("")){
				T.showShort(this, "请填写手机号码！");
			}else if(code.getText().toString().equals("")){
				T.showShort(this, "请填写验证码！");
			}else if(pws.getText().toString().equals("")){
				T.showShort(this, "请填写密码！");
			}else if(repws.getText().toString().equals("")){
				T.showShort(this, "请填写密码！");
			}else if(!pws.getText().toString().equals(repws.getText().toString())){
				T.showShort(this, "两次密码输入不一致，请重新输入密码！");
			}
			else if(!m.matches()){
				T.showShort(this, "密码必须由6到14位数字，字母或下划线组成");
			}
			
			 else if(!mIsAgree)
            {
            	Intent it=new Intent(this,AgreementDialogActivity.class);
            	startActivityForResult(it, 10);
            }
            else             
            {
            	  requestRegisterOne();
            }
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 checks the box and 200 clears it. In both cases the isAgree extra, not
		// the code, decides mIsAgree, and it defaults to false.
		if (requestCode == 10 && resultCode== 100) {
			agreeProtocol.setChecked(true);
			mIsAgree=data.getBooleanExtra("isAgree", false);
			L.d("mIsAgree", mIsAgree+"");
		}
		if (requestCode == 10 && resultCode== 200) {
			agreeProtocol.setChecked(false);
			mIsAgree=data.getBooleanExtra("isAgree", false);
			L.d("mIsAgree", mIsAgree+"");
		}
	}

	/**
	 * 观察短信数据库内容改变
	 */
	class SmsObserver extends ContentObserver {

		public SmsObserver(Context context, Handler handler) {
			// Only the handler is passed on; the context argument is not kept. Each change on the
			// observed content triggers a fresh inbox query.
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getSmsFromPhone();
		}
	}

	private SmsObserver smsObserver;
	private Uri SMS_INBOX = Uri.parse("content://sms/");

	/**
	 * 检索手机短信
	 */
	@SuppressLint("NewApi")
	public void getSmsFromPhone() {
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "address", "body" };
		// Keeps messages newer than ten minutes: 10*60*1000 = 600 000 ms before now, compared with
		// the millisecond date column.
		String where = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
		Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
		if (null == cur) {
			return;
		}
		// Rows are sorted by date descending, so the single row read is the most recent message
		// and older matches are ignored.
		if (cur.moveToNext()) {
			String number = cur.getString(cur.getColumnIndex("address"));
			String body = cur.getString(cur.getColumnIndex("body"));
			T.showShort(getApplicationContext(), body);
			L.v(number);
			L.v(body);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
