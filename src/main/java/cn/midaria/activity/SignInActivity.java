/*
 * Login screen that prefills the last saved login name and requires both phone and password. It
 * sends the phone and an MD5 hash of the password to the data manager's login call, with a loading
 * state shown while waiting. On success it clears web cookies and storage, and stores the returned
 * user in UserSession. It then saves the login name that fits the user type, opens the main screen
 * and closes itself. A network failure or server error hides the loading state and shows a network
 * error or a dialog with the server's message, and the back key goes through the double-press exit
 * handler.
 */
package cn.midaria.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.midaria.AccountStore;
import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.bean.BaseResponse;
import cn.midaria.bean.UserInfo;
import cn.midaria.bean.response.LoginResponse;
import cn.midaria.api.BaseCallback;
import cn.midaria.app.activity.user.ForgetPasswordActivity;
import cn.midaria.app.activity.user.RegisterActivity;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.Md5Util;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.WebDataCleaner;
import cn.midaria.widget.AlertDialogHelper;

import java.util.HashMap;
import java.util.Map;

public class SignInActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit, passwordEdit;
    private TextView loginButton, forgetPwdView, signUpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContentView().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_login));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_in;
    }

    @Override
    protected void inflateView() {
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        passwordEdit = (EditText) findViewById(R.id.edt_pwd);
        loginButton = (TextView) findViewById(R.id.btn_sigin_in);
        forgetPwdView = (TextView) findViewById(R.id.tv_forget_pwd);
        signUpView = (TextView) findViewById(R.id.tv_sigin_up);
    }

    @Override
    protected void onViewCreated() {
        loginButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        signUpView.setOnClickListener(this);

        // Prefills the phone field from the stored login name with the cursor after its last
        // character; an empty or absent name leaves the field unchanged.
        String loginName = AccountStore.getSavedLoginName();
        if (!StringUtil.isEmpty(loginName)) {
            phoneEdit.setText(loginName);
            phoneEdit.setSelection(loginName.length());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when this instance is reused. The prefill is repeated
        // here because a reused instance does not go through onCreate again.
        setIntent(intent);
        String loginName = AccountStore.getSavedLoginName();
        if (!StringUtil.isEmpty(loginName)) {
            phoneEdit.setText(loginName);
            phoneEdit.setSelection(loginName.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sigin_in:
                signIn();
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.tv_sigin_up:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    private void signIn() {
        final String phone = phoneEdit.getText().toString();
        String pwd = passwordEdit.getText().toString();
        // If either field is empty, it stops here with a toast; no request is sent and no loading
        // state is shown.
        if (StringUtil.isEmpty(phone) || StringUtil.isEmpty(pwd)) {
            ToastUtil.show(this, R.string.warning_please_input_account_or_pwd);
            return;
        }
        showLoading();
        // Only the MD5 hash of the typed password goes into the request parameters, under the key
        // password.
        String password = Md5Util.encode(pwd);
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);

        // Passing LoginResponse.class is what lets onSuccess cast the result to LoginResponse.
        MyApplication.getDataManager().login(SignInActivity.this, params, new BaseCallback() {

            @Override
            public void onSuccess(BaseResponse result) {
                SignInActivity.this.dismissLoading();
                // Any failure while clearing web data is swallowed so it cannot stop the login
                // from completing.
                try {
                    WebDataCleaner.clearCookies();
                    WebDataCleaner.clearWebStorage();
                } catch (Exception e) {
                }
                LoginResponse data = (LoginResponse) result;
                UserInfo user = data.getData();
                UserSession userSession = UserSession.getInstance();
                userSession.saveUserInfo(user);
                // The saved login name depends on the user type: the telephone for phone users,
                // the account name for account users, and nothing new otherwise, which leaves the
                // previous name in place.
                if (userSession.isPhoneUser()) {
                    AccountStore.saveLoginName(user.getTelephone());
                } else if (userSession.isAccountUser()) {
                    AccountStore.saveLoginName(user.getUserAccount());
                }
                // The main screen is opened first and this screen then finished, so the login
                // screen is no longer on the back stack.
                SignInActivity.this.navigateAfterLogin();
                SignInActivity.this.finish();
            }

            @Override
            public void showNetworkError(String errorCode, String errorMsg) {
                SignInActivity.this.dismissLoading();
                SignInActivity.this.showNetworkError(SignInActivity.this);
            }

            @Override
            public void showErrorMessage(BaseResponse response) {
                SignInActivity.this.dismissLoading();
                AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(SignInActivity.this);
                // The dialog shows the server's error message and closes on the positive button
                // or, being cancelable, on back.
                builder.setMessage(response.getError().getMessage());
                builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.show();
            }
        }, LoginResponse.class);
    }

    private void navigateAfterLogin() {
        IntentHelper.openMain(SignInActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super runs for every key, the back key also goes to handleDoubleBackExit, and false is
        // returned in all cases.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleDoubleBackExit(this);
        }
        return false;
    }
}
