/*
 * Process-wide singleton that posts JSON requests on its own Volley queue and forwards results to
 * one registered OnResponseAndTipListener. A caller sets the listener, then calls post with the
 * dialog to close on completion. Both are held in shared fields, so the latest listener and the
 * latest dialog serve every response still in flight. onSuccessResponse checks msg.success and
 * msg.code and calls onSuccess, onError2, or showTipDialog followed by onError.
 */
package cn.midaria.framework.net;

import android.content.Context;

import cn.midaria.framework.util.DateUtils;
import cn.midaria.framework.util.L;
import cn.midaria.framework.widget.NetDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: HttpUtil
 * @Description: 网络请求工具类
 */
public class HttpUtil implements SuccessListener<JSONObject>, ErrorListener {

    private RequestQueue mRequestQueue;// 请求队列
    /**
     * volatile so that the unlocked null test in getInstance sees a fully built instance.
     */
    private static volatile HttpUtil instance; // 单例对象
    private static ReentrantLock lock = new ReentrantLock(); // 并发锁
    private Context mContext;
    private NetDialog dialog;// 网络请求对话框
    private OnResponseAndTipListener onResponseAndTipListener;/* 请求成功、请求失败、返回值tip监听器 */

    /* ---------------------------------- 接口 ---------------------------------- */
    /**
     * 网络请求成功、请求失败、返回值tip监听器
     */
    public interface OnResponseAndTipListener {
        /**
         * 返回成功时操作的方法,将数据传递给需要进行操作的页面
         * @param response 服务器传来的数据
         * @param tag        请求标示
         */
        void onSuccess(JSONObject response, Object tag);
        /**
         * 服务器返回code为2时的操作
         */
        void onError2(JSONObject response, Object tag, String errorInfo);
        /**
         * 返回错误时的操作
         * @param tag         请求标示
         * @param errorInfo   错误描述
         */
        void onError(Object tag, String errorInfo);
        /**
         * 返回tip对话框
         * @param message    提示语
         * @param code       服务器返回处理标识
         */
        void showTipDialog(String message, String code);
    }

    /**
     * 设置网络请求以及提示语监听器
     */
    public void setOnResponseAndTipListener(OnResponseAndTipListener onResponseAndTipListener) {
        this.onResponseAndTipListener = onResponseAndTipListener;
    }

    /* ---------------------------------- 初始化 ---------------------------------- */
    private HttpUtil(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        mRequestQueue.start();
    }

    /**
     * 单例模式
     */
    public static HttpUtil getInstance(Context context) {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads from both constructing it. Only the first caller's context
        // builds the queue; later contexts are ignored.
        if (instance == null) {
            try {
                lock.lock();
                if (instance == null) {
                    instance = new HttpUtil(context);
                }
            } finally {
                lock.unlock();
            }
        }
        return instance;
    }

    /* ---------------------------------- 逻辑处理 ---------------------------------- */
    /**
     * 请求服务器
     * @param dialog    自定义的网络请求对话框
     * @param url       请求地址
     * @param params    请求参数
     * @param userToken 安全认证令牌
     * @param tag       请求标签
     */
    public void post(NetDialog dialog, String url, HashMap<String, String> params, String
            userToken, Object tag) {
        // Replaces the dialog of any earlier pending request, so closeDialog only ever closes the
        // latest one; null is allowed.
        this.dialog = dialog;
        JsonPostRequest request = new JsonPostRequest(url, Net.addPublicParam(url, params,
                userToken), this, this);
        // 5000 ms timeout and no retries.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(5000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    /* ---------------------------------- 请求成功、请求失败、返回值tip ---------------------------------- */
    /**
     * 请求失败调用
     * @param error
     */
    @Override
    public void onErrorResponse(VolleyError error,Object  tag) {
        // setOnResponseAndTipListener must be called before a response arrives, otherwise this
        // callback throws.
        if (onResponseAndTipListener == null) throw new
                RuntimeException("OnResponseAndTipListener is null ！！！");
        L.i("---4.请求出错,出错信息如下---");
        L.e("----------网络请求结束[ 时间:" + DateUtils.getCurrentDate()
                + " 标识:" + tag.toString() + " ]----------");
        closeDialog();
        onResponseAndTipListener.showTipDialog("请求出错,请重试.", "");
        onResponseAndTipListener.onError(tag, "请求出错,请重试");
    }

    /**
     * 请求成功后调用
     * @param response
     */
    @Override
    public void onSuccessResponse(JSONObject response, Object tag) {
        // As in onErrorResponse, a missing listener throws out of the callback; the catches below
        // do not cover it.
        if (onResponseAndTipListener == null) throw new
                RuntimeException("OnResponseAndTipListener is null ！！！");
        L.i("---4.请求成功,服务器返回数据如下---");
        L.d(response.toString());
        L.e("----------网络请求结束[ 时间:" + DateUtils.getCurrentDate()
                + " 标识:" + tag.toString() + " ]----------");
        boolean result;
        try {
            JSONObject msg = response.getJSONObject("msg");
            result = msg.getBoolean("success");
            String code = msg.getString("code");
            if(!result){// 如果后台返回标识为false
                closeDialog();
                // Only startCharging has info's ISO-8859-1 bytes re-decoded as UTF-8, and it gets
                // a tip even when code is "2".
                if(tag.equals("startCharging")){
                    onResponseAndTipListener.showTipDialog(new String(msg.getString("info").getBytes("ISO-8859-1"),"utf-8"), code);
                }else{
                    // Code "2" passes the whole response to onError2 and returns, so that case
                    // gets no tip and no onError.
                    if(code.equals("2")){
                        onResponseAndTipListener.onError2(response,tag,msg.getString("info"));
                        return;
                    }
                    onResponseAndTipListener.showTipDialog(msg.getString("info"), code);
                }

                // Runs for every failed result except code "2" on tags other than startCharging.
                onResponseAndTipListener.onError(tag, msg.getString("info"));
            }else{// 如果后台返回标识为true，则是操作成功
                onResponseAndTipListener.onSuccess(response,tag);
            }
        } catch (JSONException e) {
            // A format error shows a tip but calls no onError; a JSONException thrown from a
            // listener's onSuccess also lands here.
            closeDialog();
            e.printStackTrace();
            onResponseAndTipListener.showTipDialog("返回数据格式错误.","");
        } catch (Exception e) {
            // Any other exception, including one thrown by the listener callbacks, only closes the
            // dialog and is logged.
            closeDialog();
            e.printStackTrace();
        }
    }

    /**
     * Exposes the singleton's queue so callers can add or cancel requests on the same queue.
     */
    public RequestQueue getmRequestQueue() {
        return mRequestQueue;
    }

    /**
     * 关闭对话框
     */
    protected void closeDialog() {
        // Does nothing when post was given a null dialog or the dialog is already closed.
        if (dialog != null && dialog.isShowing()) dialog.close();
    }
}
