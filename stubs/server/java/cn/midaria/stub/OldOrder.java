package cn.midaria.stub;

import static cn.midaria.stub.StubServer.find;
import static cn.midaria.stub.StubServer.list;
import static cn.midaria.stub.StubServer.ok;
import static cn.midaria.stub.StubServer.oldFail;
import static cn.midaria.stub.StubServer.str;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.midaria.stub.StubServer.Req;

/** Older car rental orders (VehicleReservationsActivity): the msg envelope. */
final class OldOrder {

	static void register() {
		StubServer.on("/api/UserOrder/addUserOrderInsurance.htm", OldOrder::addUserOrderInsurance);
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
}
