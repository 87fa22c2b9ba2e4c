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
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.midaria.stub.StubServer.Req;

/**
 * Stands in for the cars', charging piles' and parking locks' control server (the COMMANDS URL that OldOrder
 * hands out) and for the bookings that reserve those devices. Device state lives beside the data it belongs to:
 * a car's "door" (开/关), a pile port's "status" (空闲/预约/使用), a space's "PStatus" and "lock" (升/降).
 * Bookings: charging orders 预约中 -> 未结算 (charging) -> 待付费; parking orders 已预约 -> 已停车 -> 待付费;
 * rental orders 已预约 -> 已取车 -> 已还车.
 */
final class Devices {

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	static void register() {
		StubServer.on("/api/device/command.htm", Devices::command);
		StubServer.on("/api/charge/newChargeOrderService.htm", Devices::bookPort);
		StubServer.on("/api/charge/queryErService.htm", r -> reply("map", pile(r)));
		StubServer.on("/order-api/api/charge/queryErService.htm", r -> {
			StubServer.newUser(r);
			if (find("stakes", "factoryNo", r.p("factoryNo")) == null) return StubServer.newFail(1, "该充电桩不存在!");
			return StubServer.newOk(pile(r));
		});
		StubServer.on("/api/charge/judgePortIsUseing.htm", r -> {
			judgePort(r);
			return ok();
		});
		StubServer.on("/order-api/api/charge/judgePortIsUseing.htm", r -> {
			StubServer.newUser(r);
			return free(port(find("stakes", "factoryNo", r.p("factoryNo")), "name", r.p("chargePara"))) ? StubServer.newOk(null)
					: StubServer.newFail(1, "该充电口正在使用!");
		});
		StubServer.on("/api/charge/newCancleOrder.htm", Devices::cancelCharge);
		StubServer.on("/api/park/bookForLock.htm", Devices::bookSpace);
		StubServer.on("/api/park/cancelBookForPark.htm", Devices::cancelSpace);
		StubServer.on("/api/UserOrder/orderCancel.htm", Devices::cancelRental);
	}

	/* ---------------- bookings ---------------- */

	/** factoryNo -> the pile with site_code, chargeControllerSystemServer and portList[]; older and newer screens read the same. */
	private static Map<String, Object> pile(Req r) {
		StubServer.oldUser(r);
		Map<String, Object> stake = find("stakes", "factoryNo", r.p("factoryNo"));
		if (stake == null) throw new StubServer.Reply(oldFail("1", "该充电桩不存在!"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "deviceNo", "factoryNo", "groupNo", "imgUrl", "status" }) m.put(k, str(stake, k));
		m.put("site_code", str(stake, "siteId"));
		m.put("chargeControllerSystemServer", OldOrder.COMMANDS);
		List<Map<String, Object>> ports = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : ports(stake)) {
			Map<String, Object> q = new LinkedHashMap<String, Object>(p);
			q.put("merchantId", str(stake, "merchantId"));
			ports.add(q);
		}
		m.put("portList", ports);
		return m;
	}

	/** factoryNo, chargePara (the port's name) -> ok when the port is free, else code 1. */
	private static Map<String, Object> judgePort(Req r) {
		StubServer.oldUser(r);
		Map<String, Object> port = port(find("stakes", "factoryNo", r.p("factoryNo")), "name", r.p("chargePara"));
		if (!free(port)) throw new StubServer.Reply(oldFail("1", "该充电口正在使用!"));
		return port;
	}

	/** Books a free port (chargePara) of the pile for a user with no open charging order -> orderId. */
	private static Object bookPort(Req r) {
		Map<String, Object> user = StubServer.oldUser(r);
		if (openOrder("chargeOrders", user) != null) return oldFail("1", "您还有未完成的充电订单!");
		Map<String, Object> port = judgePort(r);
		Map<String, Object> o = order("chargeOrders", user);
		o.put("factoryNo", r.p("factoryNo"));
		o.put("grooveNo", str(port, "grooveNo"));
		o.put("orderStatus", "预约中");
		setPort(find("stakes", "factoryNo", r.p("factoryNo")), port, "预约");
		return reply("orderId", o.get("orderId"));
	}

	/** Cancels the user's charging order still 预约中 and frees its port. */
	private static Object cancelCharge(Req r) {
		Map<String, Object> o = mine(r, "chargeOrders");
		if (!"预约中".equals(str(o, "orderStatus"))) return oldFail("1", "该订单不能取消!");
		o.put("orderStatus", "已取消");
		Map<String, Object> stake = find("stakes", "factoryNo", str(o, "factoryNo"));
		setPort(stake, port(stake, "grooveNo", str(o, "grooveNo")), "空闲");
		return ok();
	}

	/** Books a free space for a user with no open parking order -> orderId. */
	private static Object bookSpace(Req r) {
		Map<String, Object> user = StubServer.oldUser(r);
		Map<String, Object> space = find("spaces", "spaceId", r.p("spaceId"));
		if (space == null) return oldFail("1", "该车位不存在!");
		if (openOrder("parkOrders", user) != null) return oldFail("1", "您还有未完成的停车订单!");
		if (!"空闲".equals(str(space, "PStatus"))) return oldFail("1", "该车位已被预约!");
		Map<String, Object> o = order("parkOrders", user);
		o.put("spaceId", str(space, "spaceId"));
		o.put("site_code", str(space, "site_code"));
		o.put("merchantId", str(space, "merchantId"));
		o.put("status", "已预约");
		space.put("PStatus", "预约");
		return reply("orderId", o.get("orderId"));
	}

	/** Cancels the user's parking order still 已预约 and frees its space. */
	private static Object cancelSpace(Req r) {
		Map<String, Object> o = mine(r, "parkOrders");
		if (!"已预约".equals(str(o, "status"))) return oldFail("1", "该订单不能取消!");
		o.put("status", "已取消");
		find("spaces", "spaceId", str(o, "spaceId")).put("PStatus", "空闲");
		return ok();
	}

	/** Cancels the user's rental order not yet picked up and frees its car. */
	@SuppressWarnings("unchecked")
	private static Object cancelRental(Req r) {
		Map<String, Object> o = mine(r, "orders");
		if (!"已预约".equals(str(o, "orderStatus"))) return oldFail("1", "车辆已取出,订单不能取消!");
		o.put("orderStatus", "已取消");
		find("cars", "id", str(o, "carId")).put("status", "空闲");
		Map<String, Object> out = ok();
		((Map<String, Object>) out.get("msg")).put("info", "订单已取消");
		return out;
	}

	/* ---------------- device commands ---------------- */

	/**
	 * One URL for every device: data{DeviceNO, Order 5 鸣笛 6 开门 7 关门 8 取车 9 还车, BookID} for a car;
	 * spaceNo, ctrlTag (1 start, 0 lock by data.CtrlOrderType 4 up / 3 down, 2 end) and data.BookingNo for a lock;
	 * data{FactoryNo, GrooveNo, BookingNo ("0": no booking), CtrlOrderType 0 start / 2 stop} for a pile.
	 * Replies carry the older msg and the newer status, without a charset (the older screens re-decode the tip).
	 */
	@SuppressWarnings("unchecked")
	private static Object command(Req r) {
		r.replyType = "application/json";
		Map<String, Object> user = StubServer.userOf(r);
		String info;
		if (user == null) {
			info = "请重新登录!";
		} else {
			Map<String, Object> data = StubServer.GSON.fromJson(r.p("data").isEmpty() ? "{}" : r.p("data"), Map.class);
			try {
				if (data.containsKey("DeviceNO")) info = car(user, data);
				else if (r.params.containsKey("spaceNo")) info = lock(user, r, data);
				else info = charge(user, data);
			} catch (IllegalStateException e) {
				info = e.getMessage();
			}
		}
		Map<String, Object> out = info == null ? ok() : oldFail(user == null ? "4" : "1", info);
		Map<String, Object> msg = (Map<String, Object>) out.get("msg");
		out.putAll(info == null ? StubServer.newOk(null) : StubServer.newFail(user == null ? 4 : 1, info));
		out.put("msg", msg);
		return out;
	}

	/** A rental order's car: the tip on failure, else null. */
	private static String car(Map<String, Object> user, Map<String, Object> data) {
		Map<String, Object> o = find("orders", "orderId", str(data, "BookID"));
		Map<String, Object> car = o == null ? null : find("cars", "id", str(o, "carId"));
		if (car == null || !str(o, "customerId").equals(str(user, "userId")) || !str(car, "deviceNO").equals(str(data, "DeviceNO")))
			return "订单不存在!";
		String order = str(data, "Order").replaceAll("\\.0$", ""), status = str(o, "orderStatus");
		if (order.equals("8")) {
			if (!status.equals("已预约")) return "该订单不能取车!";
			o.put("orderStatus", "已取车");
			o.put("getCarTime", now());
			o.put("kmsForGet", str(car, "mileage"));
			car.put("door", "开");
			return null;
		}
		// the horn also finds a booked car; a return the merchant has reviewed (applyReturnCar) is locked here too
		boolean reviewed = status.equals("已还车") && str(o, "returnCarConfirm").equals("已审查");
		if (!status.equals("已取车") && !(order.equals("5") && status.equals("已预约")) && !(order.equals("9") && reviewed)) return "车辆未取出!";
		if (order.equals("9")) {
			// returned and shut: the order waits for payment
			o.put("orderStatus", "已还车");
			o.put("returnCarConfirm", "已关门");
			o.put("returnCarTime", now());
			NewOrder.returnKms(o, car);
			car.put("door", "关");
			car.put("status", "空闲");
			if (!str(o, "schemingReturnSiteId").isEmpty()) car.put("siteId", str(o, "schemingReturnSiteId"));
		} else if (order.equals("6") || order.equals("7")) {
			car.put("door", order.equals("6") ? "开" : "关");
		} else if (!order.equals("5")) {
			return "未知指令!";
		}
		return null;
	}

	/** A parking order's lock: the tip on failure, else null. */
	private static String lock(Map<String, Object> user, Req r, Map<String, Object> data) {
		Map<String, Object> o = find("parkOrders", "orderId", str(data, "BookingNo"));
		if (o == null || !str(o, "customerId").equals(str(user, "userId")) || !str(o, "spaceId").equals(r.p("spaceNo"))) return "订单不存在!";
		Map<String, Object> space = find("spaces", "spaceId", str(o, "spaceId"));
		String tag = r.p("ctrlTag"), status = str(o, "status");
		if (tag.equals("1")) {
			if (!status.equals("已预约")) return "该订单不能开始停车!";
			o.put("status", "已停车");
			o.put("reachTime", now());
			space.put("lock", "降");
			return null;
		}
		if (!status.equals("已停车")) return "您还未开始停车!";
		if (tag.equals("2")) {
			o.put("status", "待付费");
			o.put("leaveTime", now());
			o.put("cost", parkCost(o).toPlainString());
			space.put("lock", "升");
			space.put("PStatus", "空闲");
		} else {
			space.put("lock", str(data, "CtrlOrderType").startsWith("4") ? "升" : "降");
		}
		return null;
	}

	/** A pile's port: starts (booked or, with BookingNo "0", at once) or stops charging; the tip on failure, else null. */
	private static String charge(Map<String, Object> user, Map<String, Object> data) {
		Map<String, Object> stake = find("stakes", "factoryNo", str(data, "FactoryNo"));
		Map<String, Object> port = port(stake, "grooveNo", str(data, "GrooveNo"));
		if (port == null) return "充电口不存在!";
		String booking = str(data, "BookingNo");
		Map<String, Object> o = booking.equals("0") ? null : find("chargeOrders", "orderId", booking);
		if (o != null && (!str(o, "customerId").equals(str(user, "userId")) || !str(o, "factoryNo").equals(str(stake, "factoryNo"))
				|| !str(o, "grooveNo").equals(str(port, "grooveNo")))) o = null;
		if (str(data, "CtrlOrderType").startsWith("0")) {
			if (booking.equals("0")) {
				if (!free(port)) return "该充电口正在使用!";
				if (openOrder("chargeOrders", user) != null) return "您还有未完成的充电订单!";
				o = order("chargeOrders", user);
				o.put("factoryNo", str(stake, "factoryNo"));
				o.put("grooveNo", str(port, "grooveNo"));
			} else if (o == null || !"预约中".equals(str(o, "orderStatus"))) {
				return "订单不存在!";
			}
			o.put("orderStatus", "未结算");
			o.put("startTime", now());
			setPort(stake, port, "使用");
			return null;
		}
		if (o == null || !"未结算".equals(str(o, "orderStatus"))) return "该订单未在充电!";
		// 电量 = 功率(kW) x 时长(h); 电费与服务费按度计
		String end = now();
		BigDecimal eq = NewOrder.money(str(stake, "devicePower")).multiply(BigDecimal.valueOf(minutes(str(o, "startTime"), end)))
				.divide(BigDecimal.valueOf(60), 2, RoundingMode.HALF_UP);
		o.put("orderStatus", "待付费");
		o.put("endTime", end);
		o.put("EQ", eq.toPlainString());
		o.put("chargeCost", eq.multiply(NewOrder.money(str(stake, "price"))).setScale(2, RoundingMode.HALF_UP).toPlainString());
		o.put("serviceCost", eq.multiply(NewOrder.money(str(stake, "serverPrice"))).setScale(2, RoundingMode.HALF_UP).toPlainString());
		setPort(stake, port, "空闲");
		return null;
	}

	/** Parking fee by the merchant's first price row: free half hour, then per started hour (hour4Cost up to 4 h, then hourOtherCost), at most hourDayCost a day. */
	private static BigDecimal parkCost(Map<String, Object> o) {
		Map<String, Object> price = find("parkPrices", "merchantId", str(o, "merchantId"));
		long min = minutes(str(o, "reachTime"), str(o, "leaveTime"));
		if (price == null || min <= 30) return NewOrder.money(str(price, "hourHalfCost"));
		long days = min / 1440, rest = min % 1440, hours = (rest + 59) / 60;
		BigDecimal day = NewOrder.money(str(price, "hourDayCost"));
		BigDecimal part = NewOrder.money(str(price, "hour4Cost")).multiply(BigDecimal.valueOf(Math.min(hours, 4)))
				.add(NewOrder.money(str(price, "hourOtherCost")).multiply(BigDecimal.valueOf(Math.max(0, hours - 4))));
		return day.multiply(BigDecimal.valueOf(days)).add(part.min(day)).setScale(2, RoundingMode.HALF_UP);
	}

	/* ---------------- helpers ---------------- */

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> ports(Map<String, Object> stake) {
		return stake != null && stake.get("ports") instanceof List ? (List<Map<String, Object>>) stake.get("ports") : new ArrayList<Map<String, Object>>();
	}

	private static Map<String, Object> port(Map<String, Object> stake, String key, String value) {
		for (Map<String, Object> p : ports(stake)) if (str(p, key).equals(value)) return p;
		return null;
	}

	private static boolean free(Map<String, Object> port) {
		return port != null && "空闲".equals(str(port, "status"));
	}

	/** Sets the port's status (and whether its space is taken); the pile is 空闲 while one of its ports is. */
	private static void setPort(Map<String, Object> stake, Map<String, Object> port, String status) {
		port.put("status", status);
		port.put("parkingStatus", status.equals("空闲") ? "空闲" : "占用");
		boolean any = false;
		for (Map<String, Object> p : ports(stake)) any |= free(p);
		stake.put("status", any ? "空闲" : "使用");
	}

	/** The user's order in the list that is neither paid, cancelled nor waiting for payment, or null. */
	private static Map<String, Object> openOrder(String name, Map<String, Object> user) {
		for (Map<String, Object> o : list(name)) {
			String s = str(o, "orderStatus").isEmpty() ? str(o, "status") : str(o, "orderStatus");
			if (str(o, "customerId").equals(str(user, "userId")) && !s.isEmpty() && !s.equals("已付费") && !s.equals("已取消") && !s.equals("待付费"))
				return o;
		}
		return null;
	}

	/** A new order of the user in the list. */
	private static Map<String, Object> order(String name, Map<String, Object> user) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("orderId", StubServer.nextId(name, "orderId"));
		o.put("customerId", str(user, "userId"));
		o.put("createdTime", now());
		list(name).add(o);
		return o;
	}

	/** The user's order of the request's orderId, or answers code 1. */
	private static Map<String, Object> mine(Req r, String name) {
		Map<String, Object> user = StubServer.oldUser(r);
		Map<String, Object> o = find(name, "orderId", r.p("orderId"));
		if (o == null || !str(o, "customerId").equals(str(user, "userId"))) throw new StubServer.Reply(oldFail("1", "订单不存在!"));
		return o;
	}

	private static Map<String, Object> reply(String key, Object value) {
		Map<String, Object> out = ok();
		out.put(key, value);
		return out;
	}

	private static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	private static long minutes(String from, String to) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(TIME);
			return Math.max(0, (f.parse(to).getTime() - f.parse(from).getTime()) / 60000);
		} catch (ParseException e) {
			return 0;
		}
	}
}
