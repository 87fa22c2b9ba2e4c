/*
 * Sends every server call the app makes through the ApiService interface. Most public methods pick
 * a fixed endpoint, optionally build or adjust the parameter map, and hand off to postRequest or
 * getRequest; sendRequest handles URLs chosen by the caller. Every path that sends anything runs
 * checkNetwork first, which reports through the caller's BaseCallback and stops when there is no
 * network. Transfer and parsing are left to HttpRequester's static methods. Each call passes them
 * the class to parse into, the calling Context's class, and an ApiCallback wrapping the Context
 * and the caller's callback. The five channel methods near the end route to emptyRequest, whose
 * body does nothing.
 */
package cn.midaria.api;

import android.content.Context;

import cn.midaria.UserSession;
import cn.midaria.api.http.HttpRequester;
import cn.midaria.bean.BaseResponse;
import cn.midaria.model.CostEstimateResult;
import cn.midaria.model.result.CouponRuleResult;
import cn.midaria.model.result.DepositInfoResult;
import cn.midaria.model.result.DiscountCarResult;
import cn.midaria.model.result.FeedbackHistoryResult;
import cn.midaria.model.result.HotTelResult;
import cn.midaria.model.result.MarginStatusResult;
import cn.midaria.model.result.UserCheckResult;
import cn.midaria.util.ListUtil;
import cn.midaria.util.NetworkUtil;
import cn.midaria.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The only instance state is the api field, written once by the constructor. Each request carries
 * its own Context, parameters and callback as arguments, so nothing else is shared between calls
 * made through one instance.
 */
public class ApiClient implements ApiService {

    private HttpRequester api;

    /**
     * The Context given here only builds the HttpRequester kept in api. The Context passed to each
     * request method is a separate argument and may be a different object.
     */
    public ApiClient(Context context) {
        api = new HttpRequester(context);
    }

    /**
     * Returns true when NetworkUtil reports a network, letting the caller go on. Otherwise it
     * passes a fixed message to showNetworkError and returns false, and every caller then returns
     * before building a request. A null callback is allowed; the offline case is then silent.
     */
    private boolean checkNetwork(Context context, BaseCallback callback) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.showNetworkError("暂无网络，请稍后再试", "");
            }
            return false;
        }
        return true;
    }

    /**
     * Shared body of the POST endpoints: after the network check it passes url, params and the
     * parse target to HttpRequester.post. params may be null, as checkUser passes, and this method
     * does not check for that. The caller's callback is always wrapped in a new ApiCallback
     * together with the Context before it reaches HttpRequester.
     */
    private void postRequest(Context context, String url, Map<String, String> params,
                             BaseCallback<? extends BaseResponse> callback, Class responseClass) {
        if (!checkNetwork(context, callback)) {
            return;
        }

        // HttpRequester receives context.getClass() as its fourth argument, not the Context. The
        // Context itself travels only inside the ApiCallback.
        HttpRequester.post(url, params, responseClass, context.getClass(), new ApiCallback(context, callback));
    }

    /**
     * Same shape as postRequest but calls HttpRequester.get. The helper a method calls is what
     * decides its verb, so swapping postRequest for getRequest in one method changes that endpoint
     * alone.
     */
    private void getRequest(Context context, String url, Map<String, String> params,
                            BaseCallback<? extends BaseResponse> callback, Class responseClass) {
        if (!checkNetwork(context, callback)) {
            return;
        }

        HttpRequester.get(url, params, responseClass, context.getClass(), new ApiCallback(context, callback));
    }

    /**
     * Entry point for URLs decided by the caller. The network check runs before the URL check, so
     * with no network and an empty URL the callback sees only the no-network message. A URL that
     * StringUtil.isEmpty rejects gets a busy-server message in both arguments and no request.
     * Sending goes through HttpRequester.send, not post or get.
     */
    @Override
    public void sendRequest(Context context, String url, Map<String, String> params,
                            BaseCallback<? extends BaseResponse> callback, Class responseClass) {
        if (!checkNetwork(context, callback)) {
            return;
        }
        if (StringUtil.isEmpty(url)) {
            if (callback != null) {
                callback.showNetworkError("网络或服务器繁忙，请稍候重试", "网络或服务器繁忙，请稍候重试");
            }
            return;
        }
        HttpRequester.send(url, params, responseClass, context.getClass(), new ApiCallback(context, callback));
    }

    /**
     * From here on each method maps one ApiService call to one fixed endpoint, and params are
     * forwarded as given. Any keys an endpoint needs must already be in the caller's map unless
     * the method builds the map itself. Methods with a responseClass argument let the caller pick
     * the parse target; the others fix it in the body.
     */
    @Override
    public void checkVersion(Context context, Map<String, String> params, BaseCallback callback,
                             Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/version/checkVersion.htm", params, callback, responseClass);
    }

    @Override
    public void findUrl(Context context, Map<String, String> params, BaseCallback callback,
                        Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/user/findUrl.htm", params, callback, responseClass);
    }

    @Override
    public void login(Context context, Map<String, String> params, BaseCallback callback,
                      Class responseClass) {
        // Login and the password and verification-code calls below sit under the user-api path
        // prefix, while most other endpoints in this class sit under order-api.
        postRequest(context, "https://api.carshare.example/user-api/api/user/login", params, callback, responseClass);
    }

    @Override
    public void registerOne(Context context, Map<String, String> params, BaseCallback callback,
                            Class responseClass) {
        // This registration call is posted under order-api, although sendRegisterCode and the
        // other account calls around it use user-api.
        postRequest(context, "https://api.carshare.example/order-api/api/user/newRegisterOne.htm", params, callback, responseClass);
    }

    @Override
    public void changePassword(Context context, Map<String, String> params, BaseCallback callback,
                               Class responseClass) {
        postRequest(context, "https://api.carshare.example/user-api/api/user/changePassword", params, callback, responseClass);
    }

    @Override
    public void forgetPassword(Context context, Map<String, String> params, BaseCallback callback,
                               Class responseClass) {
        postRequest(context, "https://api.carshare.example/user-api/api/user/forgetPassword", params, callback, responseClass);
    }

    @Override
    public void sendRegisterCode(Context context, Map<String, String> params, BaseCallback callback,
                                 Class responseClass) {
        postRequest(context, "https://api.carshare.example/user-api/api/user/sendVerifyCodeForRegister", params, callback, responseClass);
    }

    @Override
    public void sendChangePasswordCode(Context context, Map<String, String> params, BaseCallback callback,
                                       Class responseClass) {
        postRequest(context, "https://api.carshare.example/user-api/api/user/sendVerifyCodeForChangePassword", params, callback, responseClass);
    }

    @Override
    public void logout(Context context, Map<String, String> params, BaseCallback callback,
                       Class responseClass) {
        postRequest(context, "https://api.carshare.example/user-api/api/user/logout", params, callback, responseClass);
    }

    @Override
    public void findAgreement(Context context, Map<String, String> params, BaseCallback callback,
                              Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/agreement/findPtAgreement.htm", params, callback, responseClass);
    }

    @Override
    public void findMiteSite(Context context, Map<String, String> params, BaseCallback callback,
                             Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/MiteSite/findMiteSite.htm", params, callback, responseClass);
    }

    @Override
    public void siteList(Context context, Map<String, String> params, BaseCallback callback,
                         Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/charge/siteList.htm", params, callback, responseClass);
    }

    @Override
    public void parkList(Context context, Map<String, String> params, BaseCallback callback,
                         Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/park/parkList.htm", params, callback, responseClass);
    }

    /**
     * Some signatures take HashMap and others Map only because ApiService declares them so;
     * postRequest and getRequest accept any Map.
     */
    @Override
    public void findCarBySiteCode(Context context, HashMap<String, String> params,
                                  BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/MiteSite/findCarBySiteCode.htm", params, callback, responseClass);
    }

    @Override
    public void bookForLock(Context context, HashMap<String, String> params, BaseCallback callback,
                            Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/park/bookForLock.htm", params, callback, responseClass);
    }

    /**
     * The parse target is fixed to DiscountCarResult, so callers cannot choose another type here;
     * the request is a GET.
     */
    @Override
    public void findAllDiscountCar(Context context, Map<String, String> params,
                                   BaseCallback callback) {
        getRequest(context, "https://api.carshare.example/order-api/api/cal/findAllDiscountCar.htm", params, callback, DiscountCarResult.class);
    }

    /**
     * The three newcoupon queries, this one, payQueryCouponById and queryUnUseCouponById, are all
     * POSTs that differ only in endpoint; the caller chooses the parse target for each.
     */
    @Override
    public void queryCouponById(Context context, Map<String, String> params, BaseCallback callback,
                                Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/newcoupon/queryCouponById.htm", params, callback, responseClass);
    }

    @Override
    public void payQueryCouponById(Context context, Map<String, String> params, BaseCallback callback,
                                   Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/newcoupon/payQueryCouponById.htm", params, callback, responseClass);
    }

    /**
     * Sends no parameters: null goes through getRequest straight to HttpRequester.get, and the
     * result is always parsed as CouponRuleResult.
     */
    @Override
    public void findCouponRule(Context context, BaseCallback callback) {
        getRequest(context, "https://api.carshare.example/order-api/api/coupon/findCouponRule.htm", null, callback, CouponRuleResult.class);
    }

    @Override
    public void queryUnUseCouponById(Context context, Map<String, String> params, BaseCallback callback,
                                     Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/newcoupon/queryUnUseCouponById.htm", params, callback, responseClass);
    }

    /**
     * Builds its own one-entry map from couponNo, so callers pass a single value. A null couponNo
     * is still stored, since HashMap accepts null values, and is sent on unchanged. The reply is
     * parsed as BaseResponse.
     */
    @Override
    public void bindNewCoupon(Context context, String couponNo, BaseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("couponNo", couponNo);
        postRequest(context, "https://api.carshare.example/order-api/api/user/coupon/bindNewCoupon.htm", params, callback, BaseResponse.class);
    }

    @Override
    public void stakeList(Context context, HashMap<String, String> params, BaseCallback callback,
                          Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/charge/stakeList.htm", params, callback, responseClass);
    }

    @Override
    public void parkLockList(Context context, HashMap<String, String> params,
                             BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/park/parkLockList.htm", params, callback, responseClass);
    }

    @Override
    public void orderForStakeList(Context context, HashMap<String, String> params,
                                  BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/charge/orderForStakeList.htm", params, callback, responseClass);
    }

    @Override
    public void newChargeOrder(Context context, HashMap<String, String> params,
                               BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/charge/newChargeOrderService.htm", params, callback, responseClass);
    }

    /**
     * Builds the request with HttpRequester.RequestBuilder so it can turn on showLoading. Because
     * postRequest and getRequest are bypassed, the network check is repeated here by hand. Unlike
     * those helpers, no context.getClass() is passed.
     */
    @Override
    public void findAllCity(Context context, HashMap<String, String> params, BaseCallback callback,
                            Class responseClass) {
        if (!checkNetwork(context, callback)) {
            return;
        }
        // Each builder call sets one part: url, GET, params, parse target, the wrapped callback
        // and the loading flag. execute comes last, after all of them are set.
        new HttpRequester.RequestBuilder()
                .url("https://api.carshare.example/order-api/api/MiteSite/findAllCity.htm")
                .get()
                .params(params)
                .responseClass(responseClass)
                .callback(new ApiCallback(context, callback))
                .showLoading(true)
                .execute();
    }

    /**
     * Takes no parameters from the caller. The map always holds a single merchantId entry with the
     * literal value below, so every call asks about the same merchant, and the reply is parsed as
     * HotTelResult.
     */
    @Override
    public void getMerchantHotTel(Context context, BaseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("merchantId", "1");
        postRequest(context, "https://api.carshare.example/order-api/api/MerchantInfo/getMerchantHotTel.htm", params, callback, HotTelResult.class);
    }

    /**
     * The three prepaid deposit and balance reads use GET, while applyDrawBack and the transfer
     * calls after them use POST.
     */
    @Override
    public void findNewAllPrePaidDeposit(Context context, Map<String, String> params,
                                         BaseCallback callback, Class responseClass) {
        getRequest(context, "https://api.carshare.example/order-api/api/Account/findNewAllPrePaidDeposit.htm", params, callback, responseClass);
    }

    @Override
    public void findAllPrePaidBalance(Context context, Map<String, String> params,
                                      BaseCallback callback, Class responseClass) {
        getRequest(context, "https://api.carshare.example/order-api/api/Account/findAllPrePaidBalance.htm", params, callback, responseClass);
    }

    @Override
    public void findNewAllPrePaidBalance(Context context, Map<String, String> params,
                                         BaseCallback callback, Class responseClass) {
        getRequest(context, "https://api.carshare.example/order-api/api/Account/findNewAllPrePaidBalance.htm", params, callback, responseClass);
    }

    @Override
    public void applyDrawBack(Context context, Map<String, String> params, BaseCallback callback,
                              Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/Account/applyDrawBack.htm", params, callback, responseClass);
    }

    /**
     * Nothing in this class requires checkCanTransferToBalance to run before transferToBalance.
     * Each sends its own POST, with fixed parse targets MarginStatusResult and BaseResponse.
     */
    @Override
    public void checkCanTransferToBalance(Context context, Map<String, String> params,
                                          BaseCallback callback) {
        postRequest(context, "https://api.carshare.example/order-api/api/Account/checkCanTransferToBalance.htm", params, callback, MarginStatusResult.class);
    }

    @Override
    public void transferToBalance(Context context, Map<String, String> params,
                                  BaseCallback callback) {
        postRequest(context, "https://api.carshare.example/order-api/api/Account/transferToBalance.htm", params, callback, BaseResponse.class);
    }

    /**
     * The page number becomes the only parameter through string concatenation, so currentPage 3 is
     * sent as "3" and a negative value as is, for example -1 as "-1". No range check happens here.
     */
    @Override
    public void queryDepositInfo(Context context, int currentPage, BaseCallback callback) {
        Map params = new HashMap<>();
        params.put("currentPage", currentPage + "");
        getRequest(context, "https://api.carshare.example/order-api/api/Account/queryDepositInfo.htm", params, callback, DepositInfoResult.class);
    }

    @Override
    public void queryRechargeInfo(Context context, Map<String, String> params, BaseCallback callback,
                                  Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/Account/queryRechargeInfo.htm", params, callback, responseClass);
    }

    @Override
    public void collectLocation(Context context, Map<String, String> params, BaseCallback callback,
                                Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/collect/collectLocation.htm", params, callback, responseClass);
    }

    @Override
    public void queryErService(Context context, Map<String, String> params, BaseCallback callback,
                               Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/charge/queryErService.htm", params, callback, responseClass);
    }

    /**
     * Posts to the same endpoint as queryErService; the two differ only in the responseClass their
     * callers supply.
     */
    @Override
    public void queryErServiceList(Context context, Map<String, String> params, BaseCallback callback,
                                   Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/charge/queryErService.htm", params, callback, responseClass);
    }

    @Override
    public void findMerchantAgreement(Context context, Map<String, String> params,
                                      BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/agreement/findMerchantAgreement.htm", params, callback, responseClass);
    }

    @Override
    public void judgePortIsUsing(Context context, Map<String, String> params, BaseCallback callback,
                                 Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/charge/judgePortIsUseing.htm", params, callback, responseClass);
    }

    @Override
    public void readMerchantAgreement(Context context, Map<String, String> params,
                                      BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/agreement/readMerchantAgreement.htm", params, callback, responseClass);
    }

    @Override
    public void readAgreement(Context context, Map<String, String> params, BaseCallback callback,
                              Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/agreement/readAgreement.htm", params, callback, responseClass);
    }

    /**
     * userType is put into the map returned by ListUtil.copyMap rather than into params directly.
     * Map.put replaces existing keys, so any userType already present is overridden with the
     * literal here in what is sent.
     */
    @Override
    public void getNewUserInfo(Context context, Map<String, String> params, BaseCallback callback,
                               Class responseClass) {
        Map<String, String> userInfoParams = ListUtil.copyMap(params);
        userInfoParams.put("userType", "1");
        postRequest(context, "https://api.carshare.example/order-api/api/user/info/getNewUserInfo.htm", userInfoParams, callback, responseClass);
    }

    @Override
    public void updateIcon(Context context, String icon, BaseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("icon", icon);
        postRequest(context, "https://api.carshare.example/order-api/api/user/updateIcon.htm", params, callback, BaseResponse.class);
    }

    /**
     * The common-info pair splits verbs: the update posts and the read below uses GET, both under
     * the user-api prefix.
     */
    @Override
    public void updateUserCommonInfo(Context context, HashMap<String, String> params,
                                     BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/user-api/api/user/info/updateUserCommonInfo", params, callback, responseClass);
    }

    @Override
    public void getUserCommonInfo(Context context, Map<String, String> params,
                                  BaseCallback callback, Class responseClass) {
        getRequest(context, "https://api.carshare.example/user-api/api/user/info/getUserCommonInfo", params, callback, responseClass);
    }

    @Override
    public void updateRe(Context context, Map<String, String> params,
                         BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/user/info/updateRe.htm", params, callback, responseClass);
    }

    @Override
    public void findUserInfo(Context context, Map<String, String> params,
                             BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/user/findUserInfo.htm", params, callback, responseClass);
    }

    @Override
    public void registerTwoDfs(Context context, Map<String, String> params,
                               BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/user/registerTwoDfs.htm", params, callback, responseClass);
    }

    @Override
    public void customerCarInfo(Context context, Map<String, String> params,
                                BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/carInfo/CustomerCarInfo.htm", params, callback, responseClass);
    }

    @Override
    public void certificateCustomerCarDfs(Context context, Map<String, String> params,
                                          BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/carInfo/certificateCustomerCarDfs.htm", params, callback, responseClass);
    }

    @Override
    public void parkInfor(Context context, Map<String, String> params,
                          BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/park/parkInfor.htm", params, callback, responseClass);
    }

    /**
     * Uses the web path segment under order-api instead of api, and is fetched with GET.
     */
    @Override
    public void getAllShowActivities(Context context, Map<String, String> params, BaseCallback callback,
                                     Class responseClass) {
        getRequest(context, "https://api.carshare.example/order-api/web/activity/getAllShowActivities.htm", params, callback, responseClass);
    }

    /**
     * The endpoint comes from ApiUrls.shareSuccessUrl rather than a literal. postRequest does not
     * check URLs, so an empty or null value there is still handed to HttpRequester.post; only
     * sendRequest rejects empty URLs.
     */
    @Override
    public void shareSuccess(Context context, Map<String, String> params,
                                        BaseCallback callback, Class responseClass) {
        postRequest(context, ApiUrls.shareSuccessUrl, params, callback, responseClass);
    }

    /**
     * Looks up one site with GET, while findMiteSite and findCarBySiteCode post.
     */
    @Override
    public void findMiteSiteById(Context context, Map<String, String> params, BaseCallback callback,
                                 Class responseClass) {
        getRequest(context, "https://api.carshare.example/order-api/api/MiteSite/findMiteSiteById.htm", params, callback, responseClass);
    }

    /**
     * Only reorders the arguments into sendRequest's order, so callers get its empty-URL check and
     * HttpRequester.send.
     */
    @Override
    public void sendToUrl(String url, Context context, HashMap<String, String> params,
                          BaseCallback callback, Class responseClass) {
        sendRequest(context, url, params, callback, responseClass);
    }

    /**
     * Cancellation has three separate endpoints in this class: this one under UserOrder,
     * newCancelOrder under charge and cancelBookForPark under park. Each is a POST with its own
     * params.
     */
    @Override
    public void orderCancel(Context context, HashMap<String, String> params,
                            BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/UserOrder/orderCancel.htm", params, callback, responseClass);
    }

    /**
     * Paid order details are posted, while getUnpaidOrderDetail further down uses GET.
     */
    @Override
    public void getPaidOrderDetail(Context context, Map<String, String> params,
                                   BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/UserOrder/getPaidOrderDetail.htm", params, callback, responseClass);
    }

    @Override
    public void orderDetailForStake(Context context, Map<String, String> params,
                                    BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/charge/orderDetailForStake.htm", params, callback, responseClass);
    }

    @Override
    public void parkOrderInfo(Context context, Map<String, String> params,
                              BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/park/parkOrderInfo.htm", params, callback, responseClass);
    }

    @Override
    public void getCarImages(Context context, Map<String, String> params,
                             BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/carInfo/getCarImages.htm", params, callback, responseClass);
    }

    /**
     * The current and history car order lists are fetched with GET, while the charging and parking
     * order lists below use POST.
     */
    @Override
    public void findNewCurrentOrder(Context context, HashMap<String, String> params,
                                    BaseCallback callback, Class responseClass) {
        getRequest(context, "https://api.carshare.example/order-api/api/UserOrder/findNewCurrentOrder.htm", params, callback, responseClass);
    }

    @Override
    public void findNewHistoryCarOrderList(Context context, HashMap<String, String> params,
                                           BaseCallback callback, Class responseClass) {
        getRequest(context, "https://api.carshare.example/order-api/api/UserOrder/findNewHistoryCarOrderList.htm", params, callback, responseClass);
    }

    @Override
    public void currentOrderList(Context context, HashMap<String, String> params,
                                 BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/charge/currentOrderList.htm", params, callback, responseClass);
    }

    @Override
    public void historyOrderList(Context context, HashMap<String, String> params,
                                 BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/charge/historyOrderList.htm", params, callback, responseClass);
    }

    @Override
    public void parkOrderList(Context context, HashMap<String, String> params,
                              BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/park/parkOrderList.htm", params, callback, responseClass);
    }

    @Override
    public void getCarImagesOrder(Context context, HashMap<String, String> params,
                                  BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/carInfo/getCarImagesOrder.htm", params, callback, responseClass);
    }

    /**
     * The price and insurance calls below pass params through unchanged; any order or price
     * identifiers must already be in the caller's map.
     */
    @Override
    public void getNewPrice(Context context, HashMap<String, String> params,
                            BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/price/getNewPrice.htm", params, callback, responseClass);
    }

    @Override
    public void addNewVerUserOrderInsurance(Context context, HashMap<String, String> params,
                                            BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/UserOrder/addNewVerUserOrderInsurance.htm", params, callback, responseClass);
    }

    @Override
    public void deleteUserOrder(Context context, HashMap<String, String> params,
                                BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/UserOrder/deleteUserOrder.htm", params, callback, responseClass);
    }

    @Override
    public void applyNewReturnCar(Context context, HashMap<String, String> params,
                                  BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/UserOrder/applyNewReturnCar.htm", params, callback, responseClass);
    }

    @Override
    public void saveReturnCar(Context context, HashMap<String, String> params,
                              BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/UserOrder/saveReturnCar.htm", params, callback, responseClass);
    }

    @Override
    public void newCancelOrder(Context context, HashMap<String, String> params,
                               BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/charge/newCancleOrder.htm", params, callback, responseClass);
    }

    @Override
    public void cancelBookForPark(Context context, HashMap<String, String> params,
                                  BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/park/cancelBookForPark.htm", params, callback, responseClass);
    }

    /**
     * Parse target fixed to FeedbackHistoryResult and sent with GET. saveAndUpdateFeedback posts
     * and checkCanFeedback gets; nothing here orders the check before the save.
     */
    @Override
    public void findHistoryFeedback(Context context, Map<String, String> params,
                                    BaseCallback callback) {
        getRequest(context, "https://api.carshare.example/order-api/api/feedback/findHistoryFeedback.htm", params, callback, FeedbackHistoryResult.class);
    }

    @Override
    public void saveAndUpdateFeedback(Context context, Map<String, String> params,
                                      BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/feedback/saveAndUpdate.htm", params, callback, responseClass);
    }

    /**
     * judgeOrderStatus is under the charge segment and checkOrderStatus under park. Both post, and
     * the caller chooses the parse target.
     */
    @Override
    public void judgeOrderStatus(Context context, Map<String, String> params,
                                 BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/charge/judgeOrderStatus.htm", params, callback, responseClass);
    }

    @Override
    public void checkOrderStatus(Context context, Map<String, String> params,
                                 BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/park/checkOrderStatus.htm", params, callback, responseClass);
    }

    @Override
    public void getParkingOrderInfo(Context context, Map<String, String> params,
                                    BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/park/getParkingOrderInfo.htm", params, callback, responseClass);
    }

    /**
     * Like shareSuccess, takes its endpoint from ApiUrls rather than a literal, so changing the
     * target means changing that field, not this method.
     */
    @Override
    public void redEnvelopeShare(Context context, Map<String, String> params,
                                  BaseCallback callback, Class responseClass) {
        postRequest(context, ApiUrls.redEnvelopeShareUrl, params, callback, responseClass);
    }

    @Override
    public void checkNewAutoReturnCar(Context context, Map<String, String> params,
                                      BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/UserOrder/checkNewAutoReturnCar.htm", params, callback, responseClass);
    }

    @Override
    public void getUnpaidOrderDetail(Context context, Map<String, String> params,
                                     BaseCallback callback, Class responseClass) {
        getRequest(context, "https://api.carshare.example/order-api/api/UserOrder/getUnpaidOrderDetail.htm", params, callback, responseClass);
    }

    /**
     * The balance and payment calls from here to payNewCarOrderByWalletMoney are all plain POSTs.
     * Amounts and order data must already be in params, because nothing is added or validated
     * here.
     */
    @Override
    public void addAlipayRecordWithBalance(Context context, Map<String, String> params,
                                           BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/Account/addAlipayRecordWithBalance.htm", params, callback, responseClass);
    }

    @Override
    public void payNewCarOrderByOthers(Context context, Map<String, String> params,
                                       BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/UserOrder/payNewCarOrderByOthers.htm", params, callback, responseClass);
    }

    @Override
    public void addNewStakeAlipayRecordWithBalance(Context context, Map<String, String> params,
                                                   BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/stake/addNewAlipayRecordWithBalance.htm", params, callback, responseClass);
    }

    @Override
    public void changeNewStakeOrderChargeWithBalance(Context context, Map<String, String> params,
                                                     BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/stake/changeNewStakeOrderChargeWithBalance.htm", params, callback, responseClass);
    }

    @Override
    public void addNewAlipayRecord(Context context, Map<String, String> params,
                                   BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/Account/addNewAlipayRecord.htm", params, callback, responseClass);
    }

    @Override
    public void changeAlipayRecordCode(Context context, Map<String, String> params,
                                       BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/Account/changeAlipayRecordCode.htm", params, callback, responseClass);
    }

    @Override
    public void payNewCarOrderByWalletMoney(Context context, Map<String, String> params,
                                            BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/UserOrder/payNewCarOrderByWalletMoney.htm", params, callback, responseClass);
    }

    @Override
    public void saveReturnCarZQZC(Context context, Map<String, String> params,
                                  BaseCallback callback, Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/UserOrder/saveReturnCarZQZC.htm", params, callback, responseClass);
    }

    @Override
    public void checkCanFeedback(Context context, Map<String, String> params,
                                 BaseCallback callback, Class responseClass) {
        getRequest(context, "https://api.carshare.example/order-api/api/feedback/checkCanFeedback.htm", params, callback, responseClass);
    }

    // Channel reporting is switched off: the request is dropped.
    public void emptyRequest(Context context, String url, Map<String, String> params, BaseCallback callback,
                             Class responseClass) {
    }

    /**
     * The channel methods pass a null callback, and with emptyRequest's empty body no network
     * check runs and no callback is ever invoked.
     */
    public void activate(Context context) {
        emptyRequest(context, "https://api.carshare.example/order-api/api/channel/activite.htm", null, null, BaseResponse.class);
    }

    /**
     * The caller's params reach emptyRequest and go no further; the map is neither read nor kept.
     */
    public void recharge(Context context, Map<String, String> params) {
        emptyRequest(context, "https://api.carshare.example/order-api/api/channel/recharge.htm", params, null, BaseResponse.class);
    }

    public void verify(Context context) {
        emptyRequest(context, "https://api.carshare.example/order-api/api/channel/verify.htm", null, null, BaseResponse.class);
    }

    public void registerV4(Context context) {
        emptyRequest(context, "https://api.carshare.example/order-api/api/channel/registerv4.htm", null, null, BaseResponse.class);
    }

    public void lease(Context context) {
        emptyRequest(context, "https://api.carshare.example/order-api/api/channel/lease.htm", null, null, BaseResponse.class);
    }

    /**
     * Both price checks use GET and leave the parse target to the caller.
     */
    @Override
    public void checkBlacklist(Context context, Map<String, String> params, BaseCallback callback,
                               Class responseClass) {
        getRequest(context, "https://api.carshare.example/order-api/api/price/checkBlacklist.htm", params, callback, responseClass);
    }

    @Override
    public void checkNewTCPrice(Context context, Map<String, String> params, BaseCallback callback,
                                Class responseClass) {
        getRequest(context, "https://api.carshare.example/order-api/api/price/checkNewTCPrice.htm", params, callback, responseClass);
    }

    /**
     * Builds four parameters. customerId and phone are read from the UserSession singleton at call
     * time, and orderId and password come from the arguments. Whatever getUserId and getTelephone
     * return, null included, goes into the map unchecked. The reply is parsed as BaseResponse and
     * sent through getRequest.
     */
    @Override
    public void sendPasswordSms(Context context, String orderId, String password, BaseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("orderId", orderId);
        params.put("phone", UserSession.getInstance().getTelephone());
        params.put("password", password);
        getRequest(context, "https://api.carshare.example/order-api/api/user/sendPassWordSMS.htm", params, callback, BaseResponse.class);
    }

    /**
     * Uses the same session lookup as sendPasswordSms, plus city, lat and lng as given.
     * Coordinates stay strings, so their format, such as the number of decimals, is whatever the
     * caller produced.
     */
    @Override
    public void addCustomerLocate(Context context, String city, String lat, String lng, BaseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("phone", UserSession.getInstance().getTelephone());
        params.put("city", city);
        params.put("lat", lat);
        params.put("lng", lng);
        getRequest(context, "https://api.carshare.example/order-api/api/user/addCustomerLocate.htm", params, callback, BaseResponse.class);
    }

    @Override
    public void findCarByCarNumber(Context context, Map<String, String> params, BaseCallback callback,
                                   Class responseClass) {
        postRequest(context, "https://api.carshare.example/order-api/api/MiteSite/findCarByCarNumber.htm", params, callback, responseClass);
    }

    /**
     * Wraps a single orderId in a new map, but unlike most methods that build their own map, still
     * lets the caller choose the parse target.
     */
    @Override
    public void getSettleAccount(Context context, String orderId, BaseCallback callback, Class responseClass) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        getRequest(context, "https://api.carshare.example/order-api/api/UserOrder/getSettleAccount.htm", params, callback, responseClass);
    }

    /**
     * Collects four string arguments into the request. km and duration are sent exactly as the
     * caller formatted them, with no numeric parsing here, and the result is always parsed as
     * CostEstimateResult.
     */
    @Override
    public void getCostEstimate(Context context, String priceId, String km, String duration,
                                String merchantId, BaseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("priceId", priceId);
        params.put("merchantId", merchantId);
        params.put("km", km);
        params.put("duration", duration);
        postRequest(context, "https://api.carshare.example/order-api/api/UserOrder/getCostEstimate.htm", params, callback, CostEstimateResult.class);
    }

    /**
     * The caller supplies params but not the parse target, which is fixed to BaseResponse.
     */
    @Override
    public void payCallback(Context context, Map<String, String> params, BaseCallback callback) {
        postRequest(context, "https://api.carshare.example/order-api/api/payment/callback/order.htm", params, callback, BaseResponse.class);
    }

    /**
     * Posts with params set to null and parses into UserCheckResult; the method takes no input
     * besides the Context and callback.
     */
    @Override
    public void checkUser(Context context, BaseCallback callback) {
        postRequest(context, "https://api.carshare.example/order-api/api/user/info/checkUser.htm", null, callback, UserCheckResult.class);
    }

    /**
     * Forwards straight to the static HttpRequester.release. Which object to pass, and what
     * releasing it does, is decided there, not in this class.
     */
    @Override
    public void release(Object object) {
        HttpRequester.release(object);
    }
}
