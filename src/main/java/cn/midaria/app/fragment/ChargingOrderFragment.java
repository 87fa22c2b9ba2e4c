/*
 * Shows the user's charging-reservation orders as a paged pull-to-refresh list and drives each row
 * through start charging, stop charging, cancel, settlement and payment. Every request goes
 * through the base class's post with a string tag, and handSuccess and handError branch on that
 * tag, so each request method's tag must match a branch there. The index field picks the row in
 * data that the follow-up requests and the payment popup read, so row callbacks set it before
 * anything else. The popup recomputes total from allCost, the chosen coupon and the coin balance,
 * onActivityResult applies a picked coupon to the same fields, and finshPay receives the payment
 * outcome.
 */
package cn.midaria.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.midaria.R;
import cn.midaria.app.activity.order.OrderTabActivity;
import cn.midaria.app.activity.user.SelectChargeCouponActivity;
import cn.midaria.app.adapter.ChargingOrderAdapter;
import cn.midaria.app.utils.alipay.AliPay;
import cn.midaria.app.utils.alipay.WXAliPay;
import cn.midaria.framework.fragment.BaseFragment;
import cn.midaria.framework.util.AppInfoUtils;
import cn.midaria.framework.util.L;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;
import cn.midaria.framework.widget.IOSAlertDialog;
import cn.midaria.framework.widget.XListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's refresh and load-more listener, the adapter's row-button listener and the
 * payment-finish callback that handSuccess registers with AliPay before paying.
 */
public class ChargingOrderFragment extends BaseFragment implements XListView.IXListViewListener, ChargingOrderAdapter.OnChangeListenerStatus, AliPay.onAliPay {
    private View mView;
    private XListView mListView;
    /**
     * 是否刷新
     */
    private boolean mIsRefresh = true;
    /**
     * 每页包含条数限制
     */
    private int mPrePageCount = 7;
    /**
     * 当前页码
     */
    private int mCurrentPage = 1;
    /**
     * 当前数据集合列表中最小id
     */
    private int mMinId = 0;
    /**
     * 数据集合
     */
    private ArrayList<HashMap<String, Object>> data;
    /**
     * The adapter is built over the same data list this fragment fills, so every change to data is
     * followed by notifyDataSetChanged.
     */
    private ChargingOrderAdapter mChargingOrderAdapter;
    /**
     * The list and cancel requests carry the user token as a user_token parameter and pass null as
     * post's third argument.
     */
    private static final String URL_ORDERLIST = "https://api.evcharge.example/api/charge/orderList.htm";
    private static final String URL_CANCLE = "https://api.evcharge.example/api/charge/newCancleOrder.htm";
    private ImageView mImageView;
    private LinearLayout mLayout;
    /**
     * The payment and order-state requests below pass the user token as post's third argument
     * instead of putting it in the parameter map.
     */
    private static String URL_ADD_RECORD = "https://api.evcharge.example/api/stake/addAlipayRecordWithBalance.htm";
    private static String URL_FAILURE_PAY = "https://api.evcharge.example/api/Account/changeAlipayRecordCode.htm";
    private static String URL_PAY = "https://api.evcharge.example/api/stake/payStakeChargeOrder.htm";
    private static String URL_COUPONS = "https://api.evcharge.example/api/coupon/newQueryUseCouponCountById.htm";
    private static String URL_CHANGE = "https://api.evcharge.example/api/stake/changeStakeOrderChargeWithBalance.htm";
    private static String URL_QUERY_ORDER = "https://api.evcharge.example/api/charge/getStakeOrderInfo.htm";
    private static String URL_QUERY_STATE = "https://api.evcharge.example/api/charge/judgeOrderStatus.htm";
    /**
     * Amount-due label in the payment popup; it is looked up again each time the popup opens.
     */
    private TextView mTotal;
    /**
     * Amount still to pay, kept as a decimal string. The popup handlers and onActivityResult
     * rewrite it, addPayRecord and personalCharge send it, and the WXAliPay branch turns it into
     * cents.
     */
    private String total;
    /**
     * Trade number from the last addPayRecord response; personalFailureCharge reports failures
     * against it.
     */
    private String outOrderId;
    /**
     * Alipay notify URL taken from the addPayRecord response just before AliPay.pay is called.
     */
    private String notify_url;
    /**
     * True while the picked coupon is applied to total; mButton3 flips it and onActivityResult
     * sets it.
     */
    private Boolean isCheck = false;
    private TextView mTextView;
    /**
     * Coupon check image; before any coupon is picked it opens the coupon list, afterwards it
     * applies or removes the coupon.
     */
    private ImageView mButton3;
    /**
     * Shows the coupon count when the popup opens and the coupon deduction once a coupon is
     * applied.
     */
    private TextView mBalance;
    /**
     * True until onActivityResult receives a picked coupon; showPopupWindos sets it back to true
     * every time.
     */
    private Boolean isFrist = true;
    /**
     * 当前被操作集合的下标
     */
    private int index;
    /**
     * 优惠卷Id
     */
    private String couponId = "";
    /**
     * 优惠卷1
     */
    private String couponId1;
    /**
     * Coin balance from the queryCouponNumber response. It is parsed with BigDecimal, so it must
     * stay a numeric string.
     */
    private String mMidariaCoin = "0";
    /**
     * 优惠卷类型
     */
    private String couponType;
    /**
     * Popup label that shows the name of the picked coupon.
     */
    private TextView mCouponName;
    /**
     * 优惠卷积分
     */
    private String mCouponBalance;
    /**
     * 支付方式
     */
    private int mChooseType = 1;
    /**
     * WeChat notify URL taken from the same addPayRecord response as notify_url.
     */
    private String wxnotify_url;
    /**
     * Shared by the start and end requests: it goes into ControlKey and is also sent as its own
     * parameter.
     */
    private String parkingPosition;

    /**
     * Only inflates the layout; the views are looked up later in onActivityCreated through
     * getView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_charging_order, container, false);
        return mView;
    }

    /**
     * Wires the list to the adapter and this listener, asks for page 1, and opens the canClick
     * gate that handSuccess checks before showing the payment popup.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mImageView = (ImageView) getView().findViewById(R.id.imageVe1);
        mLayout = (LinearLayout) getView().findViewById(R.id.LinearLayou2);
        mListView = (XListView) getView().findViewById(R.id.fco_ListView);
        // This list instance is never replaced, only cleared and refilled, so the adapter keeps
        // seeing it.
        data = new ArrayList<HashMap<String, Object>>();
        mChargingOrderAdapter = new ChargingOrderAdapter(getActivity(), data,app);
        mChargingOrderAdapter.setListener(this);
        mListView.setAdapter(mChargingOrderAdapter);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        requestOrderList(mIsRefresh, 1);
        // The canClick global is cast to Boolean and unboxed in handSuccess, so it has to be set
        // before any queryCouponNumber response arrives.
        app.setGlobalData("canClick", true);
    }

    /**
     * 请求订单列表
     */
    public void requestOrderList(boolean isRefresh, int currentPage) {
        // Only currentPage goes into the request. Whether the response replaces or extends the
        // rows depends on the mIsRefresh field, so callers set that field before calling.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
        param.put("user_token", (String) SPUtils.get(getActivity(), "userToken", ""));
        param.put("kind", "预约充电");
        param.put("currentPage", String.valueOf(currentPage));
        // Tag orderList; handSuccess passes the list array to updateRequestOrderList, and
        // handError stops the list's refresh and load-more indicators.
        post(URL_ORDERLIST, param, null, "orderList");
    }

    /**
     * 请求取消订单
     */
    public void requestCancleOrder(String orderId) {
        // On success, tag cancleOrder tells the parking fragment and re-queries the row at index,
        // which cancelTheOrder sets before the dialog opens.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
        param.put("user_token", (String) SPUtils.get(getActivity(), "userToken", ""));
        param.put("orderId", orderId);
        post(URL_CANCLE, param, null, "cancleOrder");
    }

    /**
     * 请求开始充电
     */
    public void requestStartCharging(String siteCode, String orderId, String factoryNo, String grooveNo, String groupNo,
            String chargePosition, String deviceNo, String customerId, String chargeControllerSystemServer) {
        // Builds the control command as a JSON string under the data key and posts it to the
        // controller server URL stored on the order row, not to a fixed endpoint.
        HashMap<String, String> param = new HashMap<String, String>();
        JSONObject obj = new JSONObject();
        try {
            obj.put("IsOverComputeCost", "true");//是否自动计算总费用后停止充电
            obj.put("IsNotification", "false");//是否自动满显示
            obj.put("IsHeart", "false");//是否检测心跳包
            obj.put("StationCode", siteCode);//调度代码
            obj.put("BookingNo", orderId);//订单编号
            obj.put("FactoryNo", factoryNo);//充电桩编码
            obj.put("GrooveNo", grooveNo);//车位端口号
            obj.put("CtrlOrderType", "0");//控制类型 0为开始 2为停止
            obj.put("GroupNo", groupNo);//枪组号
            obj.put("IsCancelBooking", "false");//是否取消预约
            // Any chargePosition other than 左 maps to right.
            if (chargePosition.equals("左"))
                parkingPosition = "left";
            else
                parkingPosition = "right";
            // The key is the concatenation of the parts in this order. For example, group 1, site
            // S01, factory F9, left, groove 2 and customer 77 give 1S01F9left277.
            obj.put("ControlKey", groupNo + siteCode + factoryNo + parkingPosition+grooveNo+customerId);//控制密钥
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the start command sends the empty car fields; requestEndCharging leaves them out.
        param.put("carTableName", "");
        param.put("carNumber", "");
        param.put("data", obj.toString());
        param.put("customerID", (String) SPUtils.get(getActivity(), "userId", ""));
        param.put("isControlSpot", String.valueOf(true));
        param.put("deviceNo", deviceNo);
        param.put("parkingPosition", parkingPosition);
        param.put("user_token", (String) SPUtils.get(getActivity(), "userToken", ""));

        L.d("url1", chargeControllerSystemServer);
        // closeDialog runs at the top of handSuccess for every tag, which dismisses this dialog
        // when a reply arrives.
        showLoadingDialog();
        post(chargeControllerSystemServer, param, null, "startCharging");
    }

    /**
     * 请求结束充电
     */
    public void requestEndCharging(String siteCode, String orderId, String factoryNo, String grooveNo, String groupNo,
            String chargePosition, String deviceNo, String customerId, String chargeControllerSystemServer) {
        // Same command as requestStartCharging, except CtrlOrderType is 2, IsCancelBooking is true
        // and the empty car fields are not sent.
        HashMap<String, String> param = new HashMap<String, String>();
        JSONObject obj = new JSONObject();
        try {
            obj.put("IsOverComputeCost", "true");//是否自动计算总费用后停止充电
            obj.put("IsNotification", "false");//是否自动满显示
            obj.put("IsHeart", "false");//是否检测心跳包
            obj.put("StationCode", siteCode);//调度代码
            obj.put("BookingNo", orderId);//订单编号
            obj.put("FactoryNo", factoryNo);//充电桩编码
            obj.put("GrooveNo", grooveNo);//车位端口号
            obj.put("CtrlOrderType", "2");//控制类型 0为开始 2为停止
            obj.put("GroupNo", groupNo);//枪组号
            obj.put("IsCancelBooking", "true");//是否取消预约
            // Same rule as in the start command: anything other than 左 becomes right.
            if (chargePosition.equals("左"))
                parkingPosition = "left";
            else
                parkingPosition = "right";
            obj.put("ControlKey", groupNo + siteCode + factoryNo + parkingPosition+grooveNo+customerId);//控制密钥
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.put("data", obj.toString());
        param.put("customerID", (String) SPUtils.get(getActivity(), "userId", ""));
        param.put("isControlSpot", String.valueOf(true));
        param.put("deviceNo", deviceNo);
        param.put("parkingPosition", parkingPosition);
        param.put("user_token", (String) SPUtils.get(getActivity(), "userToken", ""));
        showLoadingDialog();
        post(chargeControllerSystemServer, param, null, "endCharging");
    }

    /**
     * 查询优惠券数量
     */
    public void queryCouponNumber(String merchantId) {
        // Reads the order id from the row at index, so EndCharging sets index before calling this.
        // The reply carries the coin balance and coupon count that open the payment popup.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
        hashMap.put("merchantId", merchantId);
        hashMap.put("type", "2");
        hashMap.put("orderId",data.get(index).get("id").toString());
        showLoadingDialog();
        post(URL_COUPONS, hashMap, (String) SPUtils.get(getActivity(), "userToken", ""), "queryCouponNumber");
    }

    /**
     * Each tag is tested with its own if, not else-if. A success reply runs only the branch whose
     * tag string matches exactly, after the dialog is closed.
     */
    @Override
    protected void handSuccess(JSONObject obj, Object tag) {
        super.handSuccess(obj, tag);
        closeDialog();
        if (tag.equals("orderList")) {
            JSONArray array;
            try {
                array = obj.getJSONArray("list");
                // A row that lacks any expected key throws here. The rows added before it stay in
                // data, and the list's refresh indicator is not stopped.
                updateRequestOrderList(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The host activity must be an OrderTabActivity whose child fragment 3 is a
        // ParkingrFragment; any other host makes this cast throw.
        if (tag.equals("cancleOrder")) {
            T.showShort(getActivity(), "取消成功！");
            ParkingrFragment parkingrFragment = (ParkingrFragment) ((OrderTabActivity) getActivity())
                    .getChildFragment(3);
            parkingrFragment.cancellation();
            queryOrderStatus();
        }
        // Updates the row at index in place instead of reloading the whole list, which keeps the
        // scroll position and the other rows as they are.
        if(tag.equals("queryOrderStatus")) {
            try {
                JSONObject jsonObject = obj.getJSONObject("map");
                data.get(index).put("orderStatus", jsonObject.getString("orderStatus"));
                data.get(index).put("EQ", jsonObject.getString("EQ"));
                data.get(index).put("chargePrice", jsonObject.getString("chargePrice"));
                // Same convention as updateRequestOrderList: the literal text null is kept as a
                // String, any other value is stored as a Long, so the adapter must handle both
                // types.
                if (jsonObject.getString("orderStartTime").equals("null")) {
                    data.get(index).put("orderStartTime", jsonObject.getString("orderStartTime"));
                }else {
                    data.get(index).put("orderStartTime", jsonObject.getLong("orderStartTime"));
                }
                data.get(index).put("cost", jsonObject.getString("cost"));
                data.get(index).put("sparking_cost", jsonObject.getString("sparking_cost"));
                if (jsonObject.getString("startCharge").equals("null")) {
                    data.get(index).put("startCharge", jsonObject.getString("startCharge"));
                }else {
                    data.get(index).put("startCharge", jsonObject.getLong("startCharge"));
                }
                if (jsonObject.getString("lastCharge").equals("null")) {
                    data.get(index).put("lastCharge", jsonObject.getString("lastCharge"));
                }else {
                    data.get(index).put("lastCharge", jsonObject.getLong("lastCharge"));
                }
                data.get(index).put("allCost", jsonObject.getString("allCost"));
                mChargingOrderAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // After a successful start, the row is re-queried so its status, energy and cost fields
        // change without a list reload.
        if (tag.equals("startCharging")) {
            closeDialog();
            T.showShort(getActivity(), "充电成功！");
            queryOrderStatus();
        }
        // Reply to a settlement made without payment (zero cost or coupon and coin covering
        // everything); the row is re-queried to show its new status.
        if(tag.equals("changOrderStatus")) {
            queryOrderStatus();
        }
        if (tag.equals("endCharging")) {
            T.showShort(getActivity(), "已停止充电！");
            queryOrderStatus();
        }
        // The trade number, amount, order, merchant and coupon are saved under fixed preference
        // keys before the payment SDK is launched.
        if (tag.equals("addPayRecord")) {
            try {
                SPUtils.put(getActivity(), "out_trade_no", obj.getString("out_trade_no"));
                SPUtils.put(getActivity(), "total", total);
                SPUtils.put(getActivity(), "orderId", data.get(index).get("id").toString());
                SPUtils.put(getActivity(), "merchantId", data.get(index).get("merchantId").toString());
                SPUtils.put(getActivity(), "couponId", couponId);
                SPUtils.put(getActivity(), "chooseType", "chongdian");
                outOrderId = obj.getString("out_trade_no");
                notify_url = obj.getString("chargeReturnUrlBalance");
                wxnotify_url = obj.getString("wxChargeReturnUrlBalance");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // mChooseType is 1 unless the second pay-channel button was tapped in the popup, so
            // Alipay is the default.
            if(mChooseType==1) {
                AliPay.setOnAliPay(this);
                try {
                    AliPay.pay("充电付费","畅行租车充电付费",total+"",obj.getString("out_trade_no"),notify_url,getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                WXAliPay wxAliPay = new WXAliPay();
                try {
                    // The amount goes over in cents: total 0.29 gives 28.999999999999996 after the
                    // double multiply, and Math.round brings it back to 29.
                    wxAliPay.wxPay(getActivity(),app,"充电付费",wxnotify_url,obj.getString("out_trade_no"),Math.round(Double.parseDouble(total)*100)+"");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Once the pay button has sent addPayRecord, canClick is false, so a coupon reply that
        // arrives afterwards does not reopen the popup.
        if(tag.equals("queryCouponNumber")) {
            final Boolean canClick = (Boolean) app.getGlobalData("canClick");
            if(!canClick) {
                return;
            }
            try {
                mMidariaCoin = obj.getString("balance");
                // The popup is anchored to the view field stored by EndCharging, and the row's
                // allCost becomes the starting amount.
                showPopupWindos(view, data.get(index).get("allCost").toString(), obj.getString("chargeCouponCount"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(tag.equals("personalCharge")) {
            queryOrderStatus();
        }
        // The order check passed, so charging starts with fields read from the row again. grooveNo
        // here holds the grooveNoPort value that was copied at load time.
        if(tag.equals("checkTheOrder")) {
            requestStartCharging(data.get(index).get("site_code").toString(), data.get(index).get("id").toString(), data.get(index).get("factoryNo").toString(),
                    data.get(index).get("grooveNo").toString(), data.get(index).get("groupNo").toString(), data.get(index).get("chargePosition").toString(), data.get(index).get("deviceNo").toString(),
                    data.get(index).get("customerId").toString(), data.get(index).get("chargeControllerSystemServer").toString());
        }
    }

    /**
     * Only two tags get extra handling; errors for every other tag are left to the base class.
     */
    @Override
    protected void handError(Object tag, String errorInfo) {
        super.handError(tag, errorInfo);
        if (tag.equals("orderList")) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
        if(tag.equals("addPayRecord")) {
            // Reopens the gate closed by the pay button so the user can get the payment popup
            // again.
            app.setGlobalData("canClick", true);
        }
    }

    /**
     * 改变订单状态
     */
    public void changOrderStatus(String orderId) {
        // Sends the coin and coupon amounts worked out by the popup. When EndCharging calls this
        // for a zero-cost order, they still hold what the last popup left, or their initial value
        // 0.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
        hashMap.put("orderId", orderId);
        hashMap.put("couponId", couponId);
        hashMap.put("balance", mRealityMidariaCoin);
        hashMap.put("couponCost", mRealityCouponBalance);
        showLoadingDialog();
        post(URL_CHANGE, hashMap, (String) SPUtils.get(getActivity(), "userToken", ""), "changOrderStatus");
    }

    /**
     * 查询订单状态
     */
    public void queryOrderStatus() {
        // Reads the row at index. Callers set index first: the row callbacks do, and cancellation
        // sets it to 0.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
        hashMap.put("orderId", data.get(index).get("id").toString());
        hashMap.put("couponId", couponId);
        showLoadingDialog();
        post(URL_QUERY_ORDER, hashMap, (String) SPUtils.get(getActivity(), "userToken", ""), "queryOrderStatus");
    }

    /**
     * 个人充电支付费用
     */
    public void personalCharge(String outString, String code, String codeDesc) {
        // Reports a completed payment with the caller's trade number and result code, together
        // with the current total, the row at index and couponId.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
        param.put("totalFee", total);
        param.put("outTradeNo", outString);
        param.put("code", code);
        param.put("codeDesc", codeDesc);
        param.put("chargeType", "1");
        param.put("orderId", data.get(index).get("id").toString());
        param.put("merchantId", data.get(index).get("merchantId").toString());
        param.put("couponId", couponId);
        post(URL_PAY, param, (String) SPUtils.get(getActivity(), "userToken", ""), "personalCharge");
    }

    /**
     * 查看订单
     */
    public void checkTheOrder() {
        // Asks the server about the order before charging starts; the checkTheOrder branch in
        // handSuccess then sends the start command.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
        param.put("orderId", data.get(index).get("id").toString());
        post(URL_QUERY_STATE, param, (String) SPUtils.get(getActivity(), "userToken", ""), "checkTheOrder");
    }

    /**
     * 个人充电支付失败
     */
    public void personalFailureCharge(String code, String codeDesc) {
        // Reports a payment that did not succeed against outOrderId, which was saved from the last
        // addPayRecord reply.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
        param.put("outTradeNo", outOrderId);
        param.put("code", code);
        param.put("chargeType", "1");
        param.put("codeDesc", codeDesc);
        post(URL_FAILURE_PAY, param, (String) SPUtils.get(getActivity(), "userToken", ""), "personalFailureCharge");
    }

    /**
     * 添加支付记录
     */
    public void addPayRecord() {
        // Registers the payment with a preparing code before the SDK runs. The reply supplies the
        // trade number and the notify URLs that the addPayRecord branch in handSuccess uses.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
        param.put("payFee", total);
        param.put("appClient", "android");
        param.put("appVersion", AppInfoUtils.getVersionName(getActivity()));
        param.put("subject", "充电付费");
        param.put("code", "1000");
        param.put("orderId", data.get(index).get("id").toString());
        param.put("couponId", couponId);
        param.put("codeDesc", "准备支付");
        param.put("balance", mRealityMidariaCoin);
        param.put("couponCost", mRealityCouponBalance);
        showLoadingDialog();
        post(URL_ADD_RECORD, param, (String) SPUtils.get(getActivity(), "userToken", ""), "addPayRecord");
    }

    /**
     * 更新预约订单列表
     */
    private void updateRequestOrderList(JSONArray array) throws JSONException {
        // A refresh replaces the rows and resets the page to 1; a load-more appends and moves
        // mCurrentPage forward only when rows came back.
        int currentCount = array.length();
        if (currentCount != 0) {

            if (mIsRefresh) {
                mImageView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                data.clear();
                mCurrentPage = 1;
                mListView.stopRefresh();
            } else {
                mImageView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mCurrentPage++;
                mListView.stopLoadMore();
            }
            for (int i = 0; i < currentCount; i++) {
                JSONObject obj = array.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("orderStatus", obj.getString("orderStatus"));
                map.put("deviceNo", obj.getString("deviceNo"));
                map.put("imgUrl", obj.getString("imgUrl"));
                map.put("EQ", obj.getString("EQ"));
                map.put("siteName", obj.getString("siteName"));
                map.put("chargePrice", obj.getString("chargePrice"));
                // orderStartTime is read as a long with no null check, unlike startCharge and
                // lastCharge below, so a non-numeric value aborts the update.
                map.put("orderStartTime", obj.getLong("orderStartTime"));
                map.put("cost", obj.getString("cost"));
                map.put("site_code", obj.getString("site_code"));
                map.put("factoryNo", obj.getString("factoryNo"));
                map.put("grooveNo", obj.getString("grooveNoPort"));
                map.put("groupNo", obj.getString("groupNo"));
                map.put("chargePosition", obj.getString("chargePosition"));
                map.put("customerId", obj.getString("customerId"));
                map.put("chargeControllerSystemServer", obj.getString("chargeControllerSystemServer"));
                map.put("merchantId", obj.getString("merchantId"));
                map.put("sparking_cost", obj.getString("sparking_cost"));
                // The JSON null literal comes back from getString as the text null, so it is kept
                // as a String instead of parsed as a long.
                if (obj.getString("startCharge").equals("null")) {
                    map.put("startCharge", obj.getString("startCharge"));
                }else {
                    map.put("startCharge", obj.getLong("startCharge"));
                }
                if (obj.getString("lastCharge").equals("null")) {
                    map.put("lastCharge", obj.getString("lastCharge"));
                }else {
                    map.put("lastCharge", obj.getLong("lastCharge"));
                }
                map.put("allCost", obj.getString("allCost"));
                map.put("id", obj.getString("id"));

                // When the loop ends, this holds the id of the last row in this page.
                if ((i + 1) == currentCount) {// 当前最小id
                    mMinId = obj.getInt("id");
                }
                data.add(map);
            }
            // 是否需要上拉加载
            if (currentCount < mPrePageCount) {
                mListView.setPullLoadEnable(false);
                mListView.setPullRefreshEnable(true);
            } else {
                mListView.setPullLoadEnable(true);
                mListView.setPullRefreshEnable(true);
            }
            // Set again from the last element of data, which after the loop is the same row; a
            // non-numeric id throws NumberFormatException.
            mMinId = Integer.valueOf(data.get(data.size() - 1).get("id").toString());
            mChargingOrderAdapter.notifyDataSetChanged();
        } else {
            // An empty refresh shows the empty-state image. An empty load-more keeps the list and
            // its rows and shows an end-of-list message.
            if (mIsRefresh) {
                mImageView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                data.clear();
                mCurrentPage = 1;
                mListView.stopRefresh();
            } else {
                mImageView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mListView.stopLoadMore();
                T.showShort(getActivity(), "已经到底了.");
            }
            // 是否需要上拉加载
            mListView.setPullLoadEnable(false);
            mListView.setPullRefreshEnable(true);
        }
    }

    @Override
    public void onRefresh() {
        // The flag is set before the request so the reply is treated as a replacement of page 1.
        mIsRefresh = true;
        requestOrderList(mIsRefresh, 1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one that returned rows; the reply is appended because
        // mIsRefresh is false.
        mIsRefresh = false;
        requestOrderList(mIsRefresh, mCurrentPage + 1);
    }

    @Override
    public void cancelTheOrder(View v, int position, final String orderId) {
        index = position;
        IOSAlertDialog iosDialog = new IOSAlertDialog(getActivity());
        iosDialog.builder().setTitle("小易温馨提示").setMessage("真的要取消预约吗?")
                .setPositiveButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }).setNegativeButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestCancleOrder(orderId);
            }
        }).show();
    }

    @Override
    public void StartCharging(View v, int position, String siteCode, String orderId, String factoryNo, String grooveNo,
            String groupNo, String chargePosition, String deviceNo, String customerId, String chargeControllerSystemServer) {
        // The row fields passed in are not used here; the checkTheOrder reply reads them from data
        // at index instead.
        index = position;
        checkTheOrder();
    }

    @Override
    public void EndCharging(View v, int position, String siteCode, String orderId, String factoryNo, String grooveNo,
                            String groupNo, String chargePosition, String deviceNo, String customerId, String chargeControllerSystemServer, String type) {
        // The tapped view is stored as the anchor for the payment popup, which opens later from
        // the queryCouponNumber reply.
        view = v;
        index = position;
        if(type.equals("停止充电")) {
            requestEndCharging(siteCode,orderId,factoryNo,grooveNo,groupNo,chargePosition,deviceNo,customerId,chargeControllerSystemServer);
        } else {
            // A zero cost is found by exact text match, so 0, 0.0 and 0.00 settle at once without
            // payment. Any other form, such as 0.000, goes through the coupon query and the popup.
            if (data.get(index).get("allCost").toString().equals("0")
                    || data.get(index).get("allCost").toString().equals("0.00")
                    || data.get(index).get("allCost").toString().equals("0.0")) {
                changOrderStatus(data.get(index).get("id").toString());
            } else {
                queryCouponNumber(data.get(index).get("merchantId").toString());
            }
        }
    }

    /**
     * 显示支付弹出框
     */
    private void showPopupWindos(View v,String amount, String count) {
        // Every opening starts with no coupon, coin applied and Alipay chosen, so nothing from a
        // previous popup carries over.
        couponType = "";
        isFrist = true;
        mCouponBalance = "0";
        couponId = "";
        couponId1 = "";
        isCheck = false;
        mChooseType = 1;
        isMidariaCoinCheck = true;
        mRealityMidariaCoin = "0";
        mRealityCouponBalance = "0";
        mMidariaCoinChooseType = 1;
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_charge_payment, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        TextView cost = (TextView) contentView.findViewById(R.id.textView11);
        mTotal = (TextView) contentView.findViewById(R.id.textView22);
        mTextView = (TextView) contentView.findViewById(R.id.textView6);
        cost.setText("充电费用" + data.get(index).get("cost") + "元" + "   充电服务费" + data.get(index).get("sparking_cost") + "元");
        mCouponName = (TextView) contentView.findViewById(R.id.textView5);
        mTotal.setText(amount + "元");
        total = amount;
        mBalance = (TextView) contentView.findViewById(R.id.textView7);
        mBalance.setText(count + "张");
        mButton3 = (ImageView) contentView.findViewById(R.id.button3);
        // The activity window is dimmed while the popup is open. The close button, the pay button
        // and the back key each set alpha back to 1.0.
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);
        ImageView button5 = (ImageView) contentView.findViewById(R.id.button5);
        ImageView button6 = (ImageView) contentView.findViewById(R.id.button6);

        ImageView button = (ImageView) contentView.findViewById(R.id.ImageView1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
                popupWindow.dismiss();
            }
        });
        Button button2 = (Button) contentView.findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When coupon and coin cover everything, the order is settled without the payment
                // SDK. Otherwise addPayRecord runs and canClick is closed until an error, resume
                // or payment result opens it again.
                if (Double.parseDouble(total) <= 0) {
                    changOrderStatus(data.get(index).get("id").toString());
                    lp.alpha = 1.0f;
                    getActivity().getWindow().setAttributes(lp);
                    popupWindow.dismiss();
                }else {
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);

                addPayRecord();
                    app.setGlobalData("canClick", false);
                popupWindow.dismiss();
            }
            }
        });
        TextView mTextView8 = (TextView) contentView.findViewById(R.id.textView8);
        mTextView8.setText(mMidariaCoin);
        // Coin is applied at once. With allCost 10.00 and coin 3, total becomes 7.0 and 3 of coin
        // is used. With coin 15, all 10.00 is taken from coin and total becomes 0.0.
        BigDecimal payable=new BigDecimal(total);
        BigDecimal coin=new BigDecimal(mMidariaCoin);
        BigDecimal couponUsed=new BigDecimal(mRealityCouponBalance);
        BigDecimal allCost=new BigDecimal(data.get(index).get("allCost").toString());
        if(allCost.subtract(couponUsed).subtract(coin).doubleValue()>=0) {
            mRealityMidariaCoin = mMidariaCoin;
            // The double-to-string step gives texts such as 7.0, not 7.00, and later BigDecimal
            // parsing accepts both.
            total = allCost.subtract(couponUsed).subtract(coin).doubleValue() + "";
            mMidariaCoinChooseType = 1;
        }else {
            mRealityMidariaCoin = total;
            total = "0.0";
            mMidariaCoinChooseType = 1;
        }
        BigDecimal newTotal=new BigDecimal(total);
        // Clamps a zero or negative result so the pay button's total <= 0 check sees exactly 0.0.
        if(newTotal.doubleValue()<=0)total = "0.0";
        mTotal.setText(total + "元");
        final ImageView button8 = (ImageView) contentView.findViewById(R.id.button8);
        // Toggles coin. Turning it off adds the used coin back, so 7.0 plus 3 gives 10.0. Turning
        // it on recomputes from allCost minus the applied coupon minus the full coin balance.
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDecimal payable=new BigDecimal(total);
                BigDecimal coin=new BigDecimal(mMidariaCoin);
                BigDecimal couponUsed=new BigDecimal(mRealityCouponBalance);
                BigDecimal allCost=new BigDecimal(data.get(index).get("allCost").toString());
                if (isMidariaCoinCheck) {
                    BigDecimal coinUsed=new BigDecimal(mRealityMidariaCoin);
                    total = payable.add(coinUsed).doubleValue() + "";
                    mMidariaCoinChooseType = 2;
                    button8.setImageResource(R.drawable.sel_pay_treasur_u);
                    isMidariaCoinCheck = false;
                    mRealityMidariaCoin = "0";
                } else {
                    if(allCost.subtract(couponUsed).subtract(coin).doubleValue()>=0) {
                        mRealityMidariaCoin = mMidariaCoin;
                        total = allCost.subtract(couponUsed).subtract(coin).doubleValue() + "";
                        mMidariaCoinChooseType = 1;
                        button8.setImageResource(R.drawable.sel_pay_treasur_s);
                    }else {
                        mRealityMidariaCoin = total;
                        total = "0.0";
                        mMidariaCoinChooseType = 1;
                        button5.setImageResource(R.drawable.sel_pay_treasur_u);
                        button6.setImageResource(R.drawable.sel_pay_treasur_u);
                        button8.setImageResource(R.drawable.sel_pay_treasur_s);
                    }
                    isMidariaCoinCheck = true;
                }
                BigDecimal newTotal=new BigDecimal(total);
                if(newTotal.doubleValue()<=0)total = "0.0";
                mTotal.setText(total + "元");
            }
        });
        // 设置按钮的点击事件
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChooseType = 1;
                button6.setImageResource(R.drawable.sel_pay_treasur_u);
                button5.setImageResource(R.drawable.sel_pay_treasur_s);
                if(Double.parseDouble(total)<=0) {
                    button8.setImageResource(R.drawable.sel_pay_treasur_u);
                    BigDecimal payable=new BigDecimal(total);
                    BigDecimal coinUsed=new BigDecimal(mRealityMidariaCoin);
                    mRealityMidariaCoin = "0";
                    total = payable.add(coinUsed).doubleValue() + "";
                    isMidariaCoinCheck = false;
                    mMidariaCoinChooseType = 2;
                    mTotal.setText(total + "元");
                }
            }
        });
        // Same as the first channel button but sets mChooseType to 2, which sends the payment
        // through WXAliPay in handSuccess.
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChooseType = 2;
                button5.setImageResource(R.drawable.sel_pay_treasur_u);
                button6.setImageResource(R.drawable.sel_pay_treasur_s);
                if(Double.parseDouble(total)<=0) {
                    button8.setImageResource(R.drawable.sel_pay_treasur_u);
                    BigDecimal payable=new BigDecimal(total);
                    BigDecimal coinUsed=new BigDecimal(mRealityMidariaCoin);
                    mRealityMidariaCoin = "0";
                    total = payable.add(coinUsed).doubleValue() + "";
                    isMidariaCoinCheck = false;
                    mMidariaCoinChooseType = 2;
                    mTotal.setText(total + "元");
                }
            }
        });
        // Before a coupon is picked this opens the coupon list with request code 1, and
        // onActivityResult handles the reply. After that it switches the picked coupon on and off.
        mButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFrist) {
                    Intent intent = new Intent(getActivity(), SelectChargeCouponActivity.class);
                    intent.putExtra("merchantId", data.get(index).get("merchantId").toString());
                    startActivityForResult(intent, 1);
                } else {
                    if (!isCheck) {
                        mButton3.setImageResource(R.drawable.sel_pay_treasur_s);
                        couponId = couponId1;
                        // The coupon covers at most the service fee. With allCost 10, service fee
                        // 2 and coupon 1, total is 9.0. With coupon 5, only the fee of 2 comes off
                        // and total is 8.0.
                        if (new BigDecimal(data.get(index).get("sparking_cost").toString()).compareTo(new BigDecimal(mCouponBalance))==1) {
                            BigDecimal allCost = new BigDecimal(data.get(index).get("allCost") + "");
                            BigDecimal couponBalance = new BigDecimal(mCouponBalance);
                            total = allCost.subtract(couponBalance).doubleValue() + "";
                            mTotal.setText(total + "元");
                            if (Double.parseDouble(total) < 0) {
                                total = "0.0";
                                mTotal.setText(0 + "元");
                            }
                        } else {
                            BigDecimal allCost = new BigDecimal(data.get(index).get("allCost").toString());
                            BigDecimal sparkingCost = new BigDecimal(data.get(index).get("sparking_cost").toString());
                            total = allCost.subtract(sparkingCost).doubleValue() + "";
                            mTotal.setText(total + "元");
                            if (Double.parseDouble(total) < 0) {
                                total = "0.0";
                                mTotal.setText(0 + "元");
                            }
                        }
                        if (Double.parseDouble(total) <= 0) total = "0.00";
                        BigDecimal allCost = new BigDecimal(data.get(index).get("allCost").toString());
                        BigDecimal payable = new BigDecimal(total);
                        // The coupon deduction is worked out again as allCost minus the clamped
                        // total, so it is the amount that was really taken off.
                        mRealityCouponBalance = allCost.subtract(payable).doubleValue() + "";
                        // With coin on and a coupon deduction of 2.0 on allCost 10 with coin 3,
                        // total becomes 5.0 and 3 of coin is used. If the coin exceeds what
                        // remains, only the remainder is used.
                        if (mMidariaCoinChooseType == 1) {
                            BigDecimal couponUsed = new BigDecimal(mRealityCouponBalance);

                            BigDecimal coin = new BigDecimal(mMidariaCoin);
                            total = allCost.subtract(couponUsed).subtract(coin).doubleValue() + "";
                            if (allCost.subtract(couponUsed).doubleValue() > coin.doubleValue()) {
                                mRealityMidariaCoin = mMidariaCoin;
                            } else {
                                mRealityMidariaCoin = allCost.subtract(couponUsed).doubleValue() + "";
                                if(Double.parseDouble(mRealityMidariaCoin)<=0)mRealityMidariaCoin = "0";
                            }
                        }
                        if(Double.parseDouble(total) <= 0) total = "0.00";

                        BigDecimal couponUsed = new BigDecimal(mRealityCouponBalance);
                        mBalance.setText("-" + couponUsed.doubleValue() + "元");
                        mTotal.setText(total + "元");

                        isCheck = true;
                    } else {
                        // Removing the coupon starts again from allCost and, if coin is on,
                        // applies at most allCost of coin.
                        mButton3.setImageResource(R.drawable.sel_pay_treasur_u);
                        mTotal.setText(amount + "元");
                        couponId = "";
                        mBalance.setText("-" + mCouponBalance + "元");
                        isCheck = false;
                        mRealityCouponBalance = "0";
                        total = data.get(index).get("allCost").toString();
                        if (mMidariaCoinChooseType == 1) {
                            BigDecimal allCost = new BigDecimal(data.get(index).get("allCost").toString());
                            // min keeps the coin used within allCost. BigDecimal text keeps the
                            // scale, so 10.00 minus 3 shows 7.00 here, not 7.0.
                            BigDecimal coinUsed = new BigDecimal(mMidariaCoin).min(allCost);
                            mRealityMidariaCoin = coinUsed + "";
                            total = allCost.subtract(coinUsed) + "";
                        }
                        mTotal.setText(total + "元");
                    }
                }
            }
        });
        // Opens the coupon list every time, whether or not a coupon has already been picked.
        RelativeLayout relativeLayout = (RelativeLayout) contentView.findViewById(R.id.relativeLayout1);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectChargeCouponActivity.class);
                intent.putExtra("merchantId", data.get(index).get("merchantId").toString());
                startActivityForResult(intent, 1);
            }
        });
        contentView.setFocusable(true);
        popupWindow.setTouchable(true);

        contentView.setFocusableInTouchMode(true);
        // The content view takes focus so it receives the back key, which then closes the popup
        // and restores the window brightness.
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isHandled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    lp.alpha = 1.0f;
                    getActivity().getWindow().setAttributes(lp);
                    popupWindow.dismiss();
                    isHandled = true;
                }
                return isHandled;
            }
        });
        // Shown at the bottom of the window that holds the anchor v, the row view stored by
        // EndCharging.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

    }


    /**
     * 当前优惠卷积分
     */
    private String mRealityCouponBalance = "0";
    /**
     * 是否勾选积分
     */
    private Boolean isMidariaCoinCheck = true;
    /**
     * 当前实际积分
     */
    private String mRealityMidariaCoin = "0";
    /**
     * 积分使用类型
     */
    private  int mMidariaCoinChooseType = 1;
    /**
     * Anchor for the payment popup, set by EndCharging.
     */
    private View view;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 91 is acted on. It needs the popup's views to exist already, because it
        // writes to labels that showPopupWindos looks up.
        if (resultCode == 91) {
            mTextView.setText("");
            isFrist = false;
            mButton3.setImageResource(R.drawable.sel_pay_treasur_s);
            isCheck = true;
            mCouponBalance = data.getStringExtra("balance");
            mCouponName.setText(data.getStringExtra("conponName"));
            // couponId1 keeps the picked id so mButton3 can put it back into couponId after the
            // coupon is switched off and on again.
            couponId = data.getStringExtra("id");
            couponId1 = data.getStringExtra("id");
            couponType = data.getStringExtra("couponType");

            // this.data is used because the Intent parameter hides the field. The calculation is
            // the same service-fee cap as in the coupon-apply branch of mButton3.
            if (new BigDecimal(this.data.get(index).get("sparking_cost").toString()).compareTo(new BigDecimal(mCouponBalance))==1) {
                BigDecimal allCost = new BigDecimal(this.data.get(index).get("allCost") + "");
                BigDecimal couponBalance = new BigDecimal(mCouponBalance);
                total = allCost.subtract(couponBalance).doubleValue() + "";
                mTotal.setText(total + "元");
                if (Double.parseDouble(total) < 0) {
                    total = "0.0";
                    mTotal.setText(0 + "元");
                }
            } else {
                BigDecimal allCost = new BigDecimal(this.data.get(index).get("allCost").toString());
                BigDecimal sparkingCost = new BigDecimal(this.data.get(index).get("sparking_cost").toString());
                total = allCost.subtract(sparkingCost).doubleValue() + "";
                mTotal.setText(total + "元");
                if (Double.parseDouble(total) < 0) {
                    total = "0.0";
                    mTotal.setText(0 + "元");
                }
            }
            if (Double.parseDouble(total) <= 0) total = "0.00";
            BigDecimal allCost = new BigDecimal(this.data.get(index).get("allCost").toString());
            BigDecimal payable = new BigDecimal(total);
            // As in the mButton3 apply branch, the deduction is allCost minus the clamped payable
            // amount.
            mRealityCouponBalance = allCost.subtract(payable).doubleValue() + "";
            // Coin is applied only when it was still on in the popup. A coin balance larger than
            // what remains is limited to that remainder and never goes below 0.
            if (mMidariaCoinChooseType == 1) {
                L.v("11");
                BigDecimal couponUsed = new BigDecimal(mRealityCouponBalance);
                BigDecimal coin = new BigDecimal(mMidariaCoin);
                total = allCost.subtract(couponUsed).subtract(coin).doubleValue() + "";
                L.v(coin.doubleValue()+"");
                if (allCost.subtract(couponUsed).doubleValue() > coin.doubleValue()) {
                    mRealityMidariaCoin = mMidariaCoin;
                } else {
                    mRealityMidariaCoin = allCost.subtract(couponUsed).doubleValue() + "";
                    if(Double.parseDouble(mRealityMidariaCoin)<=0)mRealityMidariaCoin = "0";
                }
            }
            if (Double.parseDouble(total) <= 0) total = "0.00";
            BigDecimal couponUsed = new BigDecimal(mRealityCouponBalance);
            mBalance.setText("-" + couponUsed.doubleValue() + "元");
            mTotal.setText(total + "元");
        }
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, including after the payment SDK or the coupon list.
        // It reopens canClick and reloads page 1. On first display it follows onActivityCreated,
        // so page 1 is requested twice.
        app.setGlobalData("canClick", true);
        mIsRefresh = true;
        requestOrderList(mIsRefresh, 1);
        super.onResume();
    }

    @Override
    public void finshPay(String residue, String state) {
        // Any payment outcome reopens the gate that the pay button closed.
        app.setGlobalData("canClick", true);
        if (TextUtils.equals(state, "9000")) {
            String resultInfo = residue;
            // The third &-separated field is taken, and the text after = is stripped of its first
            // and last characters. For example, a=1&b=2&k="X1" gives X1.
            String result = resultInfo.split("&")[2];
            String out_trade_no = result.split("=")[1].substring(1,result.split("=")[1].length()-1);
            Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
        } else {
            // Each listed state shows its message and is reported through personalFailureCharge.
            // Any other state only reopens canClick.
            if (TextUtils.equals(state, "8000")) {
                Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                personalFailureCharge(state, "支付结果确认中");
            }
            if (TextUtils.equals(state, "4000")) {
                Toast.makeText(getActivity(), "订单支付失败", Toast.LENGTH_SHORT).show();
                personalFailureCharge(state, "订单支付失败");
            }
            if (TextUtils.equals(state, "6001")) {
                Toast.makeText(getActivity(), "用户中途取消", Toast.LENGTH_SHORT).show();
                personalFailureCharge(state, "用户中途取消");
            }
            if (TextUtils.equals(state, "6002")) {
                Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();
                personalFailureCharge(state, "网络连接出错");
            }
        }
    }

    /**
     * Called from outside this class: when the list is not empty, the first row is re-queried by
     * setting index to 0.
     */
    public void cancellation() {
        if (data.size() != 0) {
            index=0;
            queryOrderStatus();
        }
    }
}
