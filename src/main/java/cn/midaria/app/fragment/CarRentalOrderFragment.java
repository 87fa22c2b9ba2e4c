/*
 * Lists the signed-in customer's car rental orders in a pull-to-refresh list and runs each order's
 * actions: cancel, honk, open or close the doors, pick up, return, share and pay. Every action
 * stores the tapped row in index and posts a request labelled with a tag string. handSuccess and
 * handError branch on that tag, and most branches end by calling queryOrderStatus, which rewrites
 * only that row's map in data before the adapter is notified. Payment runs through a bottom popup
 * that works out the payable total from the order cost, an optional coupon and the account
 * balance. addPayRecord then gets a trade number and hands over to AliPay or WXAliPay, and the
 * AliPay result comes back through finshPay. Fields such as index, total, couponId and the applied
 * amounts carry state between the popup, onActivityResult and these asynchronous callbacks.
 */
package cn.midaria.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import cn.midaria.app.activity.order.CarImagesActivity;
import cn.midaria.app.activity.user.SelectCarCouponActivity;
import cn.midaria.app.activity.user.ShareDialogActivity;
import cn.midaria.app.adapter.CarRentalOrderAdapter;
import cn.midaria.app.utils.alipay.AliPay;
import cn.midaria.app.utils.alipay.WXAliPay;
import cn.midaria.framework.SApplication;
import cn.midaria.framework.fragment.BaseFragment;
import cn.midaria.framework.util.AppInfoUtils;
import cn.midaria.framework.util.L;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;
import cn.midaria.framework.widget.IOSAlertDialog;
import cn.midaria.framework.widget.XListView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用车订单
 * 
 */
public class CarRentalOrderFragment extends BaseFragment implements
		XListView.IXListViewListener, CarRentalOrderAdapter.Onclick, AliPay.onAliPay {

	/**
	 * Fixed endpoints, each posted through post() with its own tag. The device commands (honk,
	 * doors, pick-up, return) do not use these; they post to the httpServerURL stored on the order
	 * row.
	 */
	private static String URL_QUERY_ORDER = "https://api.rental.example/api/UserOrder/findUserOrderByCustomerId.htm",
			URL_ORDER_CANCEL = "https://api.rental.example/api/UserOrder/orderCancel.htm",
			URL_CHECK_POINT = "https://api.rental.example/api/MiteSite/findCloseSite.htm",
			URL_APPLY_CAR = "https://api.rental.example/api/UserOrder/applyReturnCar.htm",
			URL_CHECK_ORDERINFO = "https://api.rental.example/api/UserOrder/findUserOrderInfoByCustomerId.htm",
			URL_COUPONS = "https://api.rental.example/api/coupon/newQueryUseCouponCountById.htm",
			URL_ADD_RECORD = "https://api.rental.example/api/Account/addAlipayRecordWithBalance.htm",
			URL_PAY = "https://api.rental.example/api/Account/payCharge.htm", // 支付个人充值
			URL_CHANG_ORDER ="https://api.rental.example/api/UserOrder/changeOrderChargeWithBalance.htm",
			URL_FAILURE_PAY = "https://api.rental.example/api/Account/changeAlipayRecordCode.htm",
			URL_CAR_IMAGE = "https://api.rental.example/api/carInfo/getCarImagesList.htm";
	private XListView mOrderListView;
	/**
	 * One map per order row, built by orderListData and updated in place by queryOrderStatus;
	 * every change is followed by adapter.notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	private CarRentalOrderAdapter adapter;

	/**
	 * Tells orderListData whether a response replaces the list (true, set by onRefresh and
	 * onResume) or appends a page (false, set by onLoadMore).
	 */
	private boolean mIsRefresh = true; // 是否下拉刷新
	/**
	 * Last page added to data. It goes back to 1 on refresh and rises only when a load-more page
	 * has rows, so onLoadMore always asks for the next page; after page 1 it requests "2".
	 */
	private int mCurrentPage = 1;
	/**
	 * Page-size threshold: a page with fewer rows than this is treated as the last one and turns
	 * off pull-to-load.
	 */
	private int mPrePageCount = 7;

	/**
	 * Set to the carId of the last row in data after each non-empty page.
	 */
	private int mMinId = 0;
	private View mView;
	private LinearLayout mLayout;
	private ImageView mImageView;

	/**
	 * Amount still payable, kept as a decimal string. The popup handlers and onActivityResult
	 * rewrite it, and addPayRecord and the payment calls read it; it is "0" or "0.00" when coupon
	 * and balance cover everything.
	 */
	private String total; // 修改后的支付总金额
	/**
	 * Row the current action applies to. Each adapter callback sets it, and the asynchronous
	 * handSuccess and onActivityResult read it later, so a response always lands on the row tapped
	 * most recently.
	 */
	private int index; // 当前操作订单的索引
	/**
	 * Anchor view for the payment popup, saved on the pay tap and used once the coupon count
	 * response arrives.
	 */
	private View view;
	private TextView mTotal;
	private IOSAlertDialog dialog, takeCarDialog;
	/**
	 * isCheck says whether the picked coupon is applied now, and isMidariaCoinCheck whether
	 * balance deduction is on. isFrist stays true until a coupon comes back from
	 * SelectCarCouponActivity; until then mButton3 opens the picker instead of toggling.
	 */
	private Boolean isCheck = false, isMidariaCoinCheck = true, isFrist = true;
	/**
	 * couponId is what gets sent to the server; couponId1 keeps the picked id so switching the
	 * coupon off and on again restores it.
	 */
	private String couponId = "", couponId1;// 已经使用的取车券，需要关闭的取车券
	private TextView mCouponName, mBalance, mTextView;
	private ImageView mButton3;
	/**
	 * Face value returned by the coupon picker; it must parse as a BigDecimal.
	 */
	private String mCouponBalance; // 优惠券减免金额
	/**
	 * Value "2" selects the per-km rule when a coupon is applied; any other value uses the
	 * maintenance-plus-insurance floor.
	 */
	private String couponType;
	/**
	 * Passed to ShareDialogActivity: "0" from the red-packet button, "1" after a payment.
	 */
	private String AnimationTag = "1";
	private String mToDateStr;
	/**
	 * Account balance taken from the queryCouponNumber response before the popup opens; it is
	 * parsed as a BigDecimal in every calculation.
	 */
	private String mMidariaCoin = "0"; // 账户余额
	/**
	 * Trade number from the addPayRecord response, sent back by personalFailureCharge.
	 */
	private String outOrderId;
	/**
	 * Chosen payment channel in the popup; addPayRecord's success branch uses it to pick AliPay
	 * (1) or WXAliPay (any other value).
	 */
	private int mChooseType = 1; // 支付宝 1; 微信 2
	private int mMidariaCoinChooseType = 1;// 余额抵扣 1; 关闭 2
	/**
	 * Notification URLs from the addPayRecord response, handed to AliPay and WXAliPay
	 * respectively.
	 */
	private String notify_url, wxnotify_url;
	/**
	 * Balance and coupon amounts actually applied, sent as balance and couponCost by
	 * changOrderStatus and addPayRecord.
	 */
	private String mRealityMidariaCoin = "0", // 使用的余额个数
			mRealityCouponBalance = "0";// 使用优惠券金额

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment framework adds the returned view
		// itself.
		mView = inflater.inflate(R.layout.fragment_car_rental_order,
				container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView looks views up through getView(), so it can only run after onCreateView has
		// returned mView.
		initView();
		// canClick gates the payment popup in the queryCouponNumber branch; it is cleared while a
		// payment is under way and set again on results, errors and resume.
		app.setGlobalData("canClick", true);
	}

	public void initView() {
		// Created once and reused; dialog holds the return-car confirmation.
		dialog = new IOSAlertDialog(getActivity());
		takeCarDialog = new IOSAlertDialog(getActivity());
		mImageView = (ImageView) getView().findViewById(R.id.imageView1);
		mLayout = (LinearLayout) getView().findViewById(R.id.Lineayou1);

		mOrderListView = (XListView) getView().findViewById(R.id.listView1);

		mOrderListView.setXListViewListener(this);
		mOrderListView.setPullLoadEnable(true);
		mOrderListView.setPullRefreshEnable(true);

		adapter = new CarRentalOrderAdapter(getActivity(), data);
		// The adapter reports row taps through the Onclick callbacks cancelTheOrder, onThreeClick
		// and theCarAlso.
		adapter.setOnclick(this);
		mOrderListView.setAdapter(adapter);
	}

	/**
	 * 查看车辆图片
	 * 
	 * @param orderId
	 */
	public void queryCarImage(String orderId) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Customer id and token come from SPUtils with "" as the default, so an empty id or token
		// is posted rather than the call being skipped.
		hashMap.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
		hashMap.put("orderId", orderId);

		// The queryCarImage branch of handSuccess turns the response into a photo list and opens
		// CarImagesActivity.
		post(URL_CAR_IMAGE, hashMap, (String) SPUtils.get(getActivity(),
				"userToken", ""), "queryCarImage");
	}

	/**
	 * 查询所有订单
	 */
	public void queryAllOrders(String page) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
		// Page number goes as a string; "1" together with mIsRefresh true replaces the whole list.
		hashMap.put("currentPage", page);

		post(URL_QUERY_ORDER, hashMap, (String) SPUtils.get(getActivity(),
				"userToken", ""), "queryAllOrders");
	}

	/**
	 * 订单状态修改
	 * 
	 */
	public void changOrderStatus(String orderId) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
		hashMap.put("orderId", orderId);
		// Sends the coupon and balance amounts last left by the payment popup. On the zero-cost
		// path in onThreeClick no popup opens first, so these are whatever the previous popup or
		// the field defaults left.
		hashMap.put("couponId", couponId);
		hashMap.put("balance", mRealityMidariaCoin);
		hashMap.put("couponCost", mRealityCouponBalance);

		// The loading dialog is closed in the matching handSuccess branch.
		showLoadingDialog();
		post(URL_CHANG_ORDER, hashMap, (String) SPUtils.get(getActivity(),
				"userToken", ""), "changOrderStatus");

	}

	/**
	 * 查询优惠劵
	 * 
	 */
	public void queryCouponNumber(String merchantId) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
		hashMap.put("merchantId", merchantId);
		hashMap.put("type", "1");
		// Reads the order id from data.get(index), so index must already be set, as onThreeClick
		// does before calling this.
		hashMap.put("orderId", data.get(index).get("orderId").toString());
		showLoadingDialog();
		post(URL_COUPONS, hashMap, (String) SPUtils.get(getActivity(),
				"userToken", ""), "queryCouponNumber");

	}

	/**
	 * 查询订单
	 * 
	 */
	public void queryOrderStatus(String orderId) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
		hashMap.put("orderId", orderId);

		// No loading dialog. The response is written into data.get(index), not matched by order
		// id, so it updates whatever row index points to when it arrives.
		post(URL_CHECK_ORDERINFO, hashMap, (String) SPUtils.get(getActivity(),
				"userToken", ""), "queryOrderStatus");
	}

	/**
	 * 取消订单
	 * 
	 */
	public void cancelOrder(String orderId, String manufacturerName,
			String carTypeName, String carNumber, String carId) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
		hashMap.put("orderId", orderId);
		hashMap.put("manufacturerName", manufacturerName);
		hashMap.put("carTypeName", carTypeName);
		hashMap.put("carNumber", carNumber);
		hashMap.put("carId", carId);
		// The token goes inside the parameter map as user_token, and the token argument to post is
		// null.
		hashMap.put("user_token", (String) SPUtils.get(getActivity(),
				"userToken", ""));
		showLoadingDialog();
		post(URL_ORDER_CANCEL, hashMap, null, "cancelOrder");

	}

	/**
	 * 鸣笛寻车
	 */
	private void honkingFindingTheCar(String DeviceNO, String orderId) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Device command as a JSON object, sent as a string in the "data" parameter to the order's
		// own httpServerURL.
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("DeviceNO", DeviceNO);
			// Order value picks the device command; the five device methods differ mainly in this
			// value and in the extra parameters they add.
			jsonobject.put("Order", "5");
			jsonobject.put("CheckOut", "123456");
			jsonobject.put("BookID", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("data", jsonobject.toString());
		params.put("customerID", (String) SPUtils.get(getActivity(), "userId", ""));

		showLoadingDialog();
		// Reads httpServerURL through index, so the row being honked must be the current one.
		post(data.get(index).get("httpServerURL").toString(), params,
				(String) SPUtils.get(getActivity(), "userToken", ""),
				"honkingFindingTheCar");
	}

	/**
	 * 开门取车
	 */
	private void openTheDoorToTakeCar(String DeviceNO, String orderId,
			String carNumber, String carId, String merchantId) {
		// Pick-up command; it carries order, car and merchant ids besides the JSON payload. It is
		// sent from onActivityResult when CarImagesActivity returns result code 90.
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("DeviceNO", DeviceNO);
			jsonobject.put("Order", "8");
			jsonobject.put("CheckOut", "123456");
			jsonobject.put("BookID", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("data", jsonobject.toString());
		params.put("customerID", (String) SPUtils.get(getActivity(), "userId", ""));
		params.put("orderID", orderId);
		params.put("car_ID", carId);
		params.put("carid", carNumber);
		params.put("merchantID", merchantId);
		showLoadingDialog();
		post(data.get(index).get("httpServerURL").toString(), params,
				(String) SPUtils.get(getActivity(), "userToken", ""),
				"openTheDoorToTakeCar");
	}

	/**
	 * 支付个人充值 totalCharge，outTradeNo，code，chargeType，codeDesc
	 */
	public void personalCharge(String outString, String code, String codeDesc) {
		// Reports a finished charge with the current total, the trade number passed in and the
		// applied coupon; chargeType "1" marks it as an order charge.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
		param.put("totalCharge", total);
		param.put("outTradeNo", outString);
		param.put("code", code);
		param.put("codeDesc", codeDesc);
		param.put("chargeType", "1"); // 订单充值
		param.put("orderId", data.get(index).get("orderId").toString());
		param.put("merchantId", data.get(index).get("merchantId").toString());
		param.put("couponId", couponId);
		post(URL_PAY, param,
				(String) SPUtils.get(getActivity(), "userToken", ""),
				"personalCharge");
	}

	/**
	 * 支付个人充值失败 outTradeNo，code，chargeType，codeDesc
	 */
	public void personalFailureCharge(String code, String codeDesc) {
		// Uses outOrderId from the last addPayRecord response, so it is only meaningful after that
		// response has arrived.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
		param.put("outTradeNo", outOrderId);
		param.put("code", code);
		param.put("chargeType", "1"); // 订单充值
		param.put("codeDesc", codeDesc);
		post(URL_FAILURE_PAY, param,
				(String) SPUtils.get(getActivity(), "userToken", ""),
				"personalFailureCharge");
	}

	/**
	 * 添加充值记录
	 */
	public void addPayRecord() {
		// Creates the pending payment record. Its response supplies out_trade_no and the
		// notification URLs the payment SDK calls need, and it carries the amounts the popup
		// settled on.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
		param.put("payFee", total);
		param.put("appClient", "android");
		param.put("appVersion", AppInfoUtils.getVersionName(getActivity()));
		param.put("subject", "租赁付费");
		param.put("code", "1000");
		param.put("orderId", data.get(index).get("orderId").toString());
		param.put("couponId", couponId);
		param.put("codeDesc", "准备支付");
		param.put("balance", mRealityMidariaCoin);
		param.put("couponCost", mRealityCouponBalance);
		showLoadingDialog();
		post(URL_ADD_RECORD, param,
				(String) SPUtils.get(getActivity(), "userToken", ""),
				"addPayRecord");
	}

	/**
	 * 申请还车
	 * 
	 * @param orderId
	 */
	public void applyCar(String orderId, String carId, String merchantId) {
		// No loading dialog here. On success the applyCar branch refreshes the row and opens the
		// dialer with the hotline number.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
		param.put("orderId", orderId);
		param.put("carId", carId);
		param.put("merchantId", merchantId);
		post(URL_APPLY_CAR, param,
				(String) SPUtils.get(getActivity(), "userToken", ""),
				"applyCar");
	}

	/**
	 * 还车
	 * 
	 * @param DeviceNO 设备id
	 */
	private void theCarAlso(String DeviceNO, String orderId, String carNumber,
			String carId, String merchantId) {
		// Return command, built like the pick-up command; it is sent after the user confirms the
		// key-and-window reminder dialog.
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("DeviceNO", DeviceNO);
			jsonobject.put("Order", "9");
			jsonobject.put("CheckOut", "123456");
			jsonobject.put("BookID", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("data", jsonobject.toString());
		params.put("customerID", (String) SPUtils.get(getActivity(), "userId", ""));
		params.put("orderID", orderId);
		params.put("car_ID", carId);
		params.put("carid", carNumber);
		params.put("merchantID", merchantId);

		showLoadingDialog();
		post(data.get(index).get("httpServerURL").toString(), params,
				(String) SPUtils.get(getActivity(), "userToken", ""),
				"theCarAlso");
	}

	/**
	 * 开门
	 * 
	 * @param DeviceNO
	 * @param orderId
	 */

	private void openDoor(String DeviceNO, String orderId) {
		// Door-open command; only the device payload and customer id are sent.
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("DeviceNO", DeviceNO);
			jsonobject.put("Order", "6");
			jsonobject.put("CheckOut", "123456");
			jsonobject.put("BookID", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("data", jsonobject.toString());
		params.put("customerID", (String) SPUtils.get(getActivity(), "userId", ""));
		showLoadingDialog();
		post(data.get(index).get("httpServerURL").toString(), params,
				(String) SPUtils.get(getActivity(), "userToken", ""),
				"openDoor");
	}

	/**
	 * 关门
	 * 
	 * @param DeviceNO
	 * @param orderId
	 */

	private void shutDoor(String DeviceNO, String orderId) {
		// Door-close command, built the same way as openDoor.
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("DeviceNO", DeviceNO);
			jsonobject.put("Order", "7");
			jsonobject.put("CheckOut", "123456");
			jsonobject.put("BookID", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("data", jsonobject.toString());
		params.put("customerID", (String) SPUtils.get(getActivity(), "userId", ""));

		showLoadingDialog();
		post(data.get(index).get("httpServerURL").toString(), params,
				(String) SPUtils.get(getActivity(), "userToken", ""),
				"shutDoor");
	}

	/**
	 * 检查合约网点
	 * 
	 * @param merchantId
	 * @param carId
	 */
	public void checkPoint(String merchantId, String carId) {
		// Site check for a merchant and car, labelled "checkPoint".
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
		hashMap.put("merchantId", merchantId);
		hashMap.put("carId", carId);
		showLoadingDialog();
		post(URL_CHECK_POINT, hashMap,
				(String) SPUtils.get(getActivity(), "userToken", ""),
				"checkPoint");

	}

	// //////////////////////////////////////////分享开始////////////////////////////////////////////////
	/**
	 * 获取分享网址
	 */
	private void requestUrl() {
		// Share URLs come from a separate host without a token. The rentShare branch opens
		// ShareDialogActivity with the current AnimationTag, so that tag should be set before the
		// response arrives.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("customerId", (String) SPUtils.get(getActivity(), "userId", ""));
		map.put("orderId", data.get(index).get("orderId").toString());
		post("https://share.rental.example/wx/userinfo/getUrlInfo.htm", map, null,
				"rentShare");
	}

	// //////////////////////////////////////////分享结束////////////////////////////////////////////////
	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		// Each tag has its own if block, compared with equals, so exactly one block runs per
		// response.
		super.handSuccess(obj, tag);
		if (tag.equals("queryAllOrders")) {

			JSONArray jsonArray;
			try {

				// carServerPath is only stored if orderListData finishes without a JSONException.
				jsonArray = obj.getJSONArray("list");

				orderListData(jsonArray);
				SApplication.getInstance().setGlobalData("carServerPath",
						obj.getString("carServerPath"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		if (tag.equals("honkingFindingTheCar")) {
			closeDialog();
			// 鸣笛记录格式: 订单id-次数-时间
			if (SPUtils.contains(getActivity(), "mingdi")) {
				String str = (String) SPUtils.get(getActivity(), "mingdi", "");
				String[] parts = str.split("-");
				// Repeat honks on the same order update the record silently; the toast shows only
				// for a new order or the first record.
				if (parts[0].equals(data.get(index).get("orderId").toString())) {
					int cishu = Integer.parseInt(parts[1]);
					SPUtils.put(getActivity(), "mingdi", data.get(index).get(
							"orderId").toString()
							+ "-" + (cishu + 1) + "-" + new Date().getTime());
				} else {
					T.showShort(getActivity(), "已鸣笛");
					SPUtils.put(getActivity(), "mingdi", data.get(index).get(
							"orderId").toString()
							+ "-" + 1 + "-" + new Date().getTime());
				}
			} else {
				SPUtils.put(getActivity(), "mingdi", data.get(index).get(
						"orderId").toString()
						+ "-" + 1 + "-" + new Date().getTime());
				T.showShort(getActivity(), "已鸣笛");
			}
		}
		if (tag.equals("openDoor")) {
			closeDialog();
			cn.midaria.framework.util.T.showShort(getActivity(), "车门已开");
		}
		if (tag.equals("shutDoor")) {
			closeDialog();
			cn.midaria.framework.util.T.showShort(getActivity(), "车门已关");
		}

		if (tag.equals("cancelOrder")) {
			closeDialog();
			// The row is refreshed first; then the server's msg.info text is shown in a tip
			// dialog.
			queryOrderStatus(data.get(index).get("orderId").toString());

			try {
				showTipDialog(obj.getJSONObject("msg").getString("info"), "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		if (tag.equals("personalCharge")) {
			closeDialog();

			queryOrderStatus(data.get(index).get("orderId").toString());

		}

		if (tag.equals("changOrderStatus")) {
			closeDialog();
			// Saves the paid order's id to SPUtils before refreshing the row.
			SPUtils.put(getActivity(), "orderId", data.get(index).get("orderId")
					.toString());
			queryOrderStatus(data.get(index).get("orderId").toString());

			// Exact string comparison: only a totalCost spelled "0.0" skips the share request; "0"
			// or "0.00" still trigger it.
			if (!data.get(index).get("totalCost").equals("0.0")) {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				Calendar c = Calendar.getInstance();
				mToDateStr = sf.format(c.getTime());

				AnimationTag = "1";
				requestUrl();
			}
		}
		if (tag.equals("openTheDoorToTakeCar")) {
			closeDialog();
			queryOrderStatus(data.get(index).get("orderId").toString());
		}

		if (tag.equals("theCarAlso")) {
			closeDialog();
			queryOrderStatus(data.get(index).get("orderId").toString());

		}
		if (tag.equals("applyCar")) {
			closeDialog();
			queryOrderStatus(data.get(index).get("orderId").toString());
			// ACTION_DIAL only fills in the hotline number; the user still places the call. The
			// intent starts with FLAG_ACTIVITY_NEW_TASK set.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ data.get(index).get("hotTel").toString()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}
		if (tag.equals("queryCarImage")) {
			closeDialog();
			ArrayList<HashMap<String, String>> photos = new ArrayList<HashMap<String, String>>();
			JSONArray jsonArray;
			try {
				jsonArray = obj.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					HashMap<String, String> hashMap = new HashMap<String, String>();
					// Photo URL is showPath followed by fileUrl, with only the fileUrl part
					// lower-cased; "base" + "A/B.JPG" gives "base" + "a/b.jpg".
					hashMap.put(
							"photo",
							obj.getString("showPath")
									+ jsonObject.getString("fileUrl")
											.toLowerCase());
					photos.add(hashMap);
				}
				Intent intent = new Intent(getActivity(),
						CarImagesActivity.class);
				intent.putExtra("photos", photos);
				intent.putExtra("carNumber", this.data.get(index)
						.get("carNumber").toString());
				intent.putExtra("hotTel", this.data.get(index).get("hotTel")
						.toString());
				// Request code 1. If CarImagesActivity returns result code 90, onActivityResult
				// sends the pick-up command for the row at index.
				startActivityForResult(intent, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		if (tag.equals("queryCouponNumber")) {
			closeDialog();
			// canClick is false while a payment is in flight, so a coupon-count response that
			// arrives then does not open a second popup.
			if (!(Boolean) app.getGlobalData("canClick")) {
				return;
			}
			try {
				// Stored before the popup opens, because showPopupWindos reads mMidariaCoin to
				// apply the default balance deduction.
				mMidariaCoin = obj.getString("balance");
				showPopupWindos(view, data.get(index).get("totalCost")
						.toString(), obj.getString("carCouponCount"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		if (tag.equals("rentShare")) {
			try {
				Intent it = new Intent(getActivity(), ShareDialogActivity.class);
				it.putExtra("content", obj.getString("content"));
				it.putExtra("imgUrl", obj.getString("imgUrl"));
				it.putExtra("title", obj.getString("title"));
				it.putExtra("urlSina", obj.getString("urlSina"));
				it.putExtra("urlWX", obj.getString("urlWX"));
				it.putExtra("AnimationTag", AnimationTag);
				startActivity(it);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		if (tag.equals("queryOrderStatus")) {
			// 更新页面
			JSONObject jsonObject;
			try {
				jsonObject = obj.getJSONObject("map");

				// Only the listed fields are overwritten. If a key is missing, the puts already
				// done stay, the rest are skipped, and the adapter is still notified.
				data.get(index).put("orderStatus",
						jsonObject.getString("orderStatus"));
				data.get(index).put(
						"relityGetSiteName",
						jsonObject.getString("relityGetSiteName"));
				data.get(index)
						.put("realityReturnSiteName", jsonObject
								.getString("realityReturnSiteName"));
				data.get(index).put("realityGetTime",
						jsonObject.getString("realityGetTime"));
				data.get(index)
						.put("realityReturnTime", jsonObject
								.getString("realityReturnTime"));
				data.get(index).put("totalCost",
						jsonObject.getString("totalCost"));
				data.get(index).put("perKmsCost",
						jsonObject.getString("perKmsCost"));
				data.get(index).put("returnCarConfirm",
						jsonObject.getString("returnCarConfirm"));
				data.get(index).put("insuranceCost",
						jsonObject.getString("insuranceCost"));
				data.get(index).put("redShare",
						jsonObject.getString("redShare"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();

		}
		if (tag.equals("addPayRecord")) {
			closeDialog();
			try {
				// Trade number, total, order, merchant, coupon and chooseType "dingdan" are saved
				// to SPUtils before payment starts.
				SPUtils.put(getActivity(), "out_trade_no",
						obj.getString("out_trade_no"));
				SPUtils.put(getActivity(), "total", total); // 总费用
				SPUtils.put(getActivity(), "orderId", data.get(index)
						.get("orderId").toString()); // 订单id
				SPUtils.put(getActivity(), "merchantId", data.get(index)
						.get("merchantId").toString()); // 网点id
				SPUtils.put(getActivity(), "couponId", couponId); // 卡卷
				SPUtils.put(getActivity(), "chooseType", "dingdan");
				outOrderId = obj.getString("out_trade_no");
				wxnotify_url = obj.getString("wxReturnUrlBalance");
				notify_url = obj.getString("returnUrlBalance");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Registers this fragment as the AliPay listener so the result comes back through
			// finshPay.
			if (mChooseType == 1) {
				try {
					AliPay.setOnAliPay(CarRentalOrderFragment.this);

					AliPay.pay("租赁付费", "畅行租车租赁付费", total + "",
							obj.getString("out_trade_no"), notify_url,
							getActivity());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				WXAliPay wxAliPay = new WXAliPay();
				try {
					// WeChat takes the amount in cents, rounded from total: "12.5" becomes 1250.
					// Only a positive total gets here, because button2 settles zero totals through
					// changOrderStatus.
					wxAliPay.wxPay(getActivity(), app, "租赁付费", wxnotify_url,
							obj.getString("out_trade_no"), Math.round(Double
									.parseDouble(total) * 100) + "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		}
	}

	/**
	 * 收取订单列表信息刷新界面
	 * 
	 * @param array
	 * @throws JSONException
	 */

	@SuppressWarnings("unchecked")
	private void orderListData(JSONArray array) throws JSONException {
		// An empty page shows the empty image and clears data on refresh, or shows a "no more"
		// toast on load-more. Either way it turns off pull-to-load.
		int length = array.length();
		if (length == 0) {
			if (mIsRefresh) {
				mImageView.setVisibility(View.VISIBLE);
				mOrderListView.setVisibility(View.GONE);
				data.clear();
				mCurrentPage = 1;
				mOrderListView.stopRefresh(); // 下拉刷新完毕
			} else {
				mImageView.setVisibility(View.GONE);
				mOrderListView.setVisibility(View.VISIBLE);
				mOrderListView.stopLoadMore(); // 上拉加载完毕
				T.showShort(getActivity(), "没有更多订单了.");
			}
			mOrderListView.setPullLoadEnable(false);
			mOrderListView.setPullRefreshEnable(true);
		} else {
			// A non-empty refresh clears data and resets the page; a non-empty load-more keeps the
			// rows and moves mCurrentPage on by one.
			if (mIsRefresh) {
				mImageView.setVisibility(View.GONE);
				mOrderListView.setVisibility(View.VISIBLE);
				data.clear();
				mCurrentPage = 1;
				mOrderListView.stopRefresh(); // 下拉刷新完毕
			} else {
				mImageView.setVisibility(View.GONE);
				mOrderListView.setVisibility(View.VISIBLE);
				mCurrentPage++;
				mOrderListView.stopLoadMore(); // 上拉加载完毕

			}

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<>();

				map.put("carId", jsonObject.getString("carId"));
				map.put("carNumber", jsonObject.getString("carNumber"));
				map.put("customerId", jsonObject.getString("customerId"));
				map.put("littleIcon", jsonObject.getString("littleIcon"));
				map.put("manufacturerName",
						jsonObject.getString("manufacturerName"));
				map.put("merchantId", jsonObject.getString("merchantId"));
				map.put("orderId", jsonObject.getString("orderId"));
				map.put("orderStatus", jsonObject.getString("orderStatus"));
				map.put("priceTypeName", jsonObject.getString("priceTypeName"));
				map.put("realityReturnSiteName",
						jsonObject.getString("realityReturnSiteName"));
				map.put("relityGetSiteName",
						jsonObject.getString("relityGetSiteName"));
				map.put("returnCarConfirm",
						jsonObject.getString("returnCarConfirm"));
				map.put("schemingGetSiteName",
						jsonObject.getString("schemingGetSiteName"));
				map.put("schemingGetTime",
						jsonObject.getString("schemingGetTime"));
				map.put("totalCost", jsonObject.getString("totalCost"));
				map.put("realityGetTime",
						jsonObject.getString("realityGetTime"));
				map.put("deviceStatus", jsonObject.getString("deviceStatus"));
				map.put("deviceNO", jsonObject.getString("deviceNO"));
				map.put("realityReturnTime",
						jsonObject.getString("realityReturnTime"));
				map.put("typeName", jsonObject.getString("typeName"));
				map.put("useCost", jsonObject.getString("useCost"));
				map.put("createdTime", jsonObject.getString("createdTime"));
				map.put("maintenanceCost",
						jsonObject.getString("maintenanceCost"));
				map.put("perKmsCost", jsonObject.getString("perKmsCost"));
				map.put("httpServerURL", jsonObject.getString("httpServerURL"));
				map.put("hotTel", jsonObject.getString("hotTel"));
				map.put("insuranceCost", jsonObject.getString("insuranceCost"));
				map.put("redShare", jsonObject.getString("redShare"));

				// Keeps the carId of the last row in this page.
				if ((i + 1) == length) {
					this.mMinId = jsonObject.getInt("carId");
				}
				data.add(map);
			}

			// A short page marks the end: 5 rows with a threshold of 7 turns load-more off, while
			// a full 7 keeps it on.
			if (length < mPrePageCount) {
				mOrderListView.setPullLoadEnable(false);
				mOrderListView.setPullRefreshEnable(true);
			} else {
				mOrderListView.setPullLoadEnable(true);
				mOrderListView.setPullRefreshEnable(true);
			}

			// Recomputed from the last row of the whole list; carId must be an integer string
			// here, since Integer.valueOf is outside the JSON error handling.
			mMinId = Integer.valueOf(data.get(data.size() - 1).get("carId")
					.toString());
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onRefresh() {
		mIsRefresh = true;
		queryAllOrders("1");
	}

	@Override
	public void onLoadMore() {
		mIsRefresh = false;
		
		// Evaluated left to right, so the integer sum comes before concatenation: page 2 gives
		// "3".
		queryAllOrders(mCurrentPage + 1+"");
	}

	@Override
	public void cancelTheOrder(View v, final int position) {
		// The confirmation's buttons are swapped: the positive "取消" does nothing, and the negative
		// "确定" sends the cancel using the row's typeName as carTypeName.
		index = position;
		IOSAlertDialog iosDialog = new IOSAlertDialog(getActivity());
		iosDialog
				.builder()
				.setTitle("小易温馨提示")
				.setMessage("真的要取消预约吗?")
				.setPositiveButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				})
				.setNegativeButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelOrder(data.get(position).get("orderId")
								.toString(), data.get(position)
								.get("manufacturerName").toString(), data
								.get(position).get("typeName").toString(), data
								.get(position).get("carNumber").toString(),
								data.get(position).get("carId").toString());
					}
				}).show();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onThreeClick(View v, final int position, String status) {
		index = position;
		// Honk throttle per order: while the saved count is 3 or less, a honk needs more than 10 s
		// since the last one, and after that more than 60 s. With count 2 and the last honk 4 s
		// ago, the toast says to wait 6 s.
		if (status.equals("鸣笛")) {
			// 同一订单前3次鸣笛间隔10秒，之后间隔60秒
			if (SPUtils.contains(getActivity(), "mingdi")) {
				String str = (String) SPUtils.get(getActivity(), "mingdi", "");
				String[] parts = str.split("-");
				if (parts[0].equals(data.get(index).get("orderId").toString())) {
					if (Integer.parseInt(parts[1]) <= 3) {
						Date now = new Date();
						// Milliseconds converted to whole seconds by integer division.
						long jiange = (now.getTime() - Long
								.parseLong(parts[2])) / 1000;
						if (jiange > 10) {
							honkingFindingTheCar(
									data.get(position).get("deviceNO")
											.toString(), data.get(position)
											.get("orderId").toString());
						} else {
							T.showShort(getActivity(), "再次鸣笛请等待"
									+ (10 - jiange) + "秒");
						}
					} else {
						Date now = new Date();
						long jiange = (now.getTime() - Long
								.parseLong(parts[2])) / 1000;
						if (jiange > 60) {
							honkingFindingTheCar(
									data.get(position).get("deviceNO")
											.toString(), data.get(position)
											.get("orderId").toString());
						} else {
							T.showShort(getActivity(), "再次鸣笛请等待"
									+ (60 - jiange) + "秒");
						}
					}
				} else {

					// A record for a different order does not throttle; the new order is honked at
					// once.
					honkingFindingTheCar(data.get(position).get("deviceNO")
							.toString(), data.get(position).get("orderId")
							.toString());
				}
			} else {
				honkingFindingTheCar(data.get(position).get("deviceNO")
						.toString(), data.get(position).get("orderId")
						.toString());
			}
		}
		if (status.equals("取车")) {
			// Pick-up first shows the car's photos; the unlock is only sent once CarImagesActivity
			// returns result code 90.
			queryCarImage(data.get(position).get("orderId").toString());
		}
		if (status.equals("支付")) {
			view = v;
			// A totalCost of "0", "0.00" or "0.0" settles the order at once. Anything else first
			// fetches the coupon count and balance, and that response opens the payment popup.
			if (data.get(index).get("totalCost").toString().equals("0")
					|| data.get(index).get("totalCost").toString()
							.equals("0.00")
					|| data.get(index).get("totalCost").toString()
							.equals("0.0")) {

				changOrderStatus(data.get(index).get("orderId").toString());
			} else {
				queryCouponNumber(data.get(index).get("merchantId").toString());
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void theCarAlso(View v, final int position, String type) {
		index = position;
		// The red-packet button saves the order id and requests share URLs with AnimationTag "0".
		if (type.equals("发红包")) {
			SPUtils.put(getActivity(), "orderId", data.get(index).get("orderId")
					.toString());
			AnimationTag = "0";
			requestUrl();

		} else if (type.equals("开门")) {
			openDoor(data.get(position).get("deviceNO").toString(), data.get(
					position).get("orderId").toString());
		} else if (type.equals("关门")) {
			shutDoor(data.get(position).get("deviceNO").toString(), data.get(
					position).get("orderId").toString());
		} else if (type.equals("申请还车")) {
			// Returning a car goes through two dialogs: a charging reminder, then showCallDialog,
			// whose call button sends applyCar.
			IOSAlertDialog iosDialog = new IOSAlertDialog(getActivity());
			iosDialog
					.builder()
					.setTitle("小易温馨提示")
					.setMessage("请您把充电枪插到车上充电，方便别人下次租车，我们会给您大大的好评！")
					.setPositiveButton("确认充电", new OnClickListener() {

						@Override
						public void onClick(View v) {

							showCallDialog();

						}
					})
					.setNegativeButton("我再看看", new OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					}).show();
		} else {
			// Any other type falls through to the return reminder, built on the reused dialog
			// field; confirming sends the return device command for the row at index.
			dialog.builder()
					.setTitle("小易温馨提示")
					.setMessage("请将钥匙插于钥匙孔上，并关好车窗。")
					.setNegativeButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							theCarAlso(data.get(index).get("deviceNO")
									.toString(), data.get(index).get("orderId")
									.toString(), data.get(index)
									.get("carNumber").toString(), data
									.get(index).get("carId").toString(), data
									.get(index).get("merchantId").toString());
						}
					}).show();
		}
	}

	public void showCallDialog() {
		IOSAlertDialog iosDialog = new IOSAlertDialog(getActivity());
		// 电话号码加下划线并着色
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				"请致电" + data.get(index).get("hotTel").toString() + "联系客服审核车辆。");
		spannableStringBuilder.setSpan(
				new UnderlineSpan(),
				3,
				data.get(index).get("hotTel").toString().length() + 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.txt_bule)), 3,
				data.get(index).get("hotTel").toString().length() + 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		iosDialog
				.builder()
				.setTitle("小易温馨提示")
				.setMessage(spannableStringBuilder)
				.setPositiveButton("致电", new OnClickListener() {

					@Override
					public void onClick(View v) {

						// applyCar's success branch refreshes the row and opens the dialer.
						applyCar(data.get(index).get("orderId").toString(),
								data.get(index).get("carId").toString(), data
										.get(index).get("merchantId")
										.toString());

					}
				}).setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}).show();
	}

	private void showPopupWindos(View v, String amount, String count) {
		// Every opening resets coupon, balance and channel state to the defaults: no coupon,
		// Alipay, balance deduction on.
		couponType = "";
		isFrist = true; // 优惠券默认
		mCouponBalance = "0";
		couponId = "";
		couponId1 = "";
		isCheck = false;
		mChooseType = 1; // 支付宝默认
		isMidariaCoinCheck = true; // 余额抵扣默认
		mRealityMidariaCoin = "0"; // 使用余额个数
		mRealityCouponBalance = "0";// 使用优惠券金额
		mMidariaCoinChooseType = 1;
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_order_car_payment, null);
		// Focusable, so key events and outside taps go to the popup; the key listener further down
		// handles back.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();

		TextView cost = (TextView) contentView.findViewById(R.id.textView11);
		mTotal = (TextView) contentView.findViewById(R.id.textView22);
		mTextView = (TextView) contentView.findViewById(R.id.textView6);
		cost.setText("租赁费用" + data.get(index).get("useCost") + "元"
				+ "   保险费用" + data.get(index).get("insuranceCost") + "元");
		mCouponName = (TextView) contentView.findViewById(R.id.textView5);
		mTotal.setText(amount + "元");
		total = amount;
		mBalance = (TextView) contentView.findViewById(R.id.textView7);
		mBalance.setText(count + "张");
		mButton3 = (ImageView) contentView.findViewById(R.id.button3);
		// Dims the activity window to 0.7; every dismissal path puts alpha back to 1.
		lp.alpha = 0.7f;
		getActivity().getWindow().setAttributes(lp);
		final ImageView button5 = (ImageView) contentView
				.findViewById(R.id.button5);
		final ImageView button6 = (ImageView) contentView
				.findViewById(R.id.button6);
		ImageView button1 = (ImageView) contentView
				.findViewById(R.id.ImageView1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
				popupWindow.dismiss();
			}
		});

		Button button2 = (Button) contentView.findViewById(R.id.button2);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				L.v("mRealityMidariaCoin=" + mRealityMidariaCoin
						+ "-----------RealityCouponBalance="
						+ mRealityCouponBalance + "-----------total=" + total);
				// A zero total settles through changOrderStatus. Otherwise addPayRecord starts a
				// payment, and canClick stays false until finshPay, handError or onResume.
				if (Double.parseDouble(total) <= 0) {
					changOrderStatus(data.get(index).get("orderId").toString());
					lp.alpha = 1f;
					getActivity().getWindow().setAttributes(lp);
					popupWindow.dismiss();
				} else {
					lp.alpha = 1f;
					getActivity().getWindow().setAttributes(lp);
					addPayRecord();
					app.setGlobalData("canClick", false);
					popupWindow.dismiss();
				}

			}
		});

		TextView midariaCoin = (TextView) contentView
				.findViewById(R.id.textView8);
		midariaCoin.setText(mMidariaCoin);
		final ImageView midariaCoinButton = (ImageView) contentView
				.findViewById(R.id.button8);

		// Default balance deduction. With totalCost 50 and balance 20, the balance used is 20 and
		// total becomes "30.0". With balance 80, the whole amount of 50 is used and total becomes
		// "0".
		BigDecimal payable = new BigDecimal(total);
		BigDecimal coin = new BigDecimal(mMidariaCoin);
		BigDecimal couponUsed = new BigDecimal(mRealityCouponBalance);
		BigDecimal totalCost = new BigDecimal(data.get(index).get(
				"totalCost").toString());
		if (totalCost.subtract(couponUsed).subtract(coin)
				.doubleValue() >= 0) {
			mRealityMidariaCoin = mMidariaCoin;
			total = totalCost.subtract(couponUsed).subtract(coin)
					.doubleValue()
					+ "";
			mMidariaCoinChooseType = 1;
		} else {
			mRealityMidariaCoin = total;
			total = "0";
			mMidariaCoinChooseType = 1;
		}

		// Clamps any negative result to "0" before display.
		if (new BigDecimal(total).doubleValue() <= 0) {
			total = "0";
		}
		mTotal.setText(total + "元");

		midariaCoinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BigDecimal payable = new BigDecimal(total);
				BigDecimal coin = new BigDecimal(mMidariaCoin);
				BigDecimal couponUsed = new BigDecimal(mRealityCouponBalance);
				BigDecimal totalCost = new BigDecimal(data.get(index).get(
						"totalCost").toString());
				// Turning balance on repeats the default deduction on top of the applied coupon.
				// Turning it off adds the used balance back: total 30 with 20 used becomes "50.0".
				if (!isMidariaCoinCheck) {

					if (totalCost.subtract(couponUsed).subtract(coin)
							.doubleValue() >= 0) {
						mRealityMidariaCoin = mMidariaCoin;
						total = totalCost.subtract(couponUsed)
								.subtract(coin).doubleValue() + "";
						mMidariaCoinChooseType = 1;
						midariaCoinButton
								.setImageResource(R.drawable.sel_pay_treasur_s);
					} else {
						mRealityMidariaCoin = total;
						total = "0";
						mMidariaCoinChooseType = 1;
						button6.setImageResource(R.drawable.sel_pay_treasur_u);
						button5.setImageResource(R.drawable.sel_pay_treasur_u);
						midariaCoinButton
								.setImageResource(R.drawable.sel_pay_treasur_s);
					}

					isMidariaCoinCheck = true;

				} else {
					BigDecimal coinUsed = new BigDecimal(mRealityMidariaCoin);
					total = payable.add(coinUsed).doubleValue() + "";
					mMidariaCoinChooseType = 2;
					midariaCoinButton.setImageResource(R.drawable.sel_pay_treasur_u);
					isMidariaCoinCheck = false;
					mRealityMidariaCoin = "0";
				}

				// Clamped after either direction so the label never shows a negative amount.
				BigDecimal newTotal = new BigDecimal(total);
				if (newTotal.doubleValue() <= 0) {
					total = "0";
				}
				mTotal.setText(total + "元");

			}
		});

		button5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing Alipay while the total is 0 switches balance deduction off and restores
				// the amount, so there is something left to pay: total 0 with 50 of balance used
				// becomes "50.0".
				mChooseType = 1;
				button6.setImageResource(R.drawable.sel_pay_treasur_u);
				button5.setImageResource(R.drawable.sel_pay_treasur_s);

				if (Double.parseDouble(total) <= 0) {

					midariaCoinButton.setImageResource(R.drawable.sel_pay_treasur_u);
					BigDecimal payable = new BigDecimal(total);
					BigDecimal coinUsed = new BigDecimal(mRealityMidariaCoin);
					mRealityMidariaCoin = "0";
					total = payable.add(coinUsed).doubleValue() + "";
					isMidariaCoinCheck = false;
					mMidariaCoinChooseType = 2;
					mTotal.setText(total + "元");
				}

			}
		});
		button6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the Alipay button, for the WeChat channel.
				mChooseType = 2;
				button5.setImageResource(R.drawable.sel_pay_treasur_u);
				button6.setImageResource(R.drawable.sel_pay_treasur_s);

				if (Double.parseDouble(total) <= 0) {

					midariaCoinButton.setImageResource(R.drawable.sel_pay_treasur_u);
					BigDecimal payable = new BigDecimal(total);
					BigDecimal coinUsed = new BigDecimal(mRealityMidariaCoin);
					mRealityMidariaCoin = "0";
					total = payable.add(coinUsed).doubleValue() + "";
					isMidariaCoinCheck = false;
					mMidariaCoinChooseType = 2;
					mTotal.setText(total + "元");

				}

			}
		});

		mButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before any coupon is picked, this opens SelectCarCouponActivity, whose result
				// code 91 is handled in onActivityResult. After a pick, it toggles that coupon on
				// and off.
				if (isFrist) {
					Intent intent = new Intent(getActivity(),
							SelectCarCouponActivity.class);

					intent.putExtra("merchantId", data.get(index)
							.get("merchantId").toString()); // 网点
					intent.putExtra("orderId", data.get(index)
							.get("orderId").toString());
					startActivityForResult(intent, 1);
				} else {
					if (!isCheck) {
						mButton3.setImageResource(R.drawable.sel_pay_treasur_s);
						couponId = couponId1;
						BigDecimal couponBalance = new BigDecimal(mCouponBalance);
						BigDecimal perKmsCost = new BigDecimal(data
								.get(index).get("perKmsCost").toString());
						BigDecimal totalCost = new BigDecimal(data
								.get(index).get("totalCost").toString());
						BigDecimal maintenanceCost = new BigDecimal(data
								.get(index).get("maintenanceCost").toString());
						BigDecimal insuranceCost = new BigDecimal(data
								.get(index).get("insuranceCost").toString());
						BigDecimal maintenanceAndInsurance = maintenanceCost.add(insuranceCost);
						// Type "2" caps the discount at perKmsCost. With totalCost 100 and
						// perKmsCost 30, a coupon of 40 gives "70.0" and a coupon of 20 gives
						// "80". Other types never go below maintenance plus insurance: with that
						// sum at 30, a coupon of 80 gives "30.0" and a coupon of 50 gives "50".
						if (couponType.equals("2")) {
							if (couponBalance.subtract(perKmsCost).doubleValue() > 0) {
								total = totalCost.subtract(perKmsCost)
										.doubleValue()
										+ "";
							} else {
								total = totalCost.subtract(couponBalance) + "";
							}

						} else {
							if (totalCost.subtract(maintenanceAndInsurance)
									.subtract(couponBalance).doubleValue() >= 0) {
								total = totalCost.subtract(couponBalance) + "";
							} else {
								total = maintenanceAndInsurance.doubleValue() + "";
							}
						}
						if (Double.parseDouble(total) <= 0) {
							total = "0.00";
						}

						BigDecimal payable = new BigDecimal(total);
						// Coupon amount actually applied is the cost minus what remains: 100 minus
						// 70 gives "30.0".
						mRealityCouponBalance = totalCost.subtract(
								payable).doubleValue()
								+ "";

						// With balance on, the balance is taken again from the coupon-reduced
						// cost. Cost 100, coupon 30 and balance 20 give total "50.0" with 20 used;
						// a balance of 90 gives -20, clamped to "0.00", with 70 used.
						if (mMidariaCoinChooseType == 1) {
							BigDecimal couponUsed = new BigDecimal(
									mRealityCouponBalance);
							BigDecimal coin = new BigDecimal(
									mMidariaCoin);

							total = totalCost.subtract(couponUsed)
									.subtract(coin).doubleValue() + "";
							if (totalCost.subtract(couponUsed)
									.doubleValue() > coin
									.doubleValue()) {
								mRealityMidariaCoin = mMidariaCoin;
							} else {

								mRealityMidariaCoin = totalCost.subtract(
										couponUsed).doubleValue()
										+ "";
								if (Double.parseDouble(mRealityMidariaCoin) <= 0) {
									mRealityMidariaCoin = "0";
								}
							}
						}

						if (Double.parseDouble(total) <= 0) {
							total = "0.00";
						}
						mBalance.setText("-" + mRealityCouponBalance + "元");
						mTotal.setText(total + "元");
						isCheck = true;
					} else {
						// Turning the coupon off restores totalCost and, if balance is on, uses
						// min(balance, totalCost): cost 100 with balance 120 uses 100 and leaves
						// 0. The label then shows the coupon's face value.
						mButton3.setImageResource(R.drawable.sel_pay_treasur_u);
						couponId = "";
						mBalance.setText("-" + mCouponBalance + "元");
						isCheck = false;
						mRealityCouponBalance = "0";
						total = data.get(index).get("totalCost").toString();
						if (mMidariaCoinChooseType == 1) {

							BigDecimal totalCost = new BigDecimal(data
									.get(index).get("totalCost").toString());

							BigDecimal coinUsed = new BigDecimal(
									mMidariaCoin).min(totalCost);
							mRealityMidariaCoin = coinUsed + "";

							total = totalCost.subtract(coinUsed) + "";
						}
						mTotal.setText(total + "元");
					}
				}

			}
		});

		RelativeLayout relativeLayout = (RelativeLayout) contentView
				.findViewById(R.id.relativeLayout1);
		// This row always opens the coupon picker, even after a coupon has been picked.
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SelectCarCouponActivity.class);
				intent.putExtra("merchantId", data.get(index).get("merchantId")
						.toString()); // 网点
				intent.putExtra("orderId", data.get(index).get("orderId")
						.toString());
				startActivityForResult(intent, 1);
			}
		});

		contentView.setFocusable(true); // 设置PopupWindow可获得焦点
		popupWindow.setTouchable(true); // 设置PopupWindow可触摸
		contentView.setFocusableInTouchMode(true);
		// Because the popup is focusable it receives the back key; this listener closes it and
		// restores the window alpha.
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					lp.alpha = 1f;
					getActivity().getWindow().setAttributes(lp);
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		// 开启
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	// 回调，获取activity的返回结果
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		// The request code is not checked. Result code 90 (from CarImagesActivity) sends the
		// pick-up command, and 91 (from the coupon picker) brings back balance, conponName, id and
		// couponType.
		if (resultCode == 90) {
			openTheDoorToTakeCar(data.get(index).get("deviceNO").toString(),
					data.get(index).get("orderId").toString(),
					data.get(index).get("carNumber").toString(),
					data.get(index).get("carId").toString(),
					data.get(index).get("merchantId").toString());

		}
		if (resultCode == 91) {
			// Writes to the popup's views and fields, so it relies on showPopupWindos having run
			// for the current order.
			mTextView.setText("");
			// From now on mButton3 toggles this coupon instead of opening the picker.
			isFrist = false;
			mButton3.setImageResource(R.drawable.sel_pay_treasur_s);
			isCheck = true;
			mCouponBalance = resultIntent.getStringExtra("balance");
			mCouponName.setText(resultIntent.getStringExtra("conponName"));
			couponId = resultIntent.getStringExtra("id");
			couponId1 = resultIntent.getStringExtra("id");
			couponType = resultIntent.getStringExtra("couponType");

			BigDecimal couponBalance = new BigDecimal(mCouponBalance);
			BigDecimal perKmsCost = new BigDecimal(data.get(index)
					.get("perKmsCost").toString());
			BigDecimal totalCost = new BigDecimal(data.get(index)
					.get("totalCost").toString());
			BigDecimal insuranceCost = new BigDecimal(data.get(index)
					.get("insuranceCost").toString());
			BigDecimal maintenanceCost = new BigDecimal(data.get(index)
					.get("maintenanceCost").toString());
			BigDecimal maintenanceAndInsurance = maintenanceCost.add(insuranceCost);
			// Same coupon rules as the mButton3 toggle; the two calculations must stay in step
			// when either one changes.
			if (couponType.equals("2")) {
				if (couponBalance.subtract(perKmsCost).doubleValue() > 0) {
					total = totalCost.subtract(perKmsCost).doubleValue()
							+ "";
				} else {
					total = totalCost.subtract(couponBalance) + "";
				}

			} else {
				if (totalCost.subtract(maintenanceAndInsurance).subtract(couponBalance)
						.doubleValue() >= 0) {
					total = totalCost.subtract(couponBalance) + "";
				} else {
					total = maintenanceAndInsurance.doubleValue() + "";
				}
			}
			if (Double.parseDouble(total) <= 0) {
				total = "0.00";
			}

			BigDecimal payable = new BigDecimal(total);

			mRealityCouponBalance = totalCost.subtract(payable)
					.doubleValue() + "";

			// Reapplies the balance on top of the coupon when deduction is on, exactly as in the
			// toggle handler.
			if (mMidariaCoinChooseType == 1) {
				BigDecimal couponUsed = new BigDecimal(mRealityCouponBalance);
				BigDecimal coin = new BigDecimal(mMidariaCoin);

				total = totalCost.subtract(couponUsed).subtract(coin)
						.doubleValue() + "";
				if (totalCost.subtract(couponUsed).doubleValue() > coin
						.doubleValue()) {
					mRealityMidariaCoin = mMidariaCoin;
				} else {

					mRealityMidariaCoin = totalCost.subtract(couponUsed)
							.doubleValue() + "";
					if (Double.parseDouble(mRealityMidariaCoin) <= 0) {
						mRealityMidariaCoin = "0";
					}
				}
			}

			if (Double.parseDouble(total) <= 0) {
				total = "0.00";
			}
			mBalance.setText("-" + mRealityCouponBalance + "元");
			mTotal.setText(total + "元");
		}
	}

	/**
	 * 处理错误信息
	 */
	@Override
	protected void handError(Object tag, String errorInfo) {
		// Both indicators are stopped because the failed request could have come from either a
		// refresh or a load-more.
		if (tag.equals("queryAllOrders")) {
			// 防止下拉加载或者下拉刷新失败
			mOrderListView.stopRefresh();
			mOrderListView.stopLoadMore();

		}
		if (tag.equals("addPayRecord")) {
			// Re-enables the payment popup after a failed addPayRecord.
			app.setGlobalData("canClick", true);
		}

	}

	@Override
	public void onResume() {
		// Runs on every resume, including the return from payment or share screens, so the list is
		// always reloaded from page 1.
		app.setGlobalData("canClick", true);
		super.onResume();
		mIsRefresh = true;
		queryAllOrders("1");

	}

	@Override
	public void finshPay(String resultInfo, String resultStatus) {
		// canClick is re-enabled for every result. Only "9000" counts as success and requests
		// share URLs. The codes listed further down each show a toast and report to the server
		// with outOrderId; any other code reports nothing.
		app.setGlobalData("canClick", true);
		if (TextUtils.equals(resultStatus, "9000")) {
			// Takes the third "&" field, then the part after "=", and drops its first and last
			// characters: `a&b&c="XYZ"` gives XYZ.
			String[] split = resultInfo.split("&");
			String[] split2 = split[2].split("=");
			String substring = split2[1].substring(1, split2[1].length() - 1);
			Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			mToDateStr = sf.format(c.getTime());
			requestUrl();

			// Set after requestUrl has been posted; it takes effect before the asynchronous
			// rentShare response reads it.
			AnimationTag = "1";
		} else {
			// 判断resultStatus 为非"9000"则代表可能支付失败
			if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT)
						.show();
				personalFailureCharge(resultStatus, "支付结果确认中"); // 返回客户端支付结果
			}
			if (TextUtils.equals(resultStatus, "4000")) {
				Toast.makeText(getActivity(), "订单支付失败", Toast.LENGTH_SHORT)
						.show();
				personalFailureCharge(resultStatus, "订单支付失败"); // 返回客户端支付结果

			}
			if (TextUtils.equals(resultStatus, "6001")) {
				Toast.makeText(getActivity(), "用户中途取消", Toast.LENGTH_SHORT)
						.show();
				personalFailureCharge(resultStatus, "用户中途取消"); // 返回客户端支付结果
			}
			if (TextUtils.equals(resultStatus, "6002")) {
				Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT)
						.show();
				personalFailureCharge(resultStatus, "网络连接出错"); // 返回客户端支付结果
			}

		}
	}
}
