/*
 * Runs the forgotten-password screen, where the user enters a phone number, an SMS code and the
 * new password twice. The send button checks the phone, requests a code and starts CountTimer,
 * which keeps that button disabled for 60 seconds and shows the seconds left. The modify button
 * checks every field in turn and then posts the reset request. Only a response tagged
 * "forgetPassword" is acted on in handSuccess: it opens LoadingActivity and closes both this
 * screen and the login screen.
 */
package cn.midaria.app.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.midaria.R;
import cn.midaria.app.activity.LoadingActivity;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.T;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 忘记密码
 *
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String URL_ChANGE_PASSWORD = "https://api2.carrental.example/api/user/changeForgetPassword.htm";

    private static final String URL_ADDPhONECODE = "https://api2.carrental.example/api/vercode/getPhoneCode.htm";

    private EditText mPhone;
    private EditText mVerificationCode;
    private EditText mPassword;
    private EditText mConfirmPassword;
    private Button mSubmit;
    private Button mSend;
    /**
     * Created once in onCreate and reused for every code request, so the countdown always restarts
     * from the full 60 seconds.
     */
    private CountTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ActivityTaskManager.getInstance().putActivity("ForgetPasswordActivity", this);//保存一个activity到管理集合
        initView();
        // 60000 ms total with 1000 ms ticks calls onTick about once a second for one minute, then
        // calls onFinish.
        timer = new CountTimer(60000, 1000);
    }

    /**
     * 初始化View
     */
    public void initView() {
        mPhone = (EditText) findViewById(R.id.phone);
        // 验证码输入框
        mVerificationCode = (EditText) findViewById(R.id.editText1);
        // 新密码输入框
        mPassword = (EditText) findViewById(R.id.pws);
        // 确认密码输入框
        mConfirmPassword = (EditText) findViewById(R.id.remeber_psw);

        mSend = (Button) findViewById(R.id.button1);
        mSend.setOnClickListener(this);
        mSubmit = (Button) findViewById(R.id.modify);
        mSubmit.setOnClickListener(this);
    }

    /**
     * 向服务器发送忘记密码请求
     */
    public void requestForgetPassword() {
        showLoadingDialog();
        HashMap<String, String> param = new HashMap<String, String>();

        param.put("phone", mPhone.getText().toString());
        param.put("key", mVerificationCode.getText().toString());
        // The new password is read from the confirm field; onClick has already required it to
        // equal mPassword, so either field gives the same value.
        param.put("newPwd", mConfirmPassword.getText().toString());
        // The "forgetPassword" tag is what handSuccess matches to recognise this response.
        post(URL_ChANGE_PASSWORD, param, null, "forgetPassword");
    }

    /**
     * 处理服务器返回结果
     */
    @Override
    protected void handSuccess(JSONObject obj, Object tag) {
        super.handSuccess(obj, tag);
        closeDialog();
        // Responses tagged "getVrifyCode" also reach this method and pass through without any
        // action.
        if (tag.equals("forgetPassword")) {
            T.showShort(ForgetPasswordActivity.this, "密码修改成功！");
            startActivity(new Intent(this, LoadingActivity.class));
            finish();
            // LoginActivity stores itself in this static field in its onCreate, so finishing it
            // here removes the login screen underneath and leaves LoadingActivity on top.
            LoginActivity.currentActivity.finish();
        }
    }

    /**
     * 发送验证码请求
     */
    public void getVrifyCode(String phoneNumber) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("phone", phoneNumber);
        // The response is tagged "getVrifyCode"; the send button was already disabled before this
        // call.
        post(URL_ADDPhONECODE, param, null, "getVrifyCode");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button1: // 短信验证码
                if (mPhone.getEditableText().toString().equals("")) {
                    T.showShort(this, "请输入手机号");
                    return;
                } else if (mPhone.getText().length() != 11) {
                    T.showShort(this, "手机号码必须是11位！");
                    return;
                } else {
                    // Disabling before starting the timer blocks repeat taps until onFinish
                    // re-enables the button.
                    mSend.setEnabled(false);
                    timer.start();
                    getVrifyCode(mPhone.getText().toString());
                }

                break;
            case R.id.modify:
                // The checks run in order and stop at the first failure: phone empty, phone not 11
                // characters, code empty, either password empty, passwords different.
                if (mPhone.getText().toString().equals("")) {
                    T.showShort(this, "手机号码不可为空！");
                    return;
                } else if (mPhone.getText().toString().length() != 11) {
                    T.showShort(this, "手机号码必须是11位！");
                    return;
                } else if ("".equals(mVerificationCode.getText().toString())) {
                    T.showShort(this, "验证码不能为空！");
                    return;
                } else if ("".equals(mPassword.getText().toString())) {
                    T.showShort(this, "请输入新密码！");
                    return;
                } else if ("".equals(mConfirmPassword.getText().toString())) {
                    T.showShort(this, "请输入新密码！");
                    return;
                } else if (!mPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
                    T.showShort(this, "两次密码不一致！");
                    return;
                }

                requestForgetPassword();
                break;

            default:
                break;
        }

    }

    /**
     * Inner class, so every tick and the finish write straight to the outer activity's mSend
     * button.
     */
    class CountTimer extends CountDownTimer {
        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59000 ms left shows "59s后重新获取" and 58999 ms shows 58.
            mSend.setText(millisUntilFinished / 1000 + "s后重新获取");
        }

        @Override
        public void onFinish() {
            mSend.setEnabled(true);
            mSend.setText("获取验证码");
        }
    }
}
