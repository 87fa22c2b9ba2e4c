/*
 * Settings screen with three actions: open password change, open an about page in WebViewActivity,
 * and log out after confirmation in an IOSAlertDialog. Logging out posts the customer id. Only
 * when handSuccess sees the exitLogin tag are the stored token, login flag and apply type removed,
 * this screen and any registered MyDetailsActivity closed, and LoginActivity started with
 * from=main.
 */
package cn.midaria.app.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.midaria.R;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.widget.IOSAlertDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mChangePassword;
    private RelativeLayout mAbout_us;
    private Button mExit;
    /**
     * Assigned in onCreate so other screens can finish this one directly.
     */
    public static SettingActivity currentActivity;
    private final static String EXIT_LOGIN = "https://api2.carshare.example/api/user/logout.htm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ActivityTaskManager.getInstance().putActivity("SettingActivity", this);
        currentActivity = this;
        mChangePassword = (RelativeLayout) findViewById(R.id.Change_Password);
        mAbout_us = (RelativeLayout) findViewById(R.id.about_us);
        mAbout_us.setOnClickListener(this);
        mExit = (Button) findViewById(R.id.exit);
        mChangePassword.setOnClickListener(this);
        mExit.setOnClickListener(this);

    }

    private void exitLogin() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The loading dialog shown here is closed only in handSuccess under the exitLogin tag.
        showLoadingDialog();
        // No token is sent. The customer id comes from preferences and becomes an empty string
        // when none is stored.
        params.put("customerId", SPUtils.get(this, "userId", "").toString());
        post(EXIT_LOGIN, params, null, "exitLogin");
    }

    @Override
    protected void handSuccess(JSONObject obj, Object tag) {
        super.handSuccess(obj, tag);
        if (tag.equals("exitLogin")) {
            closeDialog();
            // Only the token, login flag and applyType are removed; the stored userId stays.
            SPUtils.remove(this, "userToken");
            SPUtils.remove(this, "isLogin");
            SPUtils.remove(this, "applyType");
            finish();
            // 从主界面侧栏进入设置时个人中心未打开过
            if (MyDetailsActivity.currentActivity != null) {
                MyDetailsActivity.currentActivity.finish();
            }
            Intent it = new Intent(this, LoginActivity.class);
            it.putExtra("from", "main");
            startActivity(it);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id, so each case must match an id wired to this listener in
        // onCreate.
        switch (v.getId()) {
            case R.id.Change_Password:
                Intent it = new Intent(this, ChangePasswordActivity.class);
                startActivity(it);
                break;
             /*
             * 关于我们
			 */
            case R.id.about_us:
                Intent intent = new Intent(SettingActivity.this,
                        WebViewActivity.class);
                intent.putExtra("key", "关于易开");
                startActivity(intent);
                break;
            case R.id.exit:
                IOSAlertDialog iosDialog = new IOSAlertDialog(this);
                // The cancel-labelled button is set as positive and does nothing. Logout runs only
                // from the confirm-labelled negative button.
                iosDialog.builder().setTitle("小易温馨提示").setMessage("真的要退出吗?")
                        .setPositiveButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .setNegativeButton("确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                exitLogin();
                            }
                        }).show();
                break;
        }
    }

}
