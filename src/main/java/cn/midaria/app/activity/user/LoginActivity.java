/*
 * Runs the login screen and also closes the screens that led here, picking which ones from the
 * "from" intent extra. After the phone and password pass an emptiness check, a login post is sent.
 * The "login" response fills shared preferences and application-wide global data with the user
 * record. It then posts device details for collection, opens MainActivity and finishes this
 * screen.
 */
package cn.midaria.app.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.midaria.ActivityStack;
import cn.midaria.R;
import cn.midaria.app.activity.LoadingActivity;
import cn.midaria.app.activity.MainActivity;
import cn.midaria.framework.SApplication;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.L;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.ScreenUtils;
import cn.midaria.framework.util.T;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录 忘记密码 注册
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String REQUSEST_COLLECTION_LOCATION = "https://api2.carrental.example/api/collect/collectInfo.htm";

    /**
     * Set in onCreate so ForgetPasswordActivity can finish this screen after a successful reset.
     */
    public static LoginActivity currentActivity;
    private EditText phone;
    private EditText psw;
    private Button login;
    private TextView register;
    private TextView forgetPsw;
    /**
     * Becomes true only when "from" is "update", which makes initData clear the password field.
     */
    private boolean isUpdatePsw = false; //是否是更新密码进来的

    /**
     * Used in startMainPage to read the device id sent with the collected device details.
     */
    private TelephonyManager tm;
    /**
     * These four fields are filled by requestCollectionLocation, with "未获取到" put in for any value
     * that is missing.
     */
    private String mOsType; //系统类型
    private String mPhoneUuid; //手机终端唯一标识（IMEI）
    private String mOsVersion; //操作系统版本
    private String mDeviceBrand; //设备品牌

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        login = (Button) findViewById(R.id.login);
        register = (TextView) findViewById(R.id.register);
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        login.setOnClickListener(this);
        register.setOnClickListener(this);
        currentActivity = this;
        Intent it = getIntent();
        // Every branch reads the "from" extra directly, so this screen must be started with it.
        // The value "setting" closes no other screen.
        if (!it.getStringExtra("from").equals("setting")) {
            if (it.getStringExtra("from").equals("update")) {
                isUpdatePsw = true;
            } else if (it.getStringExtra("from").equals("loading")) {

                // From the loading screen, only the loading activity is finished.
                LoadingActivity.currentActivity.finish();

            } else if (it.getStringExtra("from").equals("changePassword") || it.getStringExtra("from").equals("main")) {

                // the older map is open only when logging out from it; from the newer Me screen
                // (更多 is SettingActivity) it is the newer screens that close
                if (MainActivity.currentActivity != null) {
                    MainActivity.currentActivity.finish();
                }
                // After the old main screen, if still open, is closed, every activity in
                // ActivityStack is finished as well.
                ActivityStack.finishAllActivities();

            } else if (it.getStringExtra("from").equals("dialog")) {

                UpdateDialogActivity.currentActivity.finish();
                LoadingActivity.currentActivity.finish();
            } else {
                // Any other "from" value is taken to mean the screen came from
                // PerfectInfoActivity, which is finished.
                PerfectInfoActivity.currentActivity.finish();
            }
        }
        // initView must run first, because initData writes into the phone and psw fields that it
        // looks up.
        this.initView();
        this.initData();
    }

    private void initView() {
        phone = (EditText) findViewById(R.id.phone);
        // 输入密码输入框
        psw = (EditText) findViewById(R.id.pws);
        // 登录按钮
        login = (Button) findViewById(R.id.login);
        // 注册按钮
        register = (TextView) findViewById(R.id.register);
        // 忘记密码
        forgetPsw = (TextView) findViewById(R.id.forget_psw);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        forgetPsw.setOnClickListener(this);
    }

    private void initData() {
        // Starts with the saved user name, or "" if none is saved. A global "phoneNumber", when
        // set, replaces it two lines below.
        phone.setText((String) SPUtils.get(this, "userName", ""));
        if (SApplication.getInstance().getGlobalData("phoneNumber") != null) {
            L.d("Sapplication",
                    SApplication.getInstance().getGlobalData("phoneNumber").toString());
            phone.setText(SApplication.getInstance().getGlobalData("phoneNumber").toString());
        }
        if (isUpdatePsw) {
            psw.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing view ids, because the same listener is registered on
        // all three views.
        if (v.getId() == login.getId()) { // 登录
            if (checkLoginInfo()) {
                requestLogin();
            }
        } else if (v.getId() == register.getId()) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (v.getId() == forgetPsw.getId()) {
            startActivity(new Intent(this, ForgetPasswordActivity.class));
        }
    }

    /**
     * Checks only for empty fields, phone first. It returns true only when both fields are filled,
     * and shows a toast for the first empty one.
     */
    private boolean checkLoginInfo() {
        boolean isValid = false;
        String phoneStr = phone.getEditableText().toString();
        String pswStr = psw.getEditableText().toString();

        if (phoneStr.equals("")) {
            T.showShort(this, "请输入手机号");
        } else if (pswStr.equals("")) {
            T.showShort(this, "请输入密码");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * 向服务器发送登录请求
     */
    private void requestLogin() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone.getEditableText().toString());
        params.put("loginPassword", psw.getEditableText().toString());
        showLoadingDialog();
        // Tagged "login", the only tag that handSuccess acts on.
        post("https://api2.carrental.example/api/user/login.htm", params, null, "login");

    }

    /**
     * 向服务器发送客户信息采集
     */
    private void requestCollectionLocation(String osType, String phoneUuid, String osVersion,
                                           String deviceBrand) {

        HashMap<String, String> params = new HashMap<String, String>();
        // The userId read here was written by processLogin just before startMainPage called this
        // method.
        params.put("customerId", SPUtils.get(this, "userId", "").toString());

        if (osType.isEmpty()) {
            mOsType = "未获取到";
        } else {
            mOsType = osType;
        }

        // Only phoneUuid is also checked for null, because startMainPage passes null when
        // getDeviceId returns nothing or throws SecurityException.
        if (phoneUuid == null || phoneUuid.isEmpty()) {
            mPhoneUuid = "未获取到";
        } else {
            mPhoneUuid = phoneUuid;
        }

        if (osVersion.isEmpty()) {
            mOsVersion = "未获取到";
        } else {
            mOsVersion = osVersion;
        }

        if (deviceBrand.isEmpty()) {
            mDeviceBrand = "未获取到";
        } else {
            mDeviceBrand = deviceBrand;
        }
        params.put("osType", mOsType);
        params.put("phoneUuid", mPhoneUuid);
        params.put("osVersion", mOsVersion);
        // Sent as height*width in pixels, for example "1920*1080".
        params.put("dpi", new StringBuilder().append(ScreenUtils.getScreenHeight(this)).append("*")
                .append(ScreenUtils.getScreenWidth(this)).toString());
        params.put("deviceBrand", mDeviceBrand);

        // handSuccess ignores the "collectionInfo" tag, so nothing is done with this response.
        post(REQUSEST_COLLECTION_LOCATION, params, null, "collectionInfo");

    }

    /**
     * 处理登录结果
     */
    private void processLogin(JSONObject json) {

        try {
            // The "user" object must contain userToken, id, sex, name, status and carStatus. A
            // missing key throws JSONException, which is caught and printed, so startMainPage is
            // skipped and the user stays on this screen, while keys written before the throw
            // remain saved.
            JSONObject obj = json.getJSONObject("user");
            SPUtils.put(this, "remeberPwd", true);

            SPUtils.put(this, "userName",
                    phone.getEditableText().toString());
            // 不在本地保存密码（自动登录凭 userId 与 userToken），清掉以前存下的明文
            SPUtils.remove(this, "userPwd");
            SPUtils.put(this, "userToken",
                    obj.getString("userToken"));
            SPUtils.put(this, "userId", obj.getString("id"));
            SPUtils.put(this, "userSex", obj.getString("sex"));
            SPUtils.put(this, "realName", obj.getString("name"));
            SPUtils.put(this, "applyType", obj.getString("status"));
            // Together with userId and userToken, these flags are what later automatic login
            // relies on.
            SPUtils.put(this, "isLogin", true);
            SPUtils.put(this, "isGuide", true);
            SPUtils.put(this, "carStatus", obj.getString("carStatus") );

            SApplication.getInstance().setGlobalData("userId",
                    obj.getString("id"));
            // The typed password is kept only in application-wide data in memory; it is not
            // written to preferences.
            SApplication.getInstance().setGlobalData("userPWD",
                    psw.getEditableText().toString());
            SApplication.getInstance().setGlobalData("userToken",
                    obj.getString("userToken"));
            SApplication.getInstance().setGlobalData("userName",
                    phone.getEditableText().toString());
            SApplication.getInstance().setGlobalData("realName",
                    obj.getString("name"));
            SApplication.getInstance().setGlobalData("userSex",
                    obj.getString("sex"));
            SApplication.getInstance().setGlobalData("applyType",
                    obj.getString("status"));

            startMainPage();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startMainPage() {
        String phoneUuid = null;
        try {
            // Reading the device id throws SecurityException when phone-state permission is
            // missing; phoneUuid then stays null.
            phoneUuid = tm.getDeviceId();
        } catch (SecurityException e) {
            // 未获准读取手机状态时取不到设备号
        }
        requestCollectionLocation("android", phoneUuid, Build.VERSION.RELEASE,
                Build.MODEL);
        Intent it = new Intent(this, MainActivity.class);
        // The "login" value tells MainActivity which screen opened it.
        it.putExtra("from", "login");
        startActivity(it);
        finish();
    }

    @Override
    protected void handSuccess(JSONObject obj, Object tag) {
        // The dialog is closed only for the login tag; other tags fall through with no action.
        if (tag.equals("login")) {
            closeDialog();
            processLogin(obj);
        }

    }

    /**
     * The body is empty, so nothing in this class reacts to a failed request.
     */
    @Override
    protected void handError(Object tag, String errorInfo) {
    }

}
