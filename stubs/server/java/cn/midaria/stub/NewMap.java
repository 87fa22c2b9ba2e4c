package cn.midaria.stub;

import static cn.midaria.stub.StubServer.find;
import static cn.midaria.stub.StubServer.list;
import static cn.midaria.stub.StubServer.newOk;
import static cn.midaria.stub.StubServer.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.midaria.stub.StubServer.Req;

/**
 * The newer map (activity.MainActivity, DiscountListActivity): the status envelope. The site lists
 * are the rows the older map endpoints serve ({@link OldMapApi}), under the newer names, so both
 * versions show the same sites of a city. Discount cars are the free "cars" with a "discount"; pop
 * ads are the "ads" in state; location reports are kept in "locations" and "customerLocates".
 */
final class NewMap {

	/** Discount cars per page. */
	private static final int PAGE = 10;

	static void register() {
		StubServer.on("/order-api/api/MiteSite/findMiteSite.htm", NewMap::findMiteSite);
		StubServer.on("/order-api/api/charge/siteList.htm", NewMap::siteList);
		StubServer.on("/order-api/api/park/parkList.htm", NewMap::parkList);
		StubServer.on("/order-api/api/MiteSite/findMiteSiteById.htm", NewMap::findMiteSiteById);
		StubServer.on("/order-api/web/activity/getAllShowActivities.htm", NewMap::getAllShowActivities);
		StubServer.on("/order-api/api/cal/findAllDiscountCar.htm", NewMap::findAllDiscountCar);
		StubServer.on("/order-api/api/collect/collectLocation.htm", NewMap::collectLocation);
		StubServer.on("/order-api/api/user/addCustomerLocate.htm", NewMap::addCustomerLocate);
	}

	/** city -> sites[] {id, siteName, address, lat, lng, useable, isNightGetCar, isNightReturnCar, start/endTimeForWork}. */
	static Object findMiteSite(Req r) {
		StubServer.newUser(r);
		List<Map<String, Object>> sites = rows(OldMapApi.findMiteSite(r));
		for (Map<String, Object> s : sites) {
			s.put("siteName", s.remove("site_name"));
			Map<String, Object> price = find("prices", "merchantId", str(find("sites", "id", str(s, "id")), "merchantId"));
			s.put("startTimeForWork", str(price, "startTimeForWork"));
			s.put("endTimeForWork", str(price, "endTimeForWork"));
		}
		return sites(sites);
	}

	/** city -> sites[] {chargeId, siteName, address, lat, lng, freeCounts}. */
	static Object siteList(Req r) {
		StubServer.newUser(r);
		List<Map<String, Object>> sites = rows(OldMapApi.siteList(r));
		for (Map<String, Object> s : sites) s.put("chargeId", s.remove("id"));
		return sites(sites);
	}

	/** city -> sites[] {siteCode, siteName, address, lat, lng, num}. */
	static Object parkList(Req r) {
		StubServer.newUser(r);
		List<Map<String, Object>> sites = rows(OldMapApi.parkList(r));
		for (Map<String, Object> s : sites) s.put("siteCode", s.remove("site_code"));
		return sites(sites);
	}

	/** type (1 rental, 2 charging, 3 parking) + miteSiteId -> site {id, name, phone, city, lat, lng, isNight...}. */
	static Object findMiteSiteById(Req r) {
		StubServer.newUser(r);
		String type = r.p("type");
		Map<String, Object> s = type.equals("2") ? find("chargeSites", "id", r.p("miteSiteId"))
				: type.equals("3") ? find("parkSites", "site_code", r.p("miteSiteId")) : find("sites", "id", r.p("miteSiteId"));
		if (s == null) return StubServer.newFail(1, "站点不存在");
		Map<String, Object> site = new LinkedHashMap<String, Object>();
		site.put("id", r.p("miteSiteId"));
		site.put("name", str(s, "siteName"));
		site.put("phone", str(find("merchants", "id", str(s, "merchantId")), "hotTel"));
		site.put("city", str(s, "city"));
		site.put("lat", str(s, "lat"));
		site.put("lng", str(s, "lng"));
		site.put("isNightReturnCar", str(s, "isNightReturnCar"));
		site.put("isNightGetCar", str(s, "isNightGetCar"));
		Map<String, Object> out = newOk(null);
		out.put("site", site);
		return out;
	}

	/** The ads[] {imageUrl, url, title} in state; showFlag is the pop switch "showFlag" in state, else 1 when there are ads. */
	static Object getAllShowActivities(Req r) {
		Map<String, Object> out = newOk(null);
		Object flag = StubServer.state().get("showFlag");
		out.put("showFlag", flag != null ? flag : list("ads").isEmpty() ? 0 : 1);
		out.put("ads", list("ads"));
		return out;
	}

	/** currentPage -> data[] {carNumber, manufacturerName, carTypeName, siteName, discount} of the free discounted cars. */
	static Object findAllDiscountCar(Req r) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : list("cars")) {
			if (str(c, "discount").isEmpty() || !str(c, "status").equals("空闲")) continue;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "carNumber", "manufacturerName", "carTypeName", "discount" }) m.put(k, str(c, k));
			m.put("siteName", str(find("sites", "id", str(c, "siteId")), "siteName"));
			all.add(m);
		}
		int from = (Math.max(1, Integer.parseInt(r.p("currentPage").isEmpty() ? "1" : r.p("currentPage"))) - 1) * PAGE;
		return newOk(from >= all.size() ? new ArrayList<Object>() : all.subList(from, Math.min(all.size(), from + PAGE)));
	}

	/** Keeps the user's reported use of a function (lat, lng, functionName, orderId, functionTable) in "locations". */
	static Object collectLocation(Req r) {
		list("locations").add(record(r, "lat", "lng", "functionName", "orderId", "functionTable"));
		return newOk(null);
	}

	/** Keeps the user's located city (city, lat, lng, phone) in "customerLocates". */
	static Object addCustomerLocate(Req r) {
		list("customerLocates").add(record(r, "city", "lat", "lng", "phone"));
		return newOk(null);
	}

	private static Map<String, Object> record(Req r, String... keys) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("customerId", str(StubServer.newUser(r), "userId"));
		for (String k : keys) m.put(k, r.p(k));
		return m;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(Object oldReply) {
		Map<String, Object> reply = (Map<String, Object>) oldReply;
		return (List<Map<String, Object>>) (reply.containsKey("list") ? reply.get("list") : reply.get("siteList"));
	}

	private static Map<String, Object> sites(List<Map<String, Object>> sites) {
		Map<String, Object> out = newOk(null);
		out.put("sites", sites);
		return out;
	}
}
