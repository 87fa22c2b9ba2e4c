/*
 * Declares one callback-style call per backend endpoint, and every call returns void, so a result
 * reaches the caller only through the BaseCallback passed in. Most calls share the shape (Context,
 * params, callback, responseClass); the rest take typed arguments, or nothing besides the
 * callback. Only sendRequest bounds its callback to BaseResponse subtypes. Elsewhere the callback
 * and responseClass are raw types, so nothing at compile time checks that they match each other.
 */
package cn.midaria.api;

import android.content.Context;

import cn.midaria.bean.BaseResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求：每个方法对应一个后台接口，由 ApiClient 实现
 */
public interface ApiService {

    /**
     * The caller supplies the endpoint url here, while the named methods below take none, so their
     * endpoint must come from the implementing class. The callback is bounded by ? extends
     * BaseResponse, which is the only such bound in the interface.
     */
    void sendRequest(Context context, String url, Map<String, String> params, BaseCallback<? extends BaseResponse> callback, Class responseClass);

    void checkVersion(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void findUrl(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void login(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void registerOne(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void changePassword(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void forgetPassword(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void sendRegisterCode(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void sendChangePasswordCode(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void logout(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void findAgreement(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void findMiteSite(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void siteList(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void parkList(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    /**
     * Declared with HashMap rather than Map, like several methods below. A caller holding any
     * other Map must copy it into a HashMap before calling.
     */
    void findCarBySiteCode(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void bookForLock(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    /**
     * Unlike its neighbours, this call has no responseClass parameter, so the caller does not
     * choose the response type.
     */
    void findAllDiscountCar(Context context, Map<String, String> params, BaseCallback callback);

    void queryCouponById(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void payQueryCouponById(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    /**
     * Takes only a Context and a callback, so the caller cannot pass any request fields.
     */
    void findCouponRule(Context context, BaseCallback callback);

    void queryUnUseCouponById(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    /**
     * The coupon number is passed as a plain String instead of inside a params map.
     */
    void bindNewCoupon(Context context, String couponNo, BaseCallback callback);

    void stakeList(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void parkLockList(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void orderForStakeList(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void newChargeOrder(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void findAllCity(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void getMerchantHotTel(Context context, BaseCallback callback);

    void findNewAllPrePaidDeposit(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void findAllPrePaidBalance(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void findNewAllPrePaidBalance(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void applyDrawBack(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void checkCanTransferToBalance(Context context, Map<String, String> params, BaseCallback callback);

    void transferToBalance(Context context, Map<String, String> params, BaseCallback callback);

    /**
     * The page number is an int argument rather than a params entry, so the caller does not format
     * it as a string.
     */
    void queryDepositInfo(Context context, int currentPage, BaseCallback callback);

    void queryRechargeInfo(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void collectLocation(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void queryErService(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void queryErServiceList(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void findMerchantAgreement(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void judgePortIsUsing(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void readMerchantAgreement(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void readAgreement(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void getNewUserInfo(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void updateIcon(Context context, String icon, BaseCallback callback);

    void updateUserCommonInfo(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void getUserCommonInfo(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void updateRe(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void findUserInfo(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void registerTwoDfs(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void customerCarInfo(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void certificateCustomerCarDfs(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void parkInfor(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void getAllShowActivities(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void shareSuccess(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void findMiteSiteById(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    /**
     * Unlike sendRequest, the url comes before the Context and params must be a HashMap. A call
     * written in sendRequest's argument order will not compile.
     */
    void sendToUrl(String url, Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void orderCancel(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void getPaidOrderDetail(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void orderDetailForStake(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void parkOrderInfo(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void getCarImages(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void findNewCurrentOrder(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void findNewHistoryCarOrderList(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void currentOrderList(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void historyOrderList(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void parkOrderList(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void getCarImagesOrder(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void getNewPrice(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void addNewVerUserOrderInsurance(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void deleteUserOrder(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void applyNewReturnCar(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void saveReturnCar(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void newCancelOrder(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void cancelBookForPark(Context context, HashMap<String, String> params, BaseCallback callback, Class responseClass);

    void findHistoryFeedback(Context context, Map<String, String> params, BaseCallback callback);

    void saveAndUpdateFeedback(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void judgeOrderStatus(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void checkOrderStatus(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void getParkingOrderInfo(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void redEnvelopeShare(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void checkNewAutoReturnCar(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void getUnpaidOrderDetail(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void addAlipayRecordWithBalance(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void payNewCarOrderByOthers(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void addNewStakeAlipayRecordWithBalance(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void changeNewStakeOrderChargeWithBalance(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void addNewAlipayRecord(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void changeAlipayRecordCode(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void payNewCarOrderByWalletMoney(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void saveReturnCarZQZC(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void checkCanFeedback(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void checkBlacklist(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    void checkNewTCPrice(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    /**
     * orderId and password are both Strings in a fixed order, so swapping them still compiles.
     */
    void sendPasswordSms(Context context, String orderId, String password, BaseCallback callback);

    /**
     * lat and lng are Strings, so the caller chooses their formatting and precision. Swapping them
     * is not caught by the compiler.
     */
    void addCustomerLocate(Context context, String city, String lat, String lng, BaseCallback callback);

    void findCarByCarNumber(Context context, Map<String, String> params, BaseCallback callback, Class responseClass);

    /**
     * Takes the order id directly but still lets the caller choose responseClass.
     */
    void getSettleAccount(Context context, String orderId, BaseCallback callback, Class responseClass);

    /**
     * All four values are Strings in the order priceId, km, duration, merchantId. The compiler
     * cannot catch a swap between any of them.
     */
    void getCostEstimate(Context context, String priceId, String km, String duration, String merchantId, BaseCallback callback);

    void payCallback(Context context, Map<String, String> params, BaseCallback callback);

    void checkUser(Context context, BaseCallback callback);

    void release(Object object);
}
