/*
 * Shows the signed-in user's parking orders in a pull-to-refresh, paged list and runs the row
 * actions: cancel a booking, start and end parking, and raise or lower the ground lock. Every
 * network call goes through the inherited post with a string tag, and handSuccess dispatches on
 * that tag, sometimes chaining the next request. Starting to park runs a status check, then the
 * device command, then a reload of that single row. Button callbacks first store the tapped row
 * index in positon, and every request builder and the single-row update read data.get(positon), so
 * that index must be set before any of them runs. Paging state lives in mIsRefresh and
 * mCurrentPage, which the list callbacks set and UpdateParkingOrderList consumes.
 */
package cn.midaria.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.midaria.R;
import cn.midaria.app.activity.order.OrderTabActivity;
import cn.midaria.app.adapter.ParkingOrderAdapter;
import cn.midaria.framework.fragment.BaseFragment;
import cn.midaria.framework.util.L;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;
import cn.midaria.framework.widget.IOSAlertDialog;
import cn.midaria.framework.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParkingrFragment extends BaseFragment implements XListView.IXListViewListener,
        ParkingOrderAdapter.OnClickParkingListener {

    private static final String PARKING_ORDER_URL = "https://api.service.example/api/park/parkOrderList.htm"; // 停车订单列表请求地址
    private static final String CANCLE_PARKING_ORDER_URL = "https://api.service.example/api/park/cancelBookForPark.htm";
    private static final String REQUEST_CHECK_STATUS = "https://api.service.example/api/park/checkOrderStatus.htm";
    private static final String UPDATE_SINGLE_ORDER = "https://api.service.example/api/park/getParkingOrderInfo.htm";

    private XListView mListView;
    private ParkingOrderAdapter mParkingAdapter;
    /**
     * Set by onRefresh, onLoadMore and onResume before each list request; UpdateParkingOrderList
     * reads it to decide whether the reply replaces the rows or is appended to them.
     */
    private boolean mIsRefresh = true;
    /**
     * Compared with the row count of each reply: a page shorter than this is treated as the last
     * one and turns load-more off.
     */
    private int mPrePageCount = 7;// 每页条数
    /**
     * Highest page already shown; it only advances when a load-more reply actually contains rows,
     * so an empty or failed load-more asks for the same next page again.
     */
    private int mCurrentPage = 1; // 当前页
    /**
     * The same list instance is handed to the adapter at creation and is only changed in place
     * (clear, add, put), so it stays the instance the adapter was given.
     */
    private ArrayList<HashMap<String, Object>> data; // 存放数据
    private ImageView mBackImage;
    /**
     * Index of the row the last button callback targeted; request builders and the
     * updateSingelOrder handler read it when they run, so a reply writes into whichever row it
     * points at by then.
     */
    private int positon;
    /**
     * Written by the device request builders from the row's position value and sent both inside
     * ControlKey and as the parkingPosition form field.
     */
    private String parkingPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_parking, container, false);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list lives in this fragment's layout, while the empty-state image is looked up in
        // the hosting activity's view tree, so the activity layout must contain park_image.
        mListView = (XListView) getView().findViewById(R.id.fp_listView);
        mBackImage = (ImageView) getActivity().findViewById(R.id.park_image);
        data = new ArrayList<HashMap<String, Object>>();
        // Row buttons call back into this fragment through OnClickParkingListener, and the list's
        // pull gestures call back through IXListViewListener.
        mParkingAdapter = new ParkingOrderAdapter(getActivity(), data, app);
        mParkingAdapter.setOnClickParkingListener(ParkingrFragment.this);
        mListView.setAdapter(mParkingAdapter);
        mListView.setXListViewListener(ParkingrFragment.this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        // Initial load of page 1 in refresh mode, so the reply replaces data rather than
        // appending.
        requestParkingOrderUrl(mIsRefresh, 1);
    }

    /**
     * 请求停车订单
     */
    private void requestParkingOrderUrl(boolean isShow, int currentPage) {
        // The loading dialog is closed by handSuccess for every tag.
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
        params.put("currentPage", String.valueOf(currentPage));
        // The tag parkingOrder routes the reply to UpdateParkingOrderList and, on failure, makes
        // handError stop the list's indicators; user ID and token come from shared preferences,
        // defaulting to an empty string.
        post(PARKING_ORDER_URL, params, (String) SPUtils.get(getActivity(), "userToken", ""), "parkingOrder");
    }

    /**
     * 请求取消订单的接口
     */
    private void requestCancleParkingOrderUrl() {
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        // spaceId and orderId come from the row chosen in onCancleParkingOrderButton, so positon
        // must be a valid index into data.
        params.put("spaceId", (String) data.get(positon).get("spaceId"));// 车位ID
        params.put("customerId", (String) SPUtils.get(getActivity(), "userId", "")); // 顾客ID
        params.put("orderId", (String) data.get(positon).get("orderId"));// 订单ID
        // On success the handler toasts, asks the ChargingOrderFragment at child index 2 of the
        // hosting OrderTabActivity to reload its first row, then reloads this row.
        post(CANCLE_PARKING_ORDER_URL, params, (String) SPUtils.get(getActivity(), "userToken", ""), "cancleParkingOrder");
    }

    /**
     * 请求检查停车订单状态
     */
    private void requestCheckOrderStatus() {
        // Unlike the other requests this one opens no loading dialog; a successful reply goes
        // straight on to requestStartParking for the same positon.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customerId", (String) SPUtils.get(getActivity(), "userId", "")); // 顾客ID
        params.put("orderId", (String) data.get(positon).get("orderId"));// 订单ID
        post(REQUEST_CHECK_STATUS, params, (String) SPUtils.get(getActivity(), "userToken", ""), "checkOrderStutus");
    }

    /**
     * 请求更新订单
     */
    private void requestUpdateSingleOrder() {
        // Fetches the server's current state of the row at positon; handSuccess copies its fields
        // back into that same map.
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", (String) data.get(positon).get("orderId"));
        params.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
        post(UPDATE_SINGLE_ORDER, params, (String) SPUtils.get(getActivity(), "userToken", ""), "updateSingelOrder");
    }

    /**
     * 开始停车
     */
    private void requestStartParking() {
        showLoadingDialog();
        // The row map supplies the station, booking, device and group fields as well as the
        // controller server that receives the command.
        HashMap<String, Object> map = data.get(positon);
        HashMap<String, String> param = new HashMap<String, String>();
        JSONObject obj = new JSONObject();
        try {
            // The four device commands build the same JSON payload and differ only in
            // IsOverComputCost, CtrlOrderType, ctrlTag and reply tag; this one sends false, 3 and
            // 1.
            obj.put("IsOverComputCost", "false");
            obj.put("IsHeart", "false");
            obj.put("StationCode", map.get("site_code").toString()); // 停车场编号
            obj.put("BookingNo", map.get("orderId").toString()); // 预定号
            obj.put("FactoryNo", map.get("pFactoryNo").toString()); // 厂商编号
            obj.put("GrooveNo", map.get("pGrooveNo").toString()); // 设备编号
            // Only the exact value 左 maps to left; any other value, including an empty one, maps
            // to right.
            if (map.get("position").toString().equals("左")) {
                parkingPosition = "left";
            } else {
                parkingPosition = "right";
            }
            obj.put("CtrlOrderType", "3");
            // ControlKey is the plain concatenation groupNo + pFactoryNo + left/right + pGrooveNo
            // + userId; for example G1, F2, 左, 7 and user u9 give G1F2left7u9.
            obj.put("ControlKey", map.get("groupNo").toString() + map.get("pFactoryNo").toString()
                    + parkingPosition + map.get("pGrooveNo").toString()
                    + (String) SPUtils.get(getActivity(), "userId", "")); // 控制key
            obj.put("GroupNo", map.get("groupNo")); // 集团号
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.put("data", obj.toString());
        param.put("ctrlTag", "1");
        param.put("customerID", (String) SPUtils.get(getActivity(), "userId", ""));
        param.put("spaceNo", map.get("spaceId").toString()); // 盒子编号
        param.put("parkingPosition", parkingPosition); // 车位左或右
        // Device requests pass null as post's token argument and carry the token as the user_token
        // form field instead, posting to the row's own spaceControllerSystemServer URL.
        param.put("user_token", (String) SPUtils.get(getActivity(), "userToken", ""));
        // A successful startParking reply toasts and reloads this row through
        // requestUpdateSingleOrder.
        post(map.get("spaceControllerSystemServer").toString(), param, null, "startParking");
    }

    /**
     * 请求升起地锁的接口
     */
    private void requestOpenLcok() {
        showLoadingDialog();
        HashMap<String, Object> map = data.get(positon);
        HashMap<String, String> param = new HashMap<String, String>();
        JSONObject obj = new JSONObject();
        try {
            obj.put("IsOverComputCost", "false");
            obj.put("IsHeart", "false");
            obj.put("StationCode", map.get("site_code").toString()); // 停车场编号
            obj.put("BookingNo", map.get("orderId").toString()); // 预定号
            obj.put("FactoryNo", map.get("pFactoryNo").toString()); // 厂商编号
            obj.put("GrooveNo", map.get("pGrooveNo").toString()); // 设备编号
            if (map.get("position").toString().equals("左")) {
                parkingPosition = "left";
            } else {
                parkingPosition = "right";
            }
            // Same payload as start parking but with CtrlOrderType 4 and ctrlTag 0; the openLock
            // reply only toasts and does not reload the row.
            obj.put("CtrlOrderType", "4");
            obj.put("ControlKey", map.get("groupNo").toString() + map.get("pFactoryNo").toString()
                    + parkingPosition + map.get("pGrooveNo").toString()
                    + (String) SPUtils.get(getActivity(), "userId", "")); // 控制key
            obj.put("GroupNo", map.get("groupNo")); // 集团号
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.put("data", obj.toString());
        param.put("ctrlTag", "0");
        param.put("customerID", (String) SPUtils.get(getActivity(), "userId", ""));
        param.put("spaceNo", map.get("spaceId").toString()); // 盒子编号
        param.put("parkingPosition", parkingPosition); // 车位左或右
        param.put("user_token", (String) SPUtils.get(getActivity(), "userToken", ""));
        post(map.get("spaceControllerSystemServer").toString(), param, null, "openLock");
    }

    /**
     * 请求关闭地锁的接口
     */
    private void requestCloseLock() {
        showLoadingDialog();
        HashMap<String, Object> map = data.get(positon);
        HashMap<String, String> param = new HashMap<String, String>();
        JSONObject obj = new JSONObject();
        try {
            obj.put("IsOverComputCost", "false");
            obj.put("IsHeart", "false");
            obj.put("StationCode", map.get("site_code").toString());// 停车场编号
            obj.put("BookingNo", map.get("orderId").toString());// 预定号
            obj.put("FactoryNo", map.get("pFactoryNo").toString()); // 厂商编号
            obj.put("GrooveNo", map.get("pGrooveNo").toString()); // 设备编号
            if (map.get("position").toString().equals("左")) {
                parkingPosition = "left";
            } else {
                parkingPosition = "right";
            }
            // CtrlOrderType 3 with ctrlTag 0; the closeLock reply also only toasts.
            obj.put("CtrlOrderType", "3");
            obj.put("ControlKey", map.get("groupNo").toString() + map.get("pFactoryNo").toString()
                    + parkingPosition + map.get("pGrooveNo").toString()
                    + (String) SPUtils.get(getActivity(), "userId", "")); // 控制key
            obj.put("GroupNo", map.get("groupNo")); // 集团号
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.put("data", obj.toString());
        param.put("ctrlTag", "0");
        param.put("customerID", (String) SPUtils.get(getActivity(), "userId", ""));
        param.put("spaceNo", map.get("spaceId").toString()); // 盒子编号
        param.put("parkingPosition", parkingPosition); // 车位左或右
        param.put("user_token", (String) SPUtils.get(getActivity(), "userToken", ""));
        post(map.get("spaceControllerSystemServer").toString(), param, null, "closeLock");
    }

    /**
     * 结束停车
     */
    private void requestEndParking() {
        showLoadingDialog();
        HashMap<String, Object> map = data.get(positon);
        HashMap<String, String> param = new HashMap<String, String>();
        JSONObject obj = new JSONObject();
        try {
            // Ending is the only command that sends IsOverComputCost true; it pairs CtrlOrderType
            // 4 with ctrlTag 2.
            obj.put("IsOverComputCost", "true");
            obj.put("IsHeart", "false");
            obj.put("StationCode", map.get("site_code").toString());// 停车场编号
            obj.put("BookingNo", map.get("orderId").toString());// 预定号
            obj.put("FactoryNo", map.get("pFactoryNo").toString()); // 厂商编号
            obj.put("GrooveNo", map.get("pGrooveNo").toString()); // 设备编号
            if (map.get("position").toString().equals("左")) {
                parkingPosition = "left";
            } else {
                parkingPosition = "right";
            }
            obj.put("CtrlOrderType", "4");
            obj.put("ControlKey", map.get("groupNo").toString() + map.get("pFactoryNo").toString()
                    + parkingPosition + map.get("pGrooveNo").toString()
                    + (String) SPUtils.get(getActivity(), "userId", "")); // 控制key
            obj.put("GroupNo", map.get("groupNo")); // 集团号
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.put("data", obj.toString());
        param.put("ctrlTag", "2");
        param.put("customerID", (String) SPUtils.get(getActivity(), "userId", ""));
        param.put("spaceNo", map.get("spaceId").toString()); // 盒子编号
        param.put("parkingPosition", parkingPosition); // 车位左或右
        param.put("user_token", (String) SPUtils.get(getActivity(), "userToken", ""));
        // The endParking reply toasts and reloads this row so the list shows the server's updated
        // fields.
        post(map.get("spaceControllerSystemServer").toString(), param, null, "endParking");
    }

    /**
     * 处理请求成功的返回
     */
    @Override
    protected void handSuccess(JSONObject obj, Object tag) {
        super.handSuccess(obj, tag);
        // Closed for every successful tag, including those that immediately start another request,
        // which reopens it.
        closeDialog();
        // Tags are tested with separate if statements; each reply carries one tag, so only one
        // branch runs.
        if (tag.equals("parkingOrder")) {
            try {
                // If the reply has no list array the exception is only printed, and
                // UpdateParkingOrderList, which stops the pull indicators, is not reached.
                JSONArray array = obj.getJSONArray("list");
                UpdateParkingOrderList(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (tag.equals("cancleParkingOrder")) {
            T.showShort(getActivity(), "取消成功");
            // The host must be an OrderTabActivity whose child fragment 2 is a
            // ChargingOrderFragment; otherwise the cast throws ClassCastException.
            ChargingOrderFragment fragment = (ChargingOrderFragment) ((OrderTabActivity) getActivity()).getChildFragment(2);
            fragment.cancellation();
            requestUpdateSingleOrder();
        }
        if (tag.equals("checkOrderStutus")) {
            // The device command is only sent after checkOrderStatus succeeds; on failure nothing
            // further happens in this class.
            requestStartParking();
        }
        // 更新单条订单
        if (tag.equals("updateSingelOrder")) {
            try {
                // Only these twelve fields are overwritten; device fields such as pFactoryNo,
                // position and spaceControllerSystemServer, and receivableCost, keep the values
                // from the last list load. A missing key throws before notifyDataSetChanged,
                // leaving the fields already copied in place.
                JSONObject jsonObject = obj.getJSONObject("map");
                data.get(positon).put("cost", jsonObject.getString("cost"));
                data.get(positon).put("createdTime", jsonObject.getString("createdTime"));
                data.get(positon).put("leaveTime", jsonObject.getString("leaveTime"));
                data.get(positon).put("orderId", jsonObject.getString("orderId"));
                data.get(positon).put("parkTime", jsonObject.getString("parkTime"));
                data.get(positon).put("reachTime", jsonObject.getString("reachTime"));
                data.get(positon).put("status", jsonObject.getString("status"));
                data.get(positon).put("siteNameNo", jsonObject.getString("siteNameNo"));
                data.get(positon).put("site_code", jsonObject.getString("site_code"));
                data.get(positon).put("spaceId", jsonObject.getString("spaceId"));
                data.get(positon).put("imgUrl", jsonObject.getString("imgUrl"));
                data.get(positon).put("merchantId", jsonObject.getString("merchantId"));
                mParkingAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (tag.equals("startParking")) {
            T.showLong(getActivity(), "地锁降下,请等待...");
            requestUpdateSingleOrder();
        }
        if (tag.equals("openLock")) {
            T.showLong(getActivity(), "地锁已升起");
        }
        if (tag.equals("closeLock")) {
            T.showLong(getActivity(), "地锁已降下");
        }
        if (tag.equals("endParking")) {
            T.showLong(getActivity(), "你已结束停车.");
            requestUpdateSingleOrder();
        }
    }

    @Override
    protected void handError(Object tag, String errorInfo) {
        super.handError(tag, errorInfo);
        // Only list loads are handled here: both indicators are stopped so a failed pull stops
        // spinning; other tags are left to super.handError.
        if (tag.equals("parkingOrder")) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }

    /**
     * 更新停车订单
     *
     * @throws JSONException
     */
    private void UpdateParkingOrderList(JSONArray array) throws JSONException {
        // Merges one page of orders into data according to mIsRefresh, then sets pull-to-load from
        // the page size.
        int size = array.length();
        if (size != 0) {
            if (mIsRefresh) {
                mBackImage.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // A refresh discards the old rows and resets paging, so the next load-more asks
                // for page 2.
                data.clear();
                mCurrentPage = 1;
                mListView.stopRefresh();
            } else {
                mBackImage.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // Load-more counts the page as shown only because it returned rows; the request
                // itself asked for mCurrentPage + 1.
                mCurrentPage++;
                mListView.stopLoadMore();
            }

            for (int i = 0; i < size; i++) {
                // Each order is flattened into a string map; getString throws on a missing key,
                // ending the loop with earlier rows already added and no notifyDataSetChanged.
                JSONObject obj = array.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("cost", obj.getString("cost"));
                map.put("createdTime", obj.getString("createdTime"));
                map.put("imgUrl", obj.getString("imgUrl"));
                map.put("leaveTime", obj.getString("leaveTime"));
                map.put("orderId", obj.getString("orderId"));
                map.put("parkTime", obj.getString("parkTime"));
                map.put("reachTime", obj.getString("reachTime"));
                map.put("receivableCost", obj.getString("receivableCost"));
                map.put("siteNameNo", obj.getString("siteNameNo"));
                map.put("site_code", obj.getString("site_code"));
                map.put("spaceId", obj.getString("spaceId"));
                map.put("merchantId", obj.getString("merchantId"));
                map.put("spaceControllerSystemServer", obj.getString("spaceControllerSystemServer"));
                map.put("status", obj.getString("status"));

                // Both the plain and p-prefixed device numbers are kept; the command builders read
                // only pFactoryNo and pGrooveNo.
                map.put("factoryNo", obj.getString("factoryNo"));
                map.put("grooveNo", obj.getString("grooveNo"));
                map.put("groupNo", obj.getString("groupNo"));
                map.put("pFactoryNo", obj.getString("pFactoryNo"));
                map.put("pGrooveNo", obj.getString("pGrooveNo"));
                map.put("position", obj.getString("position"));

                data.add(map);
            }

            // With mPrePageCount 7, a page of 5 rows turns load-more off while a page of exactly 7
            // keeps it on; refresh stays enabled in both cases.
            if (size < mPrePageCount) {
                mListView.setPullLoadEnable(false);
                mListView.setPullRefreshEnable(true);
            } else {
                mListView.setPullLoadEnable(true);
                mListView.setPullRefreshEnable(true);
            }
            mParkingAdapter.notifyDataSetChanged();
        } else {
            // An empty refresh means the user has no orders: the list is hidden, the activity's
            // image shown and data cleared.
            if (mIsRefresh) {
                mBackImage.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                data.clear();
                mCurrentPage = 1;
                mListView.stopRefresh();
            } else {
                mBackImage.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mListView.stopLoadMore();
                T.showShort(getActivity(), "已经到底了.");
            }
            // Either way no further page is offered until a refresh that returns a full page turns
            // load-more back on.
            mListView.setPullLoadEnable(false);
            mListView.setPullRefreshEnable(true);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Pull-down always restarts from page 1 in refresh mode.
        mIsRefresh = true;
        requestParkingOrderUrl(mIsRefresh, 1);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Asks for the page after the last one shown; mCurrentPage itself only moves when that
        // reply has rows.
        mIsRefresh = false;
        requestParkingOrderUrl(mIsRefresh, mCurrentPage + 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 each time the fragment resumes, replacing the rows with fresh data.
        mIsRefresh = true;
        requestParkingOrderUrl(mIsRefresh, 1);
    }

    /**
     * 取消预约
     */
    @Override
    public void onCancleParkingOrderButton(View v, int position) {
        // Stored before the dialog opens; the cancel request reads it only when confirmed.
        positon = position;
        L.d("positon", positon + "级");
        IOSAlertDialog iosDialog = new IOSAlertDialog(getActivity());
        // The button labelled 取消 is wired through setPositiveButton and does nothing, while 确定 on
        // setNegativeButton sends the cancellation.
        iosDialog.builder().setTitle("小易温馨提示").setMessage("真的要取消预约吗?")
                .setPositiveButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }).setNegativeButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestCancleParkingOrderUrl();
            }
        }).show();
    }

    /**
     * 开始停车
     */
    @Override
    public void onStartParkingButton(View v, int position) {
        positon = position;
        // Begins with the status check; its success handler sends the start command for this same
        // row.
        requestCheckOrderStatus();
    }

    /**
     * 结束停车
     */
    @Override
    public void onEndParkingButton(View v, int position) {
        positon = position;
        IOSAlertDialog dialog = new IOSAlertDialog(getActivity());
        // Confirming sends the end-parking command; the other button only closes the dialog.
        dialog.builder().setTitle("小易温馨提示").setMessage("地锁将升起,请将您的爱车开出车位.")
                .setNegativeButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        requestEndParking();

                    }
                }).setPositiveButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * 停车支付
     */
    @Override
    public void onParkingPayButton(View v, int position) {
        // Only records the row; no request is sent from here.
        positon = position;
    }

    /**
     * 降下地锁的接口
     */
    @Override
    public void onLockDownButton(View v, int position) {
        positon = position;
        // Sends the lock command for the tapped row with no confirmation dialog.
        requestCloseLock();
    }

    /**
     * 升起地锁
     */
    @Override
    public void onLockUpButton(View v, int position) {
        positon = position;
        // Same as onLockDownButton but with the raise command.
        requestOpenLcok();
    }

    /**
     * 直接取消预约是用
     */
    public void cancellation() {
        // With rows present it reloads only row 0, and with an empty list it does nothing; it also
        // moves positon to 0, so later row replies land on row 0 until a button sets it again.
        if (data.size() != 0) {
            positon = 0;
            requestUpdateSingleOrder();
        }
    }
}
