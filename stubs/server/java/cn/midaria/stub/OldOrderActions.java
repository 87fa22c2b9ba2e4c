package cn.midaria.stub;

import static cn.midaria.stub.StubServer.find;
import static cn.midaria.stub.StubServer.list;
import static cn.midaria.stub.StubServer.ok;
import static cn.midaria.stub.StubServer.oldFail;
import static cn.midaria.stub.StubServer.oldUser;
import static cn.midaria.stub.StubServer.str;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import cn.midaria.stub.StubServer.Req;

/**
 * What the older order tabs (rental, parking, charging) and the older MainActivity do with one order: refresh it,
 * check it, ask to return the car, and pay it. Paying from balance and coupon settles the order at once; the rest
 * goes through Alipay/WeChat as a trade in "payRecords" (OldUserApi.addPayRecord) that only the payment service's
 * notice (OldUserApi.payNotify) confirms and settles (code 9000); the client's own report of the payment settles nothing.
 */
final class OldOrderActions {

	static void register() {
		StubServer.on("/api/UserOrder/findUserOrderInfoByCustomerId.htm", r -> reply("map", OldOrder.rentalRow(OldOrder.mine(r, "orders", "orderId"))));
		StubServer.on("/api/MiteSite/findCloseSite.htm", OldOrderActions::closeSites);
		StubServer.on("/api/UserOrder/applyReturnCar.htm", OldOrderActions::applyReturnCar);
		StubServer.on("/api/carInfo/getCarImagesList.htm", r -> {
			Map<String, Object> out = reply("list", OldOrder.files(find("cars", "id", str(OldOrder.mine(r, "orders", "orderId"), "carId")), "images"));
			out.put("showPath", "");
			return out;
		});
		StubServer.on("/api/coupon/newQueryUseCouponCountById.htm", OldOrderActions::couponCount);
		StubServer.on("/api/UserOrder/changeOrderChargeWithBalance.htm", r -> payFromWallet(r, "orders", "1"));
		StubServer.on("/api/stake/changeStakeOrderChargeWithBalance.htm", r -> payFromWallet(r, "chargeOrders", "2"));
		StubServer.on("/api/Account/payCharge.htm", r -> payReported(r, "orders"));
		StubServer.on("/api/stake/payStakeChargeOrder.htm", r -> payReported(r, "chargeOrders"));
		StubServer.on("/api/stake/addAlipayRecordWithBalance.htm", OldOrderActions::addChargePayRecord);
		StubServer.on("/api/park/checkOrderStatus.htm", r -> status(r, "parkOrders", "status", "已预约"));
		StubServer.on("/api/park/getParkingOrderInfo.htm", r -> {
			Map<String, Object> o = OldOrder.mine(r, "parkOrders", "orderId");
			return reply("map", OldOrder.parkOrder(o, find("spaces", "spaceId", str(o, "spaceId"))));
		});
		StubServer.on("/api/charge/getStakeOrderInfo.htm", r -> reply("map", OldOrder.chargeRow(OldOrder.mine(r, "chargeOrders", "orderId"))));
		StubServer.on("/api/charge/judgeOrderStatus.htm", r -> status(r, "chargeOrders", "orderStatus", "预约中"));
		StubServer.on("/api/user/findUserStatus.htm", r -> reply("status", str(oldUser(r), "status")));
	}

	/** merchantId, carId -> list[] of the merchant's sites where the car may be returned, the car's own site first. */
	static Object closeSites(Req r) {
		oldUser(r);
		String carSite = str(find("cars", "id", r.p("carId")), "siteId");
		List<Map<String, Object>> sites = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : list("sites")) {
			if (str(s, "merchantId").equals(r.p("merchantId"))) sites.add(str(s, "id").equals(carSite) ? 0 : sites.size(), s);
		}
		return reply("list", sites);
	}

	/** The user asks to return a car in use: the merchant reviews the application at once, then the user locks the car (Devices, Order 9). */
	static Object applyReturnCar(Req r) {
		Map<String, Object> o = OldOrder.mine(r, "orders", "orderId");
		if (!"已取车".equals(str(o, "orderStatus"))) return oldFail("1", "车辆未取出!");
		o.put("orderStatus", "已还车");
		o.put("returnCarConfirm", "已审查");
		o.put("returnCarTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return ok();
	}

	/** type 1 rental / 2 charging, merchantId -> the user's balance and count of usable coupons of that kind. */
	static Object couponCount(Req r) {
		Map<String, Object> a = oldUser(r);
		int count = 0;
		for (Map<String, Object> c : list("coupons")) {
			boolean merchant = r.p("merchantId").isEmpty() || str(c, "merchantId").isEmpty() || r.p("merchantId").equals(str(c, "merchantId"));
			if (merchant && NewOrder.usable(c, a, r.p("type"))) count++;
		}
		Map<String, Object> out = ok();
		out.put("balance", NewOrder.money(str(a, "balance")).toPlainString());
		out.put("carCouponCount", String.valueOf(count));
		out.put("chargeCouponCount", String.valueOf(count));
		return out;
	}

	/** orderId, couponId, couponCost, balance: the coupon and balance pay the whole order. */
	static Object payFromWallet(Req r, String orders, String kind) {
		Map<String, Object> a = oldUser(r);
		Map<String, Object> o = OldOrder.mine(r, orders, "orderId");
		Object fail = check(r, a, o, kind, BigDecimal.ZERO);
		if (fail != null) return fail;
		settle(a, o, kind, r.p("couponId"), r.p("couponCost"), r.p("balance"), BigDecimal.ZERO);
		return ok();
	}

	/** A charging order's trade for Alipay/WeChat: checked like a wallet payment, kept by OldUserApi.addPayRecord (kind 2). */
	@SuppressWarnings("unchecked")
	static Object addChargePayRecord(Req r) {
		Map<String, Object> o = OldOrder.mine(r, "chargeOrders", "orderId");
		Object fail = check(r, oldUser(r), o, "2", NewOrder.money(r.p("payFee")));
		if (fail != null) return fail;
		Map<String, Object> out = (Map<String, Object>) OldUserApi.addPayRecord(r);
		find("payRecords", "outTradeNo", str(out, "out_trade_no")).put("kind", "2");
		out.put("chargeReturnUrlBalance", out.get("returnUrlBalance"));
		out.put("wxChargeReturnUrlBalance", out.get("wxReturnUrlBalance"));
		return out;
	}

	/**
	 * outTradeNo, code, codeDesc: the client's report of its Alipay/WeChat payment, kept on the trade. It settles
	 * nothing: ok only when the payment service's notice has confirmed the trade (code 9000), which settled the order.
	 */
	static Object payReported(Req r, String orders) {
		oldUser(r);
		Map<String, Object> o = OldOrder.mine(r, orders, "orderId");
		Map<String, Object> p = find("payRecords", "outTradeNo", r.p("outTradeNo"));
		if (p == null || !str(p, "orderId").equals(str(o, "orderId"))) return oldFail("1", "流水不存在");
		p.put("clientCode", r.p("code"));
		if (!"9000".equals(str(p, "code"))) return oldFail("1", "支付结果确认中");
		return ok();
	}

	/** A trade the payment service confirmed settles its order (kind 2 charging, else rental) once, from what the trade keeps. */
	static void settlePaid(Map<String, Object> a, Map<String, Object> p) {
		String kind = "2".equals(str(p, "kind")) ? "2" : "1";
		Map<String, Object> o = find("2".equals(kind) ? "chargeOrders" : "orders", "orderId", str(p, "orderId"));
		if (o != null && ("1".equals(kind) ? "已还车" : "待付费").equals(str(o, "orderStatus")))
			settle(a, o, kind, str(p, "couponId"), str(p, "couponCost"), str(p, "balance"), NewOrder.money(str(p, "payFee")));
	}

	/** ok while the order is still in the status its next step needs, else code 1. */
	static Object status(Req r, String orders, String key, String wanted) {
		return wanted.equals(str(OldOrder.mine(r, orders, "orderId"), key)) ? ok() : oldFail("1", "订单状态已改变,请刷新!");
	}

	/* ---------------- paying ---------------- */

	/** What the order costs: a rental order by its plan, a charging order its charge and service fees. */
	private static BigDecimal total(Map<String, Object> o, String kind) {
		return "1".equals(kind) ? NewOrder.money(str(NewOrder.fees(o), "totalPrice"))
				: NewOrder.money(str(o, "chargeCost")).add(NewOrder.money(str(o, "serviceCost")));
	}

	/** Checks the coupon (kind 1 rental, 2 charging), couponCost and balance against the order and account; a failure or null. */
	private static Object check(Req r, Map<String, Object> a, Map<String, Object> o, String kind, BigDecimal paidElsewhere) {
		if (!("1".equals(kind) ? "已还车" : "待付费").equals(str(o, "orderStatus"))) return oldFail("1", "该订单无需支付");
		BigDecimal couponCost = NewOrder.money(r.p("couponCost")), balance = NewOrder.money(r.p("balance"));
		if (couponCost.signum() < 0 || balance.signum() < 0) return oldFail("1", "金额错误");
		if (!r.p("couponId").isEmpty()) {
			Map<String, Object> c = find("coupons", "id", r.p("couponId"));
			if (c == null || !NewOrder.usable(c, a, kind)) return oldFail("1", "优惠券不可用");
			if (couponCost.compareTo(NewOrder.money(str(c, "balance"))) > 0) return oldFail("1", "优惠券抵扣金额错误");
		} else if (couponCost.signum() > 0) {
			return oldFail("1", "优惠券不可用");
		}
		if (balance.compareTo(NewOrder.money(str(a, "balance"))) > 0) return oldFail("1", "余额不足");
		if (couponCost.add(balance).add(paidElsewhere).subtract(total(o, kind)).abs().compareTo(new BigDecimal("0.01")) > 0)
			return oldFail("1", "支付金额与订单金额不符");
		return null;
	}

	/** Takes the coupon and balance (with a record) and marks the order paid. */
	private static void settle(Map<String, Object> a, Map<String, Object> o, String kind, String couponId, String couponCost, String balance, BigDecimal paid) {
		Map<String, Object> c = find("coupons", "id", couponId);
		if (c != null) c.put("used", true);
		BigDecimal taken = NewOrder.money(balance);
		if (taken.signum() > 0) {
			a.put("balance", NewOrder.money(str(a, "balance")).subtract(taken).toPlainString());
			OldUserApi.record(a, "0", "1".equals(kind) ? "租车消费" : "充电消费", taken.negate().toPlainString());
		}
		o.put("couponMoney", NewOrder.money(couponCost).toPlainString());
		o.put("savingMoney", taken.toPlainString());
		o.put("payTotal", paid.toPlainString());
		o.put("orderStatus", "已付费");
	}

	private static Map<String, Object> reply(String key, Object value) {
		Map<String, Object> out = ok();
		out.put(key, value);
		return out;
	}
}
