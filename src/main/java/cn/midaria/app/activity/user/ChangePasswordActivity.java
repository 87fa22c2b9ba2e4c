/*
 * Lets a logged-in user change the password. On click, checkPassword validates the three fields,
 * ChangePassword posts the new and old passwords, and a successful reply logs the user out. On
 * success the stored login and remember-password flags are cleared and the login screen opens with
 * from set to changePassword. Both this activity and SettingActivity.currentActivity are then
 * finished.
 */
package cn.midaria.app.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.midaria.R;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{

	private static final String URL_CHANGE_PASSWORD = "https://api.carshare.example/api/user/fixPassword.htm";
	private EditText mPassword;
	private EditText mRepeatPassword;
	private EditText mOldPassword;
	private Button  mModify;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		ActivityTaskManager.getInstance().putActivity("ChangePasswordActivity", this);
		// The old-password field is bound to the view id phone.
		mOldPassword = (EditText) findViewById(R.id.phone);
		mPassword = (EditText) findViewById(R.id.pws);
		mRepeatPassword = (EditText) findViewById(R.id.remeber_psw);
		mModify = (Button) findViewById(R.id.modify);
		mModify.setOnClickListener(this);
	}
	
	public void ChangePassword() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("customerId", (String)SPUtils.get(this, "userId", ""));
		param.put("password", mPassword.getText().toString());
		param.put("oldPassword", mOldPassword.getText().toString());
		// The loading dialog opened here is closed in handSuccess.
		showLoadingDialog();
		post(URL_CHANGE_PASSWORD, param, (String)SPUtils.get(this, "userToken", ""), "ChangePassword");
	}

	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		closeDialog();
		if(tag.equals("ChangePassword")){
			T.showShort(this, "修改成功");
			SPUtils.put(this, "isLogin", false);
			SPUtils.put(this, "remeberPwd", false);
			Intent intent = new Intent(this,LoginActivity.class);
			intent.putExtra("from", "changePassword");
			startActivity(intent);
			finish();
			SettingActivity.currentActivity.finish();
		}
	}

	@Override
	public void onClick(View v) {
		if(checkPassword()){
			ChangePassword();
		}
	}

	public Boolean checkPassword(){
		Boolean isValid;
		// Checks run in order and only the first failure is shown: old, new, then repeat field
		// empty, then the new-password format, then whether the two entries match.
		if(mOldPassword.getText().toString().equals("")){
			T.showShort(this, "请输入原始密码");
			isValid = false;
		}else if(mPassword.getText().toString().equals("")){
			T.showShort(this, "请输入新密码");
			isValid = false;
		}else if(mRepeatPassword.getText().toString().equals("")){
			T.showShort(this, "请输入重复密码");
			isValid = false;
		}else{
			// The whole string must be 6 to 14 digits, letters or underscores, and only the new
			// password is tested. For example, abc_12 passes, while abc12 (5 characters) and
			// abc-123 fail.
			Pattern p = Pattern.compile("[0-9a-zA-Z_]{6,14}");
			Matcher m = p.matcher(mPassword.getText().toString());
			if(!m.matches()){
				T.showShort(this, "密码必须由6至14位数字，字母或下划线组成");
				isValid = false;
			}else if(!(mPassword.getText().toString()).equals(mRepeatPassword.getText().toString())){
				T.showShort(this, "两次密码输入不一致");
				isValid = false;
			}else{
				isValid = true;
			}
		}
		return isValid;
	}	
}
