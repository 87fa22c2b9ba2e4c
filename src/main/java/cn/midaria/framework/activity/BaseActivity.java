/*
 * Base activity for network screens: post checks connectivity, registers the activity as the
 * listener on HttpUtil and sends the request with a tag. HttpUtil's callbacks are routed to
 * handSuccess, handError and handError2, which subclasses override. One NetDialog field serves
 * both the loading dialog and the tip dialogs, and a tip with code "4" clears the saved token and
 * sends the user to login. exitApplication provides the press-back-twice exit.
 */
package cn.midaria.framework.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.midaria.app.activity.user.LoginActivity;
import cn.midaria.framework.SApplication;
import cn.midaria.framework.net.HttpUtil;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.DateUtils;
import cn.midaria.framework.util.L;
import cn.midaria.framework.util.NetUtils;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;
import cn.midaria.framework.widget.NetDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 所有Activity的基类，用来完成一些公共的工作，注意与具体的业务无关。
 * 网络请求经HttpUtil发出，结果回到handSuccess、handError、handError2
 */
public class BaseActivity extends FragmentActivity implements HttpUtil.OnResponseAndTipListener {
    protected SApplication app;
    private NetDialog dialog;
    /**
     * Static, so the two-second window is shared by every activity rather than kept per screen.
     */
    private static long exitTime = 0;// 上次按返回键的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SApplication) getApplication();
        dialog = new NetDialog(this);
    }

    /** 显示网络请求时的等待对话框 */
    protected void showLoadingDialog() {
        dialog.addContent("正在请求数据...");
        dialog.addProcessBar();
        dialog.isTouchDismiss(false);
        dialog.show();
    }

    /**
     * 弹出提示框
     * @param message 需要提示的消息
     * @param code 服务器返回的消息值，code为4则直接跳转到登录界面，否则正常显示
     */
    @Override
    public void showTipDialog(final String message, final String code) {
        // Replaces the dialog field, so a later closeDialog closes this tip dialog rather than an
        // earlier loading dialog.
        dialog = new NetDialog(this);
        dialog.isTouchDismiss(false);
        dialog.addContent(message);
        dialog.addConfirmButton("确定");
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.close();
                // Only code "4" leads to login. Any other code, including the "" used when there
                // is no network, just closes the dialog.
                if (code.equals("4")) {
                    Intent it = new Intent(BaseActivity.this, LoginActivity.class);
                    it.putExtra("from", "setting");
                    startActivity(it);
                    SPUtils.remove(BaseActivity.this, "userToken");
                    SPUtils.remove(BaseActivity.this, "applyType");
                    ActivityTaskManager.getInstance().closeAllActivity();
                }
            }
        });
        dialog.show();
    }

    /** 关闭对话框 */
    protected void closeDialog() {
        dialog.close();
    }

    /**
     * Post方式执行网络请求
     * @param url       请求地址
     * @param params    请求参数集合
     * @param userToken 用户登录令牌
     * @param tag       请求标签，使用该标签来区分请求
     */
    protected void post(String url, HashMap<String, String> params, String userToken, Object tag) {
        if (NetUtils.isConnected(this)) {
            // tag.toString() is called here, so tag must not be null.
            L.e("----------网络请求开始[ 时间:" + DateUtils.getCurrentDate()
                    + " 标识:" + tag.toString() + " ]----------");
            HttpUtil httpUtil = HttpUtil.getInstance(getApplicationContext());
            // 结果交给最近发出请求的界面
            httpUtil.setOnResponseAndTipListener(this);
            httpUtil.post(dialog, url, params, userToken, tag);
        } else {
            // Without a network the request is never sent. Any loading dialog is closed, and a tip
            // with an empty code is shown, so no login jump happens. handError then gets the same
            // message at once, so the subclass sees the failure like any other error.
            closeDialog();
            showTipDialog("网络故障,请检查网络后重试.", "");
            handError(tag, "网络故障,请检查网络后重试.");
        }
    }

    /** 连按两次返回键退出程序 */
    protected void exitApplication(Context context) {
        // Example: a press at 0 ms shows the toast and stores the time. A second press at 1500 ms
        // finishes all tracked activities and this one, while a press at 2500 ms only shows the
        // toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            T.showShort(context, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            ActivityTaskManager.getInstance().closeAllActivity();
            // finish ends this activity even if it was never recorded in ActivityTaskManager.
            finish();
        }
    }

    @Override
    public void onSuccess(JSONObject obj, Object tag) {
        handSuccess(obj, tag);
    }

    @Override
    public void onError2(JSONObject obj, Object tag, String errorInfo) {
        handError2(obj, tag, errorInfo);
    }

    @Override
    public void onError(Object tag, String errorInfo) {
        handError(tag, errorInfo);
    }

    /** 具体业务处理 */
    protected void handSuccess(JSONObject obj, Object tag) {

    }

    /** 请求异常处理 */
    protected void handError(Object tag, String errorInfo) {

    }

    /** 服务器返回code为2时的处理 */
    protected void handError2(JSONObject obj, Object tag, String errorInfo) {

    }
}
