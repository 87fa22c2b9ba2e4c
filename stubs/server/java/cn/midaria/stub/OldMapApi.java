package cn.midaria.stub;

import static cn.midaria.stub.StubServer.list;
import static cn.midaria.stub.StubServer.ok;
import static cn.midaria.stub.StubServer.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.midaria.stub.StubServer.Req;

/**
 * Older map and site lists (app MainActivity, ListModeActivity, the lease list screens), what the
 * reservation screens load when opened, and the agreement checks of the map and reservation
 * screens: the msg envelope. Rental sites are "sites" with their "cars", charging sites
 * "chargeSites" with their piles "stakes" (and their "ports"), parking sites "parkSites" with their
 * "spaces"; a site belongs to one "city". A merchant has its price plans in "prices" and
 * "parkPrices", its insurance, deposits and hold times, and its agreement's contractNO; platform
 * agreements are "ptAgreements".
 */
final class OldMapApi {

	/** Rows per page of the lease list screens. */
	private static final int PAGE = 7;

	static void register() {
		StubServer.on("/api/MiteSite/findMiteSite.htm", OldMapApi::findMiteSite);
		StubServer.on("/api/charge/siteList.htm", OldMapApi::siteList);
		StubServer.on("/api/park/parkList.htm", OldMapApi::parkList);
		StubServer.on("/api/MiteSite/findCarBySiteCode.htm", OldMapApi::findCarBySiteCode);
		StubServer.on("/api/charge/stakeList.htm", OldMapApi::stakeList);
		StubServer.on("/api/park/parkLockList.htm", OldMapApi::parkLockList);
		StubServer.on("/api/collect/collectLocation.htm", OldMapApi::collectLocation);
		StubServer.on("/api/carInfo/getCarImagesOrder.htm", OldMapApi::getCarImagesOrder);
		StubServer.on("/api/price/getPrice.htm", OldMapApi::getPrice);
		StubServer.on("/api/charge/orderForStakeList.htm", OldMapApi::orderForStakeList);
		StubServer.on("/api/park/parkInfor.htm", OldMapApi::parkInfor);
		StubServer.on("/api/agreement/findPtAgreement.htm",
				r -> agreement(r, StubServer.find("ptAgreements", "ptId", r.p("ptId")), "readAgreements"));
		StubServer.on("/api/agreement/findMerchantAgreement.htm",
				r -> agreement(r, StubServer.find("merchants", "id", r.p("merchantId")), "readMerchantAgreements"));
	}

	/** city -> list[] of its rental sites; useable counts the cars that can be taken (空闲 or 充电). */
	static Object findMiteSite(Req r) {
		StubServer.oldUser(r);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : inCity("sites", r.p("city"))) {
			int useable = 0;
			for (Map<String, Object> c : list("cars")) {
				String status = str(c, "status");
				if (str(c, "siteId").equals(str(s, "id")) && (status.equals("空闲") || status.equals("充电"))) useable++;
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", Integer.valueOf(str(s, "id")));
			m.put("site_name", str(s, "siteName"));
			m.put("address", str(s, "address"));
			m.put("lat", Double.valueOf(str(s, "lat")));
			m.put("lng", Double.valueOf(str(s, "lng")));
			m.put("useable", useable);
			m.put("isNightGetCar", str(s, "isNightGetCar"));
			m.put("isNightReturnCar", str(s, "isNightReturnCar"));
			out.add(m);
		}
		return reply("list", out);
	}

	/** city -> siteList[] of its charging sites; freeCounts counts the free piles. */
	static Object siteList(Req r) {
		StubServer.oldUser(r);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : inCity("chargeSites", r.p("city"))) {
			Map<String, Object> m = located(s);
			m.put("id", str(s, "id"));
			m.put("siteName", str(s, "siteName"));
			m.put("freeCounts", count("stakes", "siteId", str(s, "id"), "status"));
			out.add(m);
		}
		return reply("siteList", out);
	}

	/** city -> list[] of its parking sites; num counts the free spaces. */
	static Object parkList(Req r) {
		StubServer.oldUser(r);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : inCity("parkSites", r.p("city"))) {
			Map<String, Object> m = located(s);
			m.put("site_code", str(s, "site_code"));
			m.put("siteName", str(s, "siteName"));
			m.put("num", count("spaces", "site_code", str(s, "site_code"), "PStatus"));
			out.add(m);
		}
		return reply("list", out);
	}

	/** id (rental site), currentPage -> list[] of the site's cars, one page. */
	static Object findCarBySiteCode(Req r) {
		StubServer.oldUser(r);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : page(r, "cars", "siteId", r.p("id"))) {
			Map<String, Object> m = copy(c, "carNumber", "littleIcon", "littleImgs", "manufacturerName", "carTypeName",
					"seatCount", "merchantId", "describe", "status", "id", "surplusKms");
			m.put("deviceNO", c.get("deviceNO"));
			out.add(m);
		}
		return reply("list", out);
	}

	/** site_code (charging site), currentPage -> list[] of the site's piles, one page. */
	static Object stakeList(Req r) {
		StubServer.oldUser(r);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : page(r, "stakes", "siteId", r.p("site_code"))) {
			out.add(copy(s, "imgUrl", "deviceNo", "memo", "status", "factoryNo", "fixedVoltage", "devicePower", "deviceKind"));
		}
		return reply("list", out);
	}

	/** site_code (parking site), currentPage -> list[] of the site's spaces (ground locks), one page. */
	static Object parkLockList(Req r) {
		StubServer.oldUser(r);
		String siteName = str(StubServer.find("parkSites", "site_code", r.p("site_code")), "siteName");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : page(r, "spaces", "site_code", r.p("site_code"))) {
			Map<String, Object> m = copy(s, "memo", "spaceNO", "parkingType", "site_code", "isCharge", "merchantId", "spaceId",
					"PStatus", "imgUrl", "isPrice");
			m.put("siteName", siteName);
			out.add(m);
		}
		return reply("list", out);
	}

	/** Keeps the user's reported location (lat, lng, functionName, orderId, functionTable) in "locations". */
	static Object collectLocation(Req r) {
		Map<String, Object> user = StubServer.oldUser(r);
		Map<String, Object> m = copy(r.params, "lat", "lng", "functionName", "orderId", "functionTable");
		m.put("customerId", str(user, "userId"));
		list("locations").add(m);
		return ok();
	}

	/** carId -> showPath and list[] {fileUrl} of the car's photos ("images"). */
	static Object getCarImagesOrder(Req r) {
		StubServer.oldUser(r);
		Map<String, Object> car = StubServer.find("cars", "id", r.p("carId"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		Object images = car == null ? null : car.get("images");
		if (images instanceof List) for (Object f : (List<?>) images) out.add(Collections.<String, Object>singletonMap("fileUrl", String.valueOf(f)));
		Map<String, Object> reply = reply("list", out);
		reply.put("showPath", "");
		return reply;
	}

	/** merchantId -> map{disclaimerUrl, isInsurance, insuranceValue} and list[] of the merchant's price plans. */
	static Object getPrice(Req r) {
		StubServer.oldUser(r);
		Map<String, Object> merchant = StubServer.find("merchants", "id", r.p("merchantId"));
		if (merchant == null) return StubServer.oldFail("1", "没有该商家!");
		Map<String, Object> map = copy(merchant, "disclaimerUrl", "insuranceValue");
		map.put("isInsurance", Boolean.valueOf(str(merchant, "isInsurance")));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : list("prices")) if (str(p, "merchantId").equals(r.p("merchantId"))) out.add(p);
		Map<String, Object> reply = reply("list", out);
		reply.put("map", map);
		return reply;
	}

	/** factoryNo -> portList[] and stakeInfo of the pile; chargeMoney is its merchant's deposit. */
	static Object orderForStakeList(Req r) {
		StubServer.oldUser(r);
		Map<String, Object> stake = StubServer.find("stakes", "factoryNo", r.p("factoryNo"));
		if (stake == null) return StubServer.oldFail("1", "没有该电桩!");
		Map<String, Object> out = reply("portList", stake.get("ports") instanceof List ? stake.get("ports") : new ArrayList<Object>());
		out.put("stakeInfo", copy(stake, "imgUrl", "serverPrice", "price", "merchantId", "reservedMinute"));
		out.put("chargeMoney", str(StubServer.find("merchants", "id", str(stake, "merchantId")), "chargeMoney"));
		return out;
	}

	/** site_code, spaceId, merchantId -> map{imgUrl} of the space, the merchant's minSure, retainBook and priceList[]. */
	static Object parkInfor(Req r) {
		StubServer.oldUser(r);
		Map<String, Object> space = StubServer.find("spaces", "spaceId", r.p("spaceId"));
		Map<String, Object> merchant = StubServer.find("merchants", "id", r.p("merchantId"));
		if (space == null || merchant == null || !str(space, "site_code").equals(r.p("site_code"))) return StubServer.oldFail("1", "没有该车位!");
		List<Map<String, Object>> prices = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : list("parkPrices")) if (str(p, "merchantId").equals(r.p("merchantId"))) prices.add(p);
		Map<String, Object> out = reply("priceList", prices);
		out.put("map", copy(space, "imgUrl"));
		out.put("minSure", str(merchant, "minSure"));
		out.put("retainBook", str(merchant, "retainBook"));
		return out;
	}

	/** The agreement's contractNO and isRead "yes"/"no": whether the user's list under readKey holds it. */
	static Object agreement(Req r, Map<String, Object> agreement, String readKey) {
		Map<String, Object> user = StubServer.oldUser(r);
		if (agreement == null) return StubServer.oldFail("1", "没有该协议!");
		String contractNO = str(agreement, "contractNO");
		Object read = user.get(readKey);
		Map<String, Object> out = ok();
		out.put("contractNO", contractNO);
		out.put("isRead", read instanceof List && ((List<?>) read).contains(contractNO) ? "yes" : "no");
		return out;
	}

	private static List<Map<String, Object>> inCity(String name, String city) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : list(name)) if (str(s, "city").equals(city)) out.add(s);
		return out;
	}

	/** The rows of the list whose key is value, page currentPage (from 1) of PAGE rows. */
	private static List<Map<String, Object>> page(Req r, String name, String key, String value) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : list(name)) if (str(m, key).equals(value)) all.add(m);
		int from = (Math.max(1, Integer.parseInt(r.p("currentPage").isEmpty() ? "1" : r.p("currentPage"))) - 1) * PAGE;
		return from >= all.size() ? new ArrayList<Map<String, Object>>() : all.subList(from, Math.min(all.size(), from + PAGE));
	}

	/** How many rows of the list with key == value have status 空闲. */
	private static int count(String name, String key, String value, String status) {
		int n = 0;
		for (Map<String, Object> m : list(name)) if (str(m, key).equals(value) && str(m, status).equals("空闲")) n++;
		return n;
	}

	private static Map<String, Object> located(Map<String, Object> s) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("lat", Double.valueOf(str(s, "lat")));
		m.put("lng", Double.valueOf(str(s, "lng")));
		m.put("address", str(s, "address"));
		return m;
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
