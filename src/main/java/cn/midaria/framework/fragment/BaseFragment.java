/*
 * Base fragment that sends POSTs through the application's shared Volley queue and acts as its own
 * success and error listener. post checks connectivity, adds the shared public parameters and
 * queues a tagged request. onSuccessResponse reads the msg object's success flag. On success it
 * hands the whole response to handSuccess; otherwise it shows the server's info in a tip dialog
 * and calls handError. Subclasses override these two empty hooks and tell requests apart by tag.
 * One NetDialog field serves the loading, tip and close helpers, and showTipDialog replaces it,
 * which changes the dialog later calls act on.
 */
package cn.midaria.framework.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.midaria.app.activity.user.LoginActivity;
import cn.midaria.framework.SApplication;
import cn.midaria.framework.net.ErrorListener;
import cn.midaria.framework.net.JsonPostRequest;
import cn.midaria.framework.net.Net;
import cn.midaria.framework.net.SuccessListener;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.DateUtils;
import cn.midaria.framework.util.L;
import cn.midaria.framework.util.NetUtils;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.widget.NetDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有fragment的基类，用来完成一些公共的工作，注意与具体的业务无关
 */
public class BaseFragment extends Fragment implements SuccessListener<JSONObject>, ErrorListener {
    protected SApplication app;
    /**
     * Created in onCreate, so showLoadingDialog, closeDialog and isShowing need onCreate to have
     * run first.
     */
    private NetDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = ((SApplication)getActivity().getApplication());
        dialog = new NetDialog(getActivity());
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
    protected void showTipDialog(final String message, final String code) {
        // A new dialog holds only this message and one confirm button; the field now points at it,
        // so a later closeDialog closes this tip.
        dialog = new NetDialog(getActivity());
        dialog.isTouchDismiss(false);
        dialog.addContent(message);
        dialog.addConfirmButton("确定");
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code "4" opens login with from=setting, removes the stored userToken and
                // applyType, then closes the activities ActivityTaskManager holds. Any other code,
                // including the empty string used for local errors, only closes the tip.
                if (code.equals("4")) {
                    dialog.close();
                    Intent it = new Intent(getActivity(), LoginActivity.class);
                    it.putExtra("from", "setting");
                    startActivity(it);
                    SPUtils.remove(getActivity(), "userToken");
                    SPUtils.remove(getActivity(), "applyType");
                    ActivityTaskManager.getInstance().closeAllActivity();
                } else {
                    dialog.close();
                }
            }
        });
        dialog.show();
    }

    /** 关闭对话框 */
    protected void closeDialog() {
        dialog.close();
    }
    protected boolean isShowing(){
        return dialog.isShowing();
    }

    /**
     * Post方式执行网络请求
     * @param url       请求地址
     * @param params    请求参数集合
     * @param userToken 用户登录令牌
     * @param tag       请求标签，使用该标签来区分请求
     */
    protected void post(String url, HashMap<String, String> params, String userToken, Object tag) {
        // When offline, nothing is queued: the dialog closes, a network fault tip with an empty
        // code appears, and handError runs at once with the same text.
        if (NetUtils.isConnected(getActivity())) {
            // tag.toString() here and in onSuccessResponse means tag must not be null.
            L.e("----------网络请求开始[ 时间:" + DateUtils.getCurrentDate()
                    + " 标识:" + tag.toString() + " ]----------");
            JsonPostRequest request = new JsonPostRequest(url, Net.addPublicParam(url, params,
                    userToken), this, this);
            // 40000 ms timeout and zero retries, so a slow server gives one onErrorResponse after
            // 40 s rather than a repeated POST.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            // cancle passes this same tag to cancelAll, and onSuccessResponse compares against it.
            request.setTag(tag);
            SApplication.getInstance().getRequestQueue().add(request);
        } else {
            closeDialog();
            showTipDialog("网络故障,请检查网络后重试.", "");
            handError(tag, "网络故障,请检查网络后重试.");
        }
    }

    /**
     * 取消指定的网络请求
     *
     * @param tag 标签
     */
    protected void cancle(Object tag) {
        L.d("取消请求,tag:" + tag);
        SApplication.getInstance().getRequestQueue().cancelAll(tag);
    }

    @Override
    public void onSuccessResponse(JSONObject response, Object tag) {
        L.i("---4.请求成功,服务器返回数据如下---");
        L.d(response.toString());
        L.e("----------网络请求结束[ 时间:" + DateUtils.getCurrentDate()
                + " 标识:" + tag.toString() + " ]----------");
        boolean result;
        try {
            // Expects {"msg":{"success":bool,"code":...,"info":...}}. A missing msg, success or
            // code throws JSONException and ends in the format error tip; neither hook is called.
            JSONObject msg = response.getJSONObject("msg");
            result = msg.getBoolean("success");
            String code = msg.getString("code");
            if (!result) {// 如果后台返回标识为false
                closeDialog();
                try {
                    // For these parking, lock, charging and car tags, info's ISO-8859-1 bytes are
                    // read back as UTF-8; other tags show info unchanged.
                    if(tag.equals("startParking")||tag.equals("closeLock")||tag.equals("endParking")||tag.equals("openLock")){
                        showTipDialog(new String(msg.getString("info").getBytes("ISO-8859-1"), "utf-8"), msg.getString("code"));
                    }else if(tag.equals("startCharging")){
                        showTipDialog(new String(msg.getString("info").getBytes("ISO-8859-1"), "utf-8"), msg.getString("code"));
                    }else if(tag.equals("endCharging")){
                        showTipDialog(new String(msg.getString("info").getBytes("ISO-8859-1"), "utf-8"), msg.getString("code"));
                    }else if(tag.equals("honkingFindingTheCar")||tag.equals("openTheDoorToTakeCar")||tag.equals("theCarAlso")||tag.equals("openDoor")||tag.equals("shutDoor")) {
                        showTipDialog(new String(msg.getString("info").getBytes("ISO-8859-1"), "utf-8"), msg.getString("code"));
                    }else{
                        L.d("oooo","sasasa222222");
                        showTipDialog(msg.getString("info"), msg.getString("code"));
                    }
                } catch(Exception e){
                    // A failure while building or showing the tip is only logged, so handError
                    // below still runs.
                    e.printStackTrace();
                }
                try {
                    // handError gets the raw info, not the re-decoded text shown in the tip.
                    handError(tag, msg.getString("info"));
                } catch(Exception e){
                    e.printStackTrace();
                }
            } else {// 如果后台返回标识为true，则是操作成功
                handSuccess(response, tag);
            }
        } catch (JSONException e) {
            closeDialog();
            showTipDialog("返回数据格式错误.", "");
            e.printStackTrace();
        }
    }

    /**
     * Transport failures close the dialog, show a generic retry tip with an empty code and pass
     * the same text to handError.
     */
    @Override
    public void onErrorResponse(VolleyError error, Object tag) {
        closeDialog();
        showTipDialog("请求出错,请重试.", "");
        handError(tag, "请求出错,请重试");
    }

    /**
     * 具体业务处理
     */
    protected void handSuccess(JSONObject obj, Object tag) {

    }

    /**
     * 请求异常处理
     */
    protected void handError(Object tag, String errorInfo) {

    }
}
