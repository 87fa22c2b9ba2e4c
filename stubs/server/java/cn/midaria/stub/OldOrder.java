package cn.midaria.stub;

import static cn.midaria.stub.StubServer.find;
import static cn.midaria.stub.StubServer.list;
import static cn.midaria.stub.StubServer.ok;
import static cn.midaria.stub.StubServer.oldFail;
import static cn.midaria.stub.StubServer.str;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.midaria.stub.StubServer.Req;

/**
 * Older orders (VehicleReservationsActivity, the three order tabs and their detail screens): the msg envelope.
 * Rental orders are "orders" (fees from NewOrder), charging orders "chargeOrders" (their pile by factoryNo and
 * grooveNo), parking orders "parkOrders" (their space by spaceId). The device command URLs handed out
 * (httpServerURL, chargeControllerSystemServer, spaceControllerSystemServer) are COMMANDS, answered by Devices.
 */
final class OldOrder {

	/** Rows per page of the order tabs. */
	private static final int PAGE = 7;
	static final String COMMANDS = "http://api.rental.example/api/device/command.htm";

	static void register() {
		StubServer.on("/api/UserOrder/addUserOrderInsurance.htm", OldOrder::addUserOrderInsurance);
		StubServer.on("/api/UserOrder/findUserOrderByCustomerId.htm", OldOrder::rentalOrders);
		StubServer.on("/api/UserOrder/orderDetails.htm", OldOrder::rentalOrderDetail);
		StubServer.on("/api/carInfo/getCarImages.htm", OldOrder::rentalOrderImages);
		StubServer.on("/api/charge/orderList.htm", OldOrder::chargeOrders);
		StubServer.on("/api/charge/orderDetailForStake.htm", OldOrder::chargeOrderDetail);
		StubServer.on("/api/park/parkOrderList.htm", OldOrder::parkOrders);
		StubServer.on("/api/park/parkOrderInfo.htm", OldOrder::parkOrderDetail);
	}

	/** An order is open until it is paid or cancelled. */
	static boolean open(Map<String, Object> order) {
		String s = str(order, "orderStatus");
		return !s.equals("已付费") && !s.equals("已取消");
	}

	/** Books a free car for a user with no open order -> orderId; else code "2" with the merchant's hotTel. */
	static Object addUserOrderInsurance(Req r) {
		Map<String, Object> user = StubServer.oldUser(r);
		Map<String, Object> car = find("cars", "id", r.p("carId"));
		if (car == null) return oldFail("1", "该车辆不存在!");
		String hotTel = str(find("merchants", "id", str(car, "merchantId")), "hotTel");
		for (Map<String, Object> o : list("orders")) {
			if (str(o, "customerId").equals(str(user, "userId")) && open(o)) return busy("您还有未完成的订单,请联系客服!", hotTel);
		}
		if (!str(car, "status").equals("空闲")) return busy("该车辆已被预约,请联系客服!", hotTel);
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("orderId", StubServer.nextId("orders", "orderId"));
		o.put("customerId", str(user, "userId"));
		for (String k : new String[] { "carNumber", "merchantId", "manufacturerName", "carTypeName" }) o.put(k, str(car, k));
		o.put("carId", str(car, "id"));
		for (String k : new String[] { "priceTypeTableName", "priceTypeId", "priceTypeName", "schemingGetSiteId", "schemingReturnSiteId", "insurance" }) o.put(k, r.p(k));
		o.put("orderStatus", "已预约");
		o.put("createdTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		list("orders").add(o);
		car.put("status", "使用");
		Map<String, Object> out = ok();
		out.put("orderId", o.get("orderId"));
		return out;
	}

	private static Object busy(String info, String hotTel) {
		Map<String, Object> out = oldFail("2", info);
		out.put("hotTel", hotTel);
		return out;
	}

	/* ---------------- the order tabs and details ---------------- */

	/** currentPage -> list[] of the user's rental orders, newest first, and carServerPath. */
	static Object rentalOrders(Req r) {
		Map<String, Object> user = StubServer.oldUser(r);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : page(r, "orders", "customerId", user)) {
			out.add(rentalRow(o));
		}
		Map<String, Object> reply = reply("list", out);
		reply.put("carServerPath", "");
		return reply;
	}

	/** One rental order as the order tab shows it. */
	static Map<String, Object> rentalRow(Map<String, Object> o) {
		Map<String, Object> car = find("cars", "id", str(o, "carId"));
		Map<String, Object> m = copy(o, "carId", "carNumber", "customerId", "manufacturerName", "merchantId", "orderId",
				"orderStatus", "priceTypeName", "createdTime");
		m.putAll(costs(o));
		m.put("littleIcon", str(car, "littleIcon"));
		m.put("deviceNO", car == null ? null : car.get("deviceNO"));
		m.put("deviceStatus", "");
		m.put("typeName", str(o, "carTypeName"));
		m.put("schemingGetSiteName", siteName(o, "schemingGetSiteId"));
		// the car is held for the plan's reservedMinute after booking
		long held = NewOrder.money(str(NewOrder.oldPlan(o), "reservedMinute")).longValue() * 60000;
		m.put("schemingGetTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis(str(o, "createdTime")) + held)));
		m.put("relityGetSiteName", str(o, "getCarTime").isEmpty() ? "" : siteName(o, "schemingGetSiteId"));
		m.put("realityGetTime", str(o, "getCarTime"));
		m.put("realityReturnSiteName", str(o, "returnCarTime").isEmpty() ? "" : siteName(o, "schemingReturnSiteId"));
		m.put("realityReturnTime", str(o, "returnCarTime"));
		// 已还车: the car is shut and the order waits for payment (one returned by applyReturnCar is 已审查 until the car is locked)
		m.put("returnCarConfirm", !str(o, "returnCarConfirm").isEmpty() ? str(o, "returnCarConfirm") : "已还车".equals(str(o, "orderStatus")) ? "已关门" : "");
		m.put("redShare", "已付费".equals(str(o, "orderStatus")) ? ("true".equals(str(o, "shared")) ? "2" : "1") : "");
		m.put("httpServerURL", COMMANDS);
		m.put("hotTel", str(find("merchants", "id", str(o, "merchantId")), "hotTel"));
		return m;
	}

	/** orderId -> map{kms, kmsForGet, kmsForReturn and the costs} and useTime (hours) of the user's rental order. */
	static Object rentalOrderDetail(Req r) {
		Map<String, Object> o = mine(r, "orders", "orderId");
		Map<String, Object> map = copy(o, "kmsForGet", "kmsForReturn");
		map.putAll(costs(o));
		map.put("kms", str(o, "km"));
		map.put("otherCost", "0.0");
		map.put("couponBalance", str(o, "couponMoney").isEmpty() ? "0" : str(o, "couponMoney"));
		Map<String, Object> reply = reply("map", map);
		reply.put("useTime", BigDecimal.valueOf(minutes(str(o, "getCarTime"), str(o, "returnCarTime"))).divide(BigDecimal.valueOf(60), 1,
				RoundingMode.HALF_UP).toPlainString());
		return reply;
	}

	/** orderId -> showPath, getList[] and returnList[] {fileUrl}: the car's photos and those taken at its return. */
	static Object rentalOrderImages(Req r) {
		Map<String, Object> o = mine(r, "orders", "orderId");
		Map<String, Object> reply = reply("getList", files(find("cars", "id", str(o, "carId")), "images"));
		reply.put("returnList", files(o, "returnImages"));
		reply.put("showPath", "");
		return reply;
	}

	/** currentPage -> list[] of the user's charging orders, newest first, with their pile and port. */
	static Object chargeOrders(Req r) {
		Map<String, Object> user = StubServer.oldUser(r);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : page(r, "chargeOrders", "customerId", user)) {
			out.add(chargeRow(o));
		}
		return reply("list", out);
	}

	/** One charging order with its pile and port as the order tab shows it. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> chargeRow(Map<String, Object> o) {
		Map<String, Object> stake = find("stakes", "factoryNo", str(o, "factoryNo"));
		Map<String, Object> port = new LinkedHashMap<String, Object>();
		if (stake != null && stake.get("ports") instanceof List) {
			for (Object p : (List<?>) stake.get("ports")) if (str((Map<String, ?>) p, "grooveNo").equals(str(o, "grooveNo"))) port.putAll((Map<String, ?>) p);
		}
		Map<String, Object> m = copy(o, "orderStatus", "factoryNo", "customerId", "EQ");
		m.putAll(copy(stake, "deviceNo", "imgUrl", "merchantId", "groupNo"));
		m.put("id", str(o, "orderId"));
		m.put("siteName", str(find("chargeSites", "id", str(stake, "siteId")), "siteName"));
		m.put("site_code", str(stake, "siteId"));
		m.put("chargePrice", str(stake, "price"));
		m.put("orderStartTime", millis(str(o, "createdTime").isEmpty() ? str(o, "startTime") : str(o, "createdTime")));
		m.put("startCharge", str(o, "startTime").isEmpty() ? null : millis(str(o, "startTime")));
		m.put("lastCharge", str(o, "endTime").isEmpty() ? null : millis(str(o, "endTime")));
		m.put("cost", str(o, "chargeCost"));
		m.put("sparking_cost", str(o, "serviceCost"));
		m.put("allCost", NewOrder.money(str(o, "chargeCost")).add(NewOrder.money(str(o, "serviceCost"))).toPlainString());
		m.put("grooveNoPort", str(o, "grooveNo"));
		m.put("chargePosition", str(port, "pos"));
		m.put("chargeControllerSystemServer", COMMANDS);
		return m;
	}

	/** orderId -> map{title, price, serverPrice of the pile; EQ, cost, sparking_cost, couponCost} of the user's charging order. */
	static Object chargeOrderDetail(Req r) {
		Map<String, Object> o = mine(r, "chargeOrders", "orderId");
		Map<String, Object> stake = find("stakes", "factoryNo", str(o, "factoryNo"));
		Map<String, Object> map = copy(stake, "price", "serverPrice");
		map.put("title", str(find("chargeSites", "id", str(stake, "siteId")), "siteName"));
		map.put("EQ", str(o, "EQ"));
		map.put("cost", str(o, "chargeCost"));
		map.put("sparking_cost", str(o, "serviceCost"));
		map.put("couponCost", NewOrder.money(str(o, "couponMoney")).signum() == 0 ? "0" : str(o, "couponMoney"));
		return reply("map", map);
	}

	/** currentPage -> list[] of the user's parking orders, newest first, with their space. */
	static Object parkOrders(Req r) {
		Map<String, Object> user = StubServer.oldUser(r);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : page(r, "parkOrders", "customerId", user)) {
			Map<String, Object> space = find("spaces", "spaceId", str(o, "spaceId"));
			Map<String, Object> m = parkOrder(o, space);
			m.put("receivableCost", str(o, "cost"));
			m.put("spaceControllerSystemServer", COMMANDS);
			m.putAll(copy(space, "factoryNo", "grooveNo", "groupNo", "pFactoryNo", "pGrooveNo", "position"));
			out.add(m);
		}
		return reply("list", out);
	}

	/** orderId -> map{siteNameNo, parkTime, cost} of the user's parking order and priceList[] of its merchant. */
	static Object parkOrderDetail(Req r) {
		Map<String, Object> o = mine(r, "parkOrders", "orderId");
		List<Map<String, Object>> prices = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : list("parkPrices")) if (str(p, "merchantId").equals(str(o, "merchantId"))) prices.add(p);
		Map<String, Object> reply = reply("map", parkOrder(o, find("spaces", "spaceId", str(o, "spaceId"))));
		reply.put("priceList", prices);
		return reply;
	}

	static Map<String, Object> parkOrder(Map<String, Object> o, Map<String, Object> space) {
		Map<String, Object> m = copy(o, "orderId", "status", "site_code", "spaceId", "merchantId", "createdTime", "reachTime", "leaveTime", "cost");
		m.put("siteNameNo", str(find("parkSites", "site_code", str(o, "site_code")), "siteName") + str(space, "spaceNO"));
		m.put("imgUrl", str(space, "imgUrl"));
		long min = minutes(str(o, "reachTime"), str(o, "leaveTime"));
		m.put("parkTime", str(o, "leaveTime").isEmpty() ? "" : (min / 60) + "小时" + (min % 60) + "分钟");
		return m;
	}

	/** useCost (km, time and supplement fees), insuranceCost, totalCost and perKmsCost of a rental order's plan. */
	private static Map<String, Object> costs(Map<String, Object> o) {
		Map<String, Object> f = NewOrder.fees(o);
		BigDecimal insurance = NewOrder.money(str(f, "insuranceFee"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("useCost", NewOrder.money(str(f, "totalPrice")).subtract(insurance).toPlainString());
		m.put("insuranceCost", insurance.toPlainString());
		m.put("maintenanceCost", "0.0");
		m.put("totalCost", str(f, "totalPrice"));
		m.put("perKmsCost", str(find("newPrices", "id", str(o, "priceTypeId")), "kilometerPrice"));
		return m;
	}

	/** The user's row of the list whose key is the request's param of that name, or answers code 1. */
	static Map<String, Object> mine(Req r, String name, String key) {
		Map<String, Object> user = StubServer.oldUser(r);
		Map<String, Object> o = find(name, key, r.p(key));
		if (o == null || !str(o, "customerId").equals(str(user, "userId"))) throw new StubServer.Reply(oldFail("1", "订单不存在!"));
		return o;
	}

	/** The user's rows of the list, newest first, page currentPage (from 1). */
	private static List<Map<String, Object>> page(Req r, String name, String key, Map<String, Object> user) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : list(name)) if (str(m, key).equals(str(user, "userId"))) all.add(m);
		Collections.reverse(all);
		int from = (Math.max(1, Integer.parseInt(r.p("currentPage").isEmpty() ? "1" : r.p("currentPage"))) - 1) * PAGE;
		return from >= all.size() ? new ArrayList<Map<String, Object>>() : all.subList(from, Math.min(all.size(), from + PAGE));
	}

	private static String siteName(Map<String, Object> o, String key) {
		return str(find("sites", "id", str(o, key)), "siteName");
	}

	static List<Map<String, Object>> files(Map<String, Object> m, String key) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (m != null && m.get(key) instanceof List) for (Object f : (List<?>) m.get(key)) out.add(Collections.<String, Object>singletonMap("fileUrl", String.valueOf(f)));
		return out;
	}

	private static long millis(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static long minutes(String from, String to) {
		return from.isEmpty() || to.isEmpty() ? 0 : Math.max(0, (millis(to) - millis(from)) / 60000);
	}

	private static Map<String, Object> copy(Map<String, ?> from, String... keys) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : keys) m.put(k, str(from, k));
		return m;
	}

	private static Map<String, Object> reply(String key, Object value) {
		Map<String, Object> out = ok();
		out.put(key, value);
		return out;
	}
}
