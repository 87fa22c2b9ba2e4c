package cn.midaria.stub;

import static cn.midaria.stub.StubServer.find;
import static cn.midaria.stub.StubServer.list;
import static cn.midaria.stub.StubServer.newFail;
import static cn.midaria.stub.StubServer.newOk;
import static cn.midaria.stub.StubServer.newUser;
import static cn.midaria.stub.StubServer.str;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.midaria.stub.StubServer.Req;

/**
 * Newer car rental and order calls (RentCarPlaceAnOrderActivity, RentCostEstimatingActivity, SelfReturnCarActivity,
 * OrderDetailsRentCarPayActivity, OrderDetailsRentCarActivity, OrderDetailsElectricizeActivity, CheckRealNameActivity):
 * the status envelope, fields beside it. Time-based price plans are "newPrices" (priceMap strings, version); an order
 * of "orders" goes 已预约 -> 已取车 (Devices) -> 已还车 (returned, unpaid: fees from getCarTime/returnCarTime/km and its plan) -> 已付费.
 * Paying uses the account's balance, its coupons (kind 1) and "payRecords"; charging orders are "chargeOrders".
 */
final class NewOrder {

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	static void register() {
		StubServer.on("/order-api/api/carInfo/getCarImages.htm", NewOrder::carImages);
		StubServer.on("/order-api/api/price/getNewPrice.htm", NewOrder::newPrice);
		StubServer.on("/order-api/api/price/checkNewTCPrice.htm", NewOrder::checkPrice);
		StubServer.on("/order-api/api/price/checkBlacklist.htm", NewOrder::checkBlacklist);
		StubServer.on("/order-api/api/agreement/findMerchantAgreement.htm", NewOrder::merchantAgreement);
		StubServer.on("/order-api/api/UserOrder/addNewVerUserOrderInsurance.htm", NewOrder::placeOrder);
		StubServer.on("/order-api/api/UserOrder/getCostEstimate.htm", NewOrder::costEstimate);
		StubServer.on("/order-api/api/UserOrder/saveReturnCarZQZC.htm", NewOrder::returnCar);
		StubServer.on("/order-api/api/UserOrder/getUnpaidOrderDetail.htm", r -> orderDetail(r, false));
		StubServer.on("/order-api/api/UserOrder/getPaidOrderDetail.htm", r -> orderDetail(r, true));
		StubServer.on("/order-api/api/carInfo/getCarImagesOrder.htm", NewOrder::orderImages);
		StubServer.on("/order-api/api/UserOrder/payNewCarOrderByWalletMoney.htm", NewOrder::payByWallet);
		StubServer.on("/order-api/api/Account/addAlipayRecordWithBalance.htm", NewOrder::addPayRecord);
		StubServer.on("/order-api/api/Account/changeAlipayRecordCode.htm", NewOrder::changePayRecordCode);
		StubServer.on("/order-api/api/payment/callback/order.htm", NewOrder::payCallback);
		StubServer.on("/red/envelope/share.json", NewOrder::shareInfo);
		StubServer.on("/order-api/api/charge/orderDetailForStake.htm", NewOrder::chargeOrderDetail);
		StubServer.on("/order-api/api/user/findUserInfo.htm", NewOrder::realNameInfo);
		StubServer.on("/order-api/api/user/registerTwoDfs.htm", NewOrder::submitRealName);
	}

	/* ---------------- the car and its price ---------------- */

	/** carId -> images[{picUrl}] from the car's "images". */
	static Object carImages(Req r) {
		newUser(r);
		Map<String, Object> car = find("cars", "id", r.p("carId"));
		if (car == null) return newFail(1, "该车辆不存在");
		Map<String, Object> out = newOk(null);
		out.put("images", pics(car.get("images")));
		return out;
	}

	private static List<Map<String, Object>> pics(Object urls) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (urls instanceof List) {
			for (Object u : (List<?>) urls) {
				Map<String, Object> pic = new LinkedHashMap<String, Object>();
				pic.put("picUrl", String.valueOf(u));
				out.add(pic);
			}
		}
		return out;
	}

	/** The merchant's time-based plan, or null. */
	private static Map<String, Object> plan(String merchantId) {
		return find("newPrices", "merchantId", merchantId);
	}

	/** carId, merchantId -> priceMap (no map when the merchant has no plan), enterpriseInfo for company users. */
	@SuppressWarnings("unchecked")
	static Object newPrice(Req r) {
		Map<String, Object> a = newUser(r);
		Map<String, Object> car = find("cars", "id", r.p("carId"));
		if (car == null) return newFail(1, "该车辆不存在");
		Map<String, Object> p = plan(str(car, "merchantId"));
		Map<String, Object> out = newOk(null);
		if (p != null) {
			Map<String, Object> priceMap = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : p.entrySet()) priceMap.put(e.getKey(), String.valueOf(e.getValue()));
			out.put("priceMap", priceMap);
			// the version seen is what checkNewTCPrice compares with
			StubServer.map(a, "seenPrices").put(str(car, "id"), str(p, "version"));
		}
		out.put("unitaryRent", false);
		Map<String, Object> enterprise = new LinkedHashMap<String, Object>();
		enterprise.put("enterpriseEnabled", "2".equals(str(a, "userType")));
		out.put("enterpriseInfo", enterprise);
		return out;
	}

	/** carId -> changed when the plan's version is not the one this user was last shown. */
	static Object checkPrice(Req r) {
		Map<String, Object> a = newUser(r);
		Map<String, Object> car = find("cars", "id", r.p("carId"));
		if (car == null) return newFail(1, "该车辆不存在");
		Map<String, Object> p = plan(str(car, "merchantId"));
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("changed", p != null && !str(p, "version").equals(str(StubServer.map(a, "seenPrices"), str(car, "id"))));
		Map<String, Object> out = newOk(null);
		out.put("priceChangeInfo", info);
		return out;
	}

	/** The account's "rentLimit" note, when it has one, is shown for the user to confirm. */
	static Object checkBlacklist(Req r) {
		Map<String, Object> a = newUser(r);
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("showDialog", !str(a, "rentLimit").isEmpty());
		info.put("message", str(a, "rentLimit"));
		Map<String, Object> out = newOk(null);
		out.put("rentLimitInfo", info);
		return out;
	}

	/** merchantId -> contractNo and agreementState "no" while the merchant has one the user has not read (readMerchantAgreements). */
	static Object merchantAgreement(Req r) {
		Map<String, Object> a = newUser(r);
		Map<String, Object> m = find("merchants", "id", r.p("merchantId"));
		if (m == null) return newFail(1, "没有该商家");
		Object read = a.get("readMerchantAgreements");
		Map<String, Object> out = newOk(null);
		out.put("contractNo", str(m, "contractNO"));
		boolean unread = !str(m, "contractNO").isEmpty() && !(read instanceof List && ((List<?>) read).contains(str(m, "contractNO")));
		out.put("agreementState", unread ? "no" : "yes");
		return out;
	}

	/**
	 * Books a free car. code 1: real name not passed; 3: the platform deposit is below the merchant's minSure;
	 * 0: the user has an open order; 2: the car is taken.
	 */
	static Object placeOrder(Req r) {
		Map<String, Object> a = newUser(r);
		Map<String, Object> car = find("cars", "id", r.p("carId"));
		if (car == null) return newFail(2, "该车辆不存在");
		if (!"已通过".equals(str(a, "status"))) return newFail(1, "请先完成实名认证");
		Map<String, Object> m = find("merchants", "id", str(car, "merchantId"));
		if (money(str(a, "moneyOfAssure")).compareTo(money(str(m, "minSure"))) < 0) return newFail(3, "请先缴纳保证金");
		for (Map<String, Object> o : list("orders")) {
			if (str(o, "customerId").equals(str(a, "userId")) && OldOrder.open(o)) return newFail(0, "您还有未完成的订单，请先处理");
		}
		if (!"空闲".equals(str(car, "status"))) return newFail(2, "该车辆已被预约");
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("orderId", StubServer.nextId("orders", "orderId"));
		o.put("customerId", str(a, "userId"));
		for (String k : new String[] { "carNumber", "merchantId", "manufacturerName", "carTypeName" }) o.put(k, str(car, k));
		o.put("carId", str(car, "id"));
		for (String k : new String[] { "priceTypeId", "priceTypeName", "schemingGetSiteId", "schemingReturnSiteId", "insurance", "payType" }) o.put(k, r.p(k));
		o.put("orderStatus", "已预约");
		o.put("createdTime", now());
		list("orders").add(o);
		car.put("status", "使用");
		Map<String, Object> out = newOk(null);
		out.put("orderId", o.get("orderId"));
		return out;
	}

	/** priceId, km, duration (minutes) -> the plan's km and minute costs, their total and its start price. */
	static Object costEstimate(Req r) {
		newUser(r);
		Map<String, Object> p = find("newPrices", "id", r.p("priceId"));
		if (p == null) return newFail(1, "没有该计费方式");
		BigDecimal km = money(r.p("km"));
		BigDecimal minutes = money(r.p("duration")).max(BigDecimal.ZERO);
		BigDecimal kmCost = km.multiply(money(str(p, "kilometerPrice")));
		BigDecimal durationCost = minutes.multiply(money(str(p, "minutePrice")));
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("infoUrl", "https://h5.rental.example/rentalApp/costInfo.html?priceId=" + str(p, "id"));
		d.put("totalPrice", text(kmCost.add(durationCost)));
		d.put("startPrice", text(money(str(p, "startingPrice"))));
		d.put("km", km.stripTrailingZeros().toPlainString());
		d.put("kmCost", text(kmCost));
		d.put("duration", minutes.setScale(0, RoundingMode.DOWN).toPlainString());
		d.put("durationCost", text(durationCost));
		d.put("discountDes", str(p, "discountDes"));
		return newOk(d);
	}

	/* ---------------- returning, fees and paying ---------------- */

	/** The user's order, or answers code 1. */
	private static Map<String, Object> order(Req r, Map<String, Object> a) {
		Map<String, Object> o = find("orders", "orderId", r.p("orderId"));
		if (o == null || !str(o, "customerId").equals(str(a, "userId"))) throw new StubServer.Reply(newFail(1, "订单不存在"));
		return o;
	}

	/** orderId (picked up), fastImageList [{fileUrl, fastdfsUrl}]: the car is back at the return site, the order waits for payment. */
	@SuppressWarnings("unchecked")
	static Object returnCar(Req r) {
		Map<String, Object> a = newUser(r);
		Map<String, Object> o = order(r, a);
		if (!"已取车".equals(str(o, "orderStatus"))) return newFail(1, "该订单不能还车");
		List<Object> images = new ArrayList<Object>();
		try {
			for (Object pic : StubServer.GSON.fromJson(r.p("fastImageList"), List.class)) images.add(str((Map<String, ?>) pic, "fileUrl"));
		} catch (RuntimeException e) {
			images.clear();
		}
		if (images.isEmpty()) return newFail(1, "请上传车辆照片");
		if (str(o, "getCarTime").isEmpty()) o.put("getCarTime", str(o, "createdTime"));
		o.put("returnCarTime", now());
		o.put("returnImages", images);
		o.put("orderStatus", "已还车");
		Map<String, Object> car = find("cars", "id", str(o, "carId"));
		if (car != null) {
			returnKms(o, car);
			car.put("status", "空闲");
			if (!str(o, "schemingReturnSiteId").isEmpty()) car.put("siteId", str(o, "schemingReturnSiteId"));
		}
		Map<String, Object> out = newOk(null);
		message(out, "还车成功，请支付订单");
		return out;
	}

	/** Records the car's mileage on the order as kmsForReturn, and the kilometres driven since kmsForGet as km. */
	static void returnKms(Map<String, Object> o, Map<String, Object> car) {
		o.put("kmsForReturn", str(car, "mileage"));
		o.put("km", money(str(car, "mileage")).subtract(money(str(o, "kmsForGet"))).max(BigDecimal.ZERO).toPlainString());
	}

	/** The plan of "prices" that an order booked on the older screens carries (priceTypeTableName names its table), or null. */
	static Map<String, Object> oldPlan(Map<String, Object> o) {
		return str(o, "priceTypeTableName").isEmpty() ? null : find("prices", "id", str(o, "priceTypeId"));
	}

	/**
	 * The fee detail of a returned order from its plan: baseFee km x kilometerPrice, extraFee (= timeFee) minutes x
	 * minutePrice, supplementFee up to the start price, insuranceFee per started hour up to maxInsuranceFee. An older
	 * plan ("prices") bills each started hour instead (oneHoursCost by day, nightCost by night, at most maxCostForDay a
	 * day) and insurance at the merchant's insuranceValue per started day.
	 */
	static Map<String, Object> fees(Map<String, Object> o) {
		Map<String, Object> old = oldPlan(o);
		Map<String, Object> p = old != null ? old : find("newPrices", "id", str(o, "priceTypeId"));
		if (p == null) p = plan(str(o, "merchantId"));
		long minutes = Math.max(0, (millis(str(o, "returnCarTime")) - millis(str(o, "getCarTime"))) / 60000);
		BigDecimal base = money(str(o, "km")).multiply(money(str(p, "kilometerPrice")));
		BigDecimal time = old != null ? hourly(old, str(o, "getCarTime"), minutes) : BigDecimal.valueOf(minutes).multiply(money(str(p, "minutePrice")));
		BigDecimal supplement = money(str(p, "startingPrice")).subtract(base).subtract(time).max(BigDecimal.ZERO);
		BigDecimal insurance = BigDecimal.ZERO;
		if ("1".equals(str(o, "insurance"))) {
			insurance = old != null ? BigDecimal.valueOf(Math.max(1, (minutes + 1439) / 1440)).multiply(money(str(find("merchants", "id", str(o, "merchantId")), "insuranceValue")))
					: BigDecimal.valueOf((minutes + 59) / 60).multiply(money(str(p, "insuranceFee"))).min(money(str(p, "maxInsuranceFee")));
		}
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("baseFee", text(base));
		f.put("timeFee", text(time));
		f.put("extraFee", text(time));
		f.put("supplementFee", text(supplement));
		f.put("serviceFee", "0.00");
		f.put("minFee", text(money(str(p, "startingPrice"))));
		f.put("distance", str(o, "km").isEmpty() ? "0" : str(o, "km"));
		f.put("startTime", str(o, "getCarTime"));
		f.put("endTime", str(o, "returnCarTime"));
		f.put("insuranceFee", text(insurance));
		f.put("totalPrice", text(base.add(time).add(supplement).add(insurance)));
		f.put("carBrand", str(o, "manufacturerName"));
		f.put("carModel", str(o, "carTypeName"));
		return f;
	}

	/** An older plan's time fee: each started hour (at least one) from the pick-up, by day or by night, at most maxCostForDay a day. */
	private static BigDecimal hourly(Map<String, Object> p, String from, long minutes) {
		Map<String, BigDecimal> days = new LinkedHashMap<String, BigDecimal>();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(millis(from));
		for (long h = Math.max(1, (minutes + 59) / 60); h > 0; h--, at.add(Calendar.HOUR_OF_DAY, 1)) {
			String day = new SimpleDateFormat("yyyy-MM-dd").format(at.getTime()), hour = new SimpleDateFormat("HH:mm").format(at.getTime());
			boolean daytime = hour.compareTo(str(p, "startTimeForDay")) >= 0 && hour.compareTo(str(p, "endTimeForDay")) < 0;
			BigDecimal sum = days.containsKey(day) ? days.get(day) : BigDecimal.ZERO;
			days.put(day, sum.add(money(str(p, daytime ? "oneHoursCost" : "nightCost"))));
		}
		BigDecimal total = BigDecimal.ZERO;
		for (BigDecimal d : days.values()) total = total.add(d.min(money(str(p, "maxCostForDay"))));
		return total;
	}

	private static BigDecimal total(Map<String, Object> o) {
		return money(str(fees(o), "totalPrice"));
	}

	/** What a coupon may take off: the base and insurance fees. */
	private static BigDecimal couponable(Map<String, Object> o) {
		Map<String, Object> f = fees(o);
		return money(str(f, "baseFee")).add(money(str(f, "insuranceFee")));
	}

	/** orderId -> the unpaid order's fees, balance, usable rental coupons (paid false) or the paid order's detail. */
	static Object orderDetail(Req r, boolean paid) {
		Map<String, Object> a = newUser(r);
		Map<String, Object> o = order(r, a);
		String status = str(o, "orderStatus");
		if (paid ? !"已付费".equals(status) : !"已还车".equals(status)) return newFail(1, paid ? "订单尚未支付" : "该订单无需支付");
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		if (paid) {
			d.putAll(fees(o));
			d.put("remark", str(o, "remark"));
			d.put("totalCost", str(d, "totalPrice"));
			d.put("couponMoney", text(money(str(o, "couponMoney"))));
			d.put("savingMoney", text(money(str(o, "savingMoney"))));
			d.put("payTotal", text(money(str(o, "payTotal"))));
			d.put("getCarSite", str(find("sites", "id", str(o, "schemingGetSiteId")), "siteName"));
			d.put("getCarTime", str(o, "getCarTime"));
			d.put("returnCarSite", str(find("sites", "id", str(o, "schemingReturnSiteId")), "siteName"));
			d.put("returnCarTime", str(o, "returnCarTime"));
			d.put("carType", str(o, "manufacturerName"));
			d.put("redPageFlag", "1".equals(r.p("redShareFlag")) && !"true".equals(str(o, "shared")) ? "1" : "0");
		} else {
			d.put("feeDetail", fees(o));
			d.put("balance", money(str(a, "balance")).doubleValue());
			int count = 0;
			for (Map<String, Object> c : list("coupons")) if (usable(c, a, "1")) count++;
			d.put("couponCount", count);
			Map<String, Object> range = new LinkedHashMap<String, Object>();
			range.put("priceRangeInfo", "");
			range.put("penaltyRangeInfo", "");
			d.put("rangeInfo", range);
		}
		Map<String, Object> out = newOk(null);
		out.put("orderDetail", d);
		out.put("timeBased", true);
		return out;
	}

	/** carId, orderId -> carPics[{picUrl}]: the photos taken when the car was returned. */
	static Object orderImages(Req r) {
		Map<String, Object> o = order(r, newUser(r));
		Map<String, Object> out = newOk(null);
		out.put("carPics", pics(o.get("returnImages")));
		return out;
	}

	static boolean usable(Map<String, Object> c, Map<String, Object> a, String kind) {
		return kind.equals(str(c, "kind")) && OldUserApi.usable(c, a);
	}

	/**
	 * Checks what the client takes from coupons (couponIds "0": none) and balance against the order and the account;
	 * answers a failure, else null.
	 */
	private static Object checkDeduction(Req r, Map<String, Object> a, Map<String, Object> o, BigDecimal paidElsewhere) {
		if (!"已还车".equals(str(o, "orderStatus"))) return newFail(1, "该订单无需支付");
		BigDecimal couponCost = money(r.p("couponCost"));
		BigDecimal balance = money(r.p("balance"));
		if (couponCost.signum() < 0 || balance.signum() < 0) return newFail(1, "金额错误");
		if (!r.p("couponIds").isEmpty() && !"0".equals(r.p("couponIds"))) {
			Map<String, Object> c = find("coupons", "id", r.p("couponIds"));
			if (c == null || !usable(c, a, "1")) return newFail(1, "优惠券不可用");
			if (couponCost.compareTo(money(str(c, "balance")).min(couponable(o))) > 0) return newFail(1, "优惠券抵扣金额错误");
		} else if (couponCost.signum() > 0) {
			return newFail(1, "优惠券不可用");
		}
		if (balance.compareTo(money(str(a, "balance"))) > 0) return newFail(1, "余额不足");
		if (couponCost.add(balance).add(paidElsewhere).subtract(total(o)).abs().compareTo(new BigDecimal("0.01")) > 0) {
			return newFail(1, "支付金额与订单金额不符");
		}
		return null;
	}

	/** Takes the coupon and balance and marks the order paid. */
	private static void settle(Map<String, Object> a, Map<String, Object> o, String couponIds, BigDecimal couponCost, BigDecimal balance, BigDecimal paid) {
		Map<String, Object> c = find("coupons", "id", couponIds);
		if (c != null && !"0".equals(couponIds)) c.put("used", true);
		if (balance.signum() > 0) {
			a.put("balance", money(str(a, "balance")).subtract(balance).toPlainString());
			Map<String, Object> rec = new LinkedHashMap<String, Object>();
			rec.put("customerId", str(a, "userId"));
			rec.put("flag", "0");
			rec.put("type", "租车消费");
			rec.put("addBalance", balance.negate().toPlainString());
			rec.put("createdTime", now());
			list("records").add(rec);
		}
		o.put("couponMoney", couponCost.toPlainString());
		o.put("savingMoney", balance.toPlainString());
		o.put("payTotal", paid.toPlainString());
		o.put("orderStatus", "已付费");
	}

	/** orderId, couponIds, couponCost, balance: coupon and balance cover the whole order. */
	static Object payByWallet(Req r) {
		Map<String, Object> a = newUser(r);
		Map<String, Object> o = order(r, a);
		Object fail = checkDeduction(r, a, o, BigDecimal.ZERO);
		if (fail != null) return fail;
		settle(a, o, r.p("couponIds"), money(r.p("couponCost")), money(r.p("balance")), BigDecimal.ZERO);
		return newOk(null);
	}

	/** The rest (payFee) goes through Alipay or WeChat: a trade waiting for the gateway, with what it will take. */
	static Object addPayRecord(Req r) {
		Map<String, Object> a = newUser(r);
		Map<String, Object> o = order(r, a);
		BigDecimal fee = money(r.p("payFee"));
		if (fee.signum() <= 0) return newFail(1, "金额错误");
		Object fail = checkDeduction(r, a, o, fee);
		if (fail != null) return fail;
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("id", StubServer.nextId("payRecords", "id"));
		p.put("outTradeNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + str(p, "id"));
		p.put("customerId", str(a, "userId"));
		p.put("payFee", fee.toPlainString());
		p.put("subject", r.p("subject"));
		p.put("orderId", str(o, "orderId"));
		p.put("couponId", r.p("couponIds"));
		p.put("couponCost", r.p("couponCost"));
		p.put("balance", r.p("balance"));
		p.put("code", r.p("code"));
		p.put("codeDesc", r.p("codeDesc"));
		list("payRecords").add(p);
		Map<String, Object> out = newOk(null);
		out.put("outTradeNo", str(p, "outTradeNo"));
		out.put("notifyUrl", "http://" + (r.host.isEmpty() ? "api.carshare.example" : r.host) + "/api/pay/notify.htm");
		out.put("prepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
		return out;
	}

	/** A gateway answer other than paid, kept on the trade (a paid trade stays paid). */
	static Object changePayRecordCode(Req r) {
		Map<String, Object> p = find("payRecords", "outTradeNo", r.p("outTradeNo"));
		if (p == null) return newFail(1, "流水不存在");
		if (!"9000".equals(str(p, "code"))) {
			p.put("code", r.p("code"));
			p.put("codeDesc", r.p("codeDesc"));
		}
		return newOk(null);
	}

	/**
	 * orderId, cost: the client's report that the gateway took cost for the order's latest trade. It settles nothing:
	 * ok only when the payment service's notice (OldUserApi.payNotify) has confirmed that trade and settled the order.
	 */
	static Object payCallback(Req r) {
		Map<String, Object> o = order(r, newUser(r));
		Map<String, Object> trade = null;
		for (Map<String, Object> p : list("payRecords")) {
			if (str(p, "orderId").equals(str(o, "orderId"))) trade = p;
		}
		if (trade == null) return newFail(1, "没有支付流水");
		if (!"9000".equals(str(trade, "code"))) return newFail(1, "支付结果确认中");
		if (money(r.p("cost")).compareTo(money(str(trade, "payFee"))) != 0) return newFail(1, "支付金额与流水不符");
		return newOk(null);
	}

	/** serviceId (a paid order of the user) -> the red envelope to share; the order is then shared. */
	static Object shareInfo(Req r) {
		Map<String, Object> a = newUser(r);
		Map<String, Object> o = find("orders", "orderId", r.p("serviceId"));
		if (o == null || !str(o, "customerId").equals(str(a, "userId")) || !"已付费".equals(str(o, "orderStatus"))) return newFail(1, "订单不存在");
		o.put("shared", true);
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("title", "租车红包");
		s.put("content", "我刚用车完成一单，送你一个租车红包");
		s.put("imgUrl", "http://share.rental.example/img/red_envelope.png");
		s.put("url", "http://share.rental.example/red/envelope.html?orderId=" + str(o, "orderId") + "&customerId=" + str(a, "userId"));
		Map<String, Object> out = newOk(null);
		out.put("shareInfo", s);
		return out;
	}

	/** orderId (a charging order of "chargeOrders") -> orderDetail{carNumber, chargeCost, serviceCost, ...}. */
	static Object chargeOrderDetail(Req r) {
		Map<String, Object> a = newUser(r);
		Map<String, Object> o = find("chargeOrders", "orderId", r.p("orderId"));
		if (o == null || !str(o, "customerId").equals(str(a, "userId"))) return newFail(1, "订单不存在");
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "carNumber", "chargeCost", "serviceCost", "savingMoney", "couponMoney", "startTime", "endTime" }) d.put(k, str(o, k));
		Map<String, Object> out = newOk(null);
		out.put("orderDetail", d);
		return out;
	}

	/* ---------------- real name ---------------- */

	/** The signed-in user's real-name record (the same account keys the older call reads). */
	static Object realNameInfo(Req r) {
		Map<String, Object> a = newUser(r);
		Map<String, Object> out = newOk(null);
		out.put("checkStatus", str(a, "status"));
		out.put("name", str(a, "name"));
		out.put("idCard", str(a, "idCard"));
		out.put("idCardImg", str(a, "idCardImg"));
		out.put("fidCardImg", str(a, "fidCardImg"));
		out.put("reason", str(a, "checkRemarks"));
		return out;
	}

	/** name, idCard, idCardImg, fidCardImg: a record 注册中 or 未通过 goes to review (审核中). */
	static Object submitRealName(Req r) {
		Map<String, Object> a = newUser(r);
		String status = str(a, "status");
		if (!"注册中".equals(status) && !"未通过".equals(status) && !status.isEmpty()) return newFail(1, "实名信息" + status + "，不能修改");
		if (r.p("name").isEmpty() || !r.p("idCard").matches("\\d{17}[\\dXx]")) return newFail(1, "请填写正确的姓名和身份证号");
		if (r.p("idCardImg").isEmpty()) return newFail(1, "请上传身份证照片");
		a.put("name", r.p("name"));
		a.put("idCard", r.p("idCard"));
		a.put("idCardImg", r.p("idCardImg"));
		a.put("fidCardImg", r.p("fidCardImg"));
		a.put("status", "审核中");
		a.put("checkRemarks", "");
		return newOk(null);
	}

	/* ---------------- helpers ---------------- */

	private static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	private static long millis(String time) {
		try {
			return new SimpleDateFormat(TIME).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** The text as an amount, 0 when empty or not a number. */
	static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	private static String text(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	@SuppressWarnings("unchecked")
	private static void message(Map<String, Object> reply, String message) {
		((Map<String, Object>) reply.get("status")).put("message", message);
	}
}
