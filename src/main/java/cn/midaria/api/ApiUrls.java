/*
 * Collects the client's server addresses as interface constants. Endpoint URLs are built by
 * appending a service path to one API base. The H5 page, mall and sharing URLs take their host
 * from the production flag instead. Callers read the fields directly, and nothing here sends
 * requests. A few entries are format templates with %s slots that callers fill before use, and the
 * host-dependent fields rely on being declared after the values they are built from.
 */
package cn.midaria.api;

public interface ApiUrls {

	public static final String apiBaseUrl = "https://api.rental.example/";
	/**
	 * An endpoint on the API host, not the H5 page host. The pages are built on h5Host further
	 * down.
	 */
	public static final String findUrlUrl = apiBaseUrl + "order-api/api/user/findUrl.htm";
	/**
	 * Every later endpoint is concatenated onto this alias. apiBaseUrl, this alias and those
	 * concatenations are constant expressions, so their text is inlined into classes that read
	 * them at compile time. Changing the base therefore takes effect only in callers that are
	 * recompiled.
	 */
	public static final String apiRootUrl = apiBaseUrl;
	/**
	 * The channel endpoints share the order-api/api/channel prefix, and each path is sent exactly
	 * as written. Renaming a constant leaves the request unchanged, while editing the string
	 * changes the route the server receives.
	 */
	public static final String activateChannelUrl = apiRootUrl + "order-api/api/channel/activite.htm";
	public static final String rechargeChannelUrl = apiRootUrl + "order-api/api/channel/recharge.htm";
	public static final String verifyChannelUrl = apiRootUrl + "order-api/api/channel/verify.htm";
	public static final String registerChannelUrl = apiRootUrl + "order-api/api/channel/registerv4.htm";
	public static final String leaseChannelUrl = apiRootUrl + "order-api/api/channel/lease.htm";//合作渠道绑定
	/**
	 * Endpoints under user-api carry no .htm suffix, unlike the order-api endpoints around them. A
	 * path added to that service should follow the same form.
	 */
	public static final String loginUrl = apiRootUrl +"user-api/api/user/login";
	public static final String newRegisterOneUrl = apiRootUrl + "order-api/api/user/newRegisterOne.htm";
	public static final String forgetPasswordUrl = apiRootUrl +"user-api/api/user/forgetPassword";
	public static final String changePasswordUrl = apiRootUrl +"user-api/api/user/changePassword";
	public static final String sendRegisterVerifyCodeUrl = apiRootUrl +"user-api/api/user/sendVerifyCodeForRegister";
	public static final String sendChangePasswordVerifyCodeUrl = apiRootUrl +"user-api/api/user/sendVerifyCodeForChangePassword";
	public static final String logoutUrl = apiRootUrl +"user-api/api/user/logout";
	public static final String checkVersionUrl = apiRootUrl + "order-api/api/version/checkVersion.htm";//检查更新
	public static final String findPtAgreementUrl = apiRootUrl + "order-api/api/agreement/findPtAgreement.htm";//用户协议
	public static final String findMiteSiteUrl = apiRootUrl + "order-api/api/MiteSite/findMiteSite.htm";//获取所有的站点信息
	public static final String siteListUrl = apiRootUrl + "order-api/api/charge/siteList.htm";//根据城市ID 获取所有的柱子信息
	public static final String parkListUrl = apiRootUrl + "order-api/api/park/parkList.htm";//停车位列表
	public static final String findCarBySiteCodeUrl = apiRootUrl + "order-api/api/MiteSite/findCarBySiteCode.htm";
	public static final String parkInfoUrl = apiRootUrl + "order-api/api/park/parkInfor.htm";//停车位详情
	public static final String bookParkForLockUrl = apiRootUrl + "order-api/api/park/bookForLock.htm";//停车位预定
	public static final String stakeListUrl = apiRootUrl + "order-api/api/charge/stakeList.htm";//获取单个站点信息,包含柱子信息.
	public static final String parkLockListUrl = apiRootUrl + "order-api/api/park/parkLockList.htm";//根据停车位ID，查询道闸信息
	public static final String findAllDiscountCarUrl = apiRootUrl + "order-api/api/cal/findAllDiscountCar.htm";
	public static final String orderForStakeListUrl = apiRootUrl + "order-api/api/charge/orderForStakeList.htm";
	public static final String newChargeOrderServiceUrl = apiRootUrl + "order-api/api/charge/newChargeOrderService.htm";//桩子预约
	public static final String findAllCityUrl = apiRootUrl + "order-api/api/MiteSite/findAllCity.htm";
	public static final String merchantHotTelUrl = apiRootUrl + "order-api/api/MerchantInfo/getMerchantHotTel.htm";//热线电话
	public static final String updateIconUrl = apiRootUrl + "order-api/api/user/updateIcon.htm";//修改个人头像
	/****************优惠券列表********************/
	public static final String queryCouponByIdUrl = apiRootUrl + "order-api/api/newcoupon/queryCouponById.htm";
	public static final String payQueryCouponByIdUrl = apiRootUrl + "order-api/api/newcoupon/payQueryCouponById.htm";
	public static final String queryUnUseCouponByIdUrl = apiRootUrl + "order-api/api/newcoupon/queryUnUseCouponById.htm";
	public static final String bindNewCouponUrl = apiRootUrl + "order-api/api/user/coupon/bindNewCoupon.htm";
	public static final String findCouponRuleUrl = apiRootUrl + "order-api/api/coupon/findCouponRule.htm";

	/*****************账户列表*********************/
	public static final String applyDrawBackUrl = apiRootUrl + "order-api/api/Account/applyDrawBack.htm";//押金退款
	public static final String queryRechargeInfoUrl = apiRootUrl + "order-api/api/Account/queryRechargeInfo.htm";//充值明细
	public static final String queryDepositInfoUrl = apiRootUrl + "order-api/api/Account/queryDepositInfo.htm";//押金明细
	public static final String findNewAllPrePaidDepositUrl = apiRootUrl + "order-api/api/Account/findNewAllPrePaidDeposit.htm";//账户列表
	public static final String findAllPrePaidBalanceUrl = apiRootUrl + "order-api/api/Account/findAllPrePaidBalance.htm";//余额转押金页面
	public static final String findNewAllPrePaidBalanceUrl = apiRootUrl + "order-api/api/Account/findNewAllPrePaidBalance.htm";//余额转押金页面--新版
	public static final String transferToBalanceUrl = apiRootUrl + "order-api/api/Account/transferToBalance.htm";//押金转余额
	public static final String checkCanTransferToBalanceUrl = apiRootUrl + "order-api/api/Account/checkCanTransferToBalance.htm";
	public static final String collectLocationUrl = apiRootUrl + "order-api/api/collect/collectLocation.htm";
	public static final String queryErServiceUrl = apiRootUrl + "order-api/api/charge/queryErService.htm";//判断该站点二级商服务
	/**
	 * This is a boolean switch rather than an address. As a constant false, it is inlined wherever
	 * it is read, and branches guarded by it never run.
	 */
	public static final boolean enableLogging = false;
	public static final String historyOrderListUrl = apiRootUrl + "order-api/api/charge/historyOrderList.htm";//历史充电订单列表
	public static final String currentOrderListUrl = apiRootUrl + "order-api/api/charge/currentOrderList.htm";//充电桩current列表
	public static final String parkOrderListUrl = apiRootUrl + "order-api/api/park/parkOrderList.htm";//停车位历史订单列表
	public static final String cancelUserOrderUrl = apiRootUrl + "order-api/api/UserOrder/orderCancel.htm";//取消没支付的订单

	public static final String orderDetailForStakeUrl = apiRootUrl + "order-api/api/charge/orderDetailForStake.htm";//充电桩订单详情
	public static final String parkOrderInfoUrl = apiRootUrl + "order-api/api/park/parkOrderInfo.htm";//停车位订单详情
	public static final String carImagesUrl = apiRootUrl + "order-api/api/carInfo/getCarImages.htm";//验车图片
	public static final String carImagesOrderUrl = apiRootUrl + "order-api/api/carInfo/getCarImagesOrder.htm";//订单验车图片
	public static final String deleteUserOrderUrl = apiRootUrl + "order-api/api/UserOrder/deleteUserOrder.htm";//取消/删除订单
	public static final String saveReturnCarUrl = apiRootUrl + "order-api/api/UserOrder/saveReturnCar.htm";//填写报停
	public static final String historyFeedbackUrl = apiRootUrl + "order-api/api/feedback/findHistoryFeedback.htm";//历史反馈
	public static final String saveFeedbackUrl = apiRootUrl + "order-api/api/feedback/saveAndUpdate.htm";//反馈保存
	public static final String judgeOrderStatusUrl = apiRootUrl + "order-api/api/charge/judgeOrderStatus.htm";//判断桩子订单是否可取消
	public static final String checkParkOrderStatusUrl = apiRootUrl + "order-api/api/park/checkOrderStatus.htm";//判断停车位订单是否可取消
	public static final String cancelBookForParkUrl = apiRootUrl + "order-api/api/park/cancelBookForPark.htm";//取消停车位预定
	public static final String cancelChargeOrderUrl = apiRootUrl + "order-api/api/charge/newCancleOrder.htm";//取消充电桩预约
	public static final String parkingOrderInfoUrl = apiRootUrl + "order-api/api/park/getParkingOrderInfo.htm";//停车位信息

	public static final String changeStakeOrderChargeWithBalanceUrl = apiRootUrl + "order-api/api/stake/changeNewStakeOrderChargeWithBalance.htm";
	public static final String changeAlipayRecordCodeUrl = apiRootUrl + "order-api/api/Account/changeAlipayRecordCode.htm";
	public static final String saveReturnCarZqzcUrl = apiRootUrl + "order-api/api/UserOrder/saveReturnCarZQZC.htm";//填写报停
	public static final String checkBlacklistUrl = apiRootUrl + "order-api/api/price/checkBlacklist.htm";//检查用户的黑名单
	public static final String checkCanFeedbackUrl = apiRootUrl + "order-api/api/feedback/checkCanFeedback.htm";
	public static final String sendPassWordSmsUrl = apiRootUrl + "order-api/api/user/sendPassWordSMS.htm";
	/**
	 * This resolves to the same address as queryErServiceUrl, so a request through either constant
	 * reaches one endpoint.
	 */
	public static final String queryErServiceAltUrl = apiRootUrl + "order-api/api/charge/queryErService.htm";//查询站点二级商服务
	public static final String findUserInfoUrl = apiRootUrl + "order-api/api/user/findUserInfo.htm";

	public static final String registerTwoDfsUrl = apiRootUrl + "order-api/api/user/registerTwoDfs.htm";//注册第二步上传信息
	public static final String customerCarInfoUrl = apiRootUrl + "order-api/api/carInfo/CustomerCarInfo.htm";//用户车辆详情
	public static final String certificateCustomerCarUrl = apiRootUrl + "order-api/api/carInfo/certificateCustomerCarDfs.htm";//上传车辆信息
	/**
	 * Like the login and password endpoints, these two user-info paths sit under user-api without
	 * .htm. The related info endpoints further down stay under order-api with the suffix.
	 */
	public static final String updateUserCommonInfoUrl = apiRootUrl + "user-api/api/user/info/updateUserCommonInfo";//上传信息的更新
	public static final String getUserCommonInfoUrl = apiRootUrl + "user-api/api/user/info/getUserCommonInfo";//获取用户通用信息
	public static final String updateReInfoUrl = apiRootUrl + "order-api/api/user/info/updateRe.htm";//上传重表图片
	public static final String findMerchantAgreementUrl = apiRootUrl + "order-api/api/agreement/findMerchantAgreement.htm";//承租人合同
	public static final String readMerchantAgreementUrl = apiRootUrl + "order-api/api/agreement/readMerchantAgreement.htm";//承租人合同--已阅读
	public static final String readAgreementUrl = apiRootUrl + "order-api/api/agreement/readAgreement.htm";//用户协议->已经阅读了
	/**
	 * This path goes through order-api/web rather than order-api/api, so it does not share the
	 * prefix of the endpoints beside it.
	 */
	public static final String allShowActivitiesUrl = apiRootUrl + "order-api/web/activity/getAllShowActivities.htm";//获取所有的活动
	public static final String judgePortIsUsingUrl = apiRootUrl + "order-api/api/charge/judgePortIsUseing.htm";//判断柱子是否可以预约
	public static final String findMiteSiteByIdUrl = apiRootUrl + "order-api/api/MiteSite/findMiteSiteById.htm";//获取当前站点的信息
	/**
	 * Interface fields declared without modifiers are still public static final, so this group
	 * behaves like the fields above. This one is a format template: String.format(invoicePageUrl,
	 * "42") yields ...invoice/home.htm?customerId=42&merchantId=1, and merchantId is always sent
	 * as 1.
	 */
	String invoicePageUrl = apiRootUrl + "order-api/web/invoice/home.htm?customerId=%s&merchantId=1";//发票页面
	String addCustomerLocateUrl = apiRootUrl + "order-api/api/user/addCustomerLocate.htm";//上传个人位置
	String findCarByCarNumberUrl = apiRootUrl + "order-api/api/MiteSite/findCarByCarNumber.htm";
	String settleAccountUrl = apiRootUrl + "order-api/api/UserOrder/getSettleAccount.htm";
	String addNewVerUserOrderInsuranceUrl = apiRootUrl + "order-api/api/UserOrder/addNewVerUserOrderInsurance.htm";
	String checkNewTcPriceUrl = apiRootUrl + "order-api/api/price/checkNewTCPrice.htm";
	String getNewPriceUrl = apiRootUrl + "order-api/api/price/getNewPrice.htm";
	String paidOrderDetailUrl = apiRootUrl + "order-api/api/UserOrder/getPaidOrderDetail.htm";
	String findNewCurrentOrderUrl = apiRootUrl + "order-api/api/UserOrder/findNewCurrentOrder.htm";
	String findNewHistoryCarOrderListUrl = apiRootUrl + "order-api/api/UserOrder/findNewHistoryCarOrderList.htm";
	String unpaidOrderDetailUrl = apiRootUrl + "order-api/api/UserOrder/getUnpaidOrderDetail.htm";
	String applyNewReturnCarUrl = apiRootUrl + "order-api/api/UserOrder/applyNewReturnCar.htm";
	String checkNewAutoReturnCarUrl = apiRootUrl + "order-api/api/UserOrder/checkNewAutoReturnCar.htm";
	String costEstimateUrl = apiRootUrl + "order-api/api/UserOrder/getCostEstimate.htm";//线上支付预估费用
	/**
	 * Balance payment and third-party payment each have one endpoint under UserOrder and another
	 * under Account. These constants only hold the addresses; which of a pair is called, and in
	 * what order, is up to the calling code.
	 */
	String payNewCarOrderByBalanceUrl = apiRootUrl + "order-api/api/UserOrder/payNewCarOrderByRentalMoney.htm";//余额支付
	String addAlipayRecordWithBalanceUrl = apiRootUrl + "order-api/api/Account/addAlipayRecordWithBalance.htm";//余额支付
	String payNewCarOrderByOthersUrl = apiRootUrl + "order-api/api/UserOrder/payNewCarOrderByOthers.htm";//第三方支付
	String addNewAlipayRecordUrl = apiRootUrl + "order-api/api/Account/addNewAlipayRecord.htm";//第三方支付
	String addNewAlipayRecordWithBalanceStakeUrl = apiRootUrl + "order-api/api/stake/addNewAlipayRecordWithBalance.htm";//支付[充电余额]
	String getNewUserInfoUrl = apiRootUrl + "order-api/api/user/info/getNewUserInfo.htm";
	String checkUserUrl = apiRootUrl + "order-api/api/user/info/checkUser.htm";//支付时的检查token
	String paymentCallbackOrderUrl = apiRootUrl + "order-api/api/payment/callback/order.htm";//回调

	/**
	 * Calling equals on two identical literals makes this true at run time, so every ternary below
	 * takes its first, non-test host. A method call is not a constant expression, so this flag and
	 * every field built from it are computed when the interface initialises rather than inlined
	 * into callers.
	 */
	boolean isProduction = "pro".equals("pro");
	/**
	 * The production and test hosts differ only in their subdomain, and both end in a slash. The
	 * page paths appended through h5Host depend on that slash.
	 */
	String h5BaseUrl = ApiUrls.isProduction ? "https://h5.rental.example/" : "https://testh5.rental.example/";//H5页面域名
	String mallBaseUrl = ApiUrls.isProduction ? "https://mall.rental.example/" : "https://testmall.rental.example/";//福利商城
	/**
	 * This and the red-envelope entry are complete URLs rather than hosts. They are used as they
	 * stand and are never combined with h5Host or mallBaseUrl.
	 */
	String shareSuccessUrl = ApiUrls.isProduction ? "https://eg.rental.example/wx/userinfo/successShare.htm" : "https://test.rental.example/wx/userinfo/successShare.htm";//分享成功的
	String redEnvelopeShareUrl = ApiUrls.isProduction ? "https://discount.rental.example/red/envelope/share.json" : "https://prediscount.rental.example/red/envelope/share.json";//返回的红包的url
	/**
	 * This must stay after h5BaseUrl because fields initialise in textual order, and every
	 * page URL below is built from this value.
	 */
	String h5Host = h5BaseUrl;
	/**
	 * This is built from mallBaseUrl, not h5Host, so it follows the mall host for the active
	 * environment. It always carries fc=app as a fixed query parameter.
	 */
	String mallGoodsUrl = mallBaseUrl + "goods/index?fc=app";//福利
	/**
	 * Pages without a placeholder can be loaded as they are, without calling String.format first.
	 */
	String merchantsDealPageUrl = h5Host + "rentalApp/views/agreement/merchantsDeal.html";//承租人合同
	String useTermsPageUrl = h5Host + "rentalApp/views/agreement/useTerms.html";//使用条款及隐私政策
	/**
	 * The template has a single %s for the customer id. For example,
	 * String.format(inviteFriendPageUrl, "7") ends in rentalApp/yqyj.html?customerId=7.
	 */
	String inviteFriendPageUrl = h5Host + "rentalApp/yqyj.html?customerId=%s";//邀请好友
	/**
	 * The three %s slots are filled in order with customerId, userToken and userType. Passing
	 * fewer arguments makes String.format throw MissingFormatArgumentException, and passing more
	 * leaves the extra values unused.
	 */
	String peccancyListPageUrl = h5Host + "rentalApp/peccancyList.html?customerId=%s&userToken=%s&userType=%s";//查询违章
	String activityMessagePageUrl = h5Host + "rentalApp/hdmessage.html";//活动
	String couponRulesPageUrl = h5Host + "rentalApp/couponRules.html";//活动(抵用券)
	String transferDepositPageUrl = h5Host + "rentalApp/views/agreement/transferDeposit.html";//押金转余额规则
	String pwdRulePageUrl = h5Host + "rentalApp/pwdRule.html";//密码规则
	String servicePageUrl = h5Host + "rentalApp/views/service/index.html";//我的服务
	String indexPageUrl = h5Host + "rentalApp/index.html";//发现
	String depositListPageUrl = h5Host + "rentalApp/deposit_list.html";//我的押金明细
	/**
	 * This is the last field and, like every page URL from merchantsDealPageUrl on, it reads
	 * h5Host. h5Host and the fields built from it must therefore stay below h5BaseUrl and
	 * isProduction, or the compiler rejects the forward reference.
	 */
	String topupPageUrl = h5Host + "rentalApp/topup.html";//充值提示页

}
