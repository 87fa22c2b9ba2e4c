package cn.midaria.stub;

import static cn.midaria.stub.StubServer.find;
import static cn.midaria.stub.StubServer.ok;
import static cn.midaria.stub.StubServer.oldFail;
import static cn.midaria.stub.StubServer.str;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.midaria.stub.StubServer.Req;

/** Older account calls (LoadingActivity, LoginActivity, PerfectInfoActivity): the msg envelope. */
final class OldUser {

	static void register() {
		StubServer.on("/api/version/checkVersion.htm", OldUser::checkVersion);
		StubServer.on("/api/user/login.htm", OldUser::login);
		StubServer.on("/api/user/findUserToken.htm", OldUser::findUserToken);
		StubServer.on("/api/collect/collectInfo.htm", OldUser::collectInfo);
	}

	/** map{isFocused, downAddress, version, updateDesc}: the current version in state. */
	static Object checkVersion(Req r) {
		Map<String, Object> out = ok();
		out.put("map", new LinkedHashMap<String, Object>(StubServer.map(StubServer.state(), "version")));
		return out;
	}

	/** phone + loginPassword (plain) -> user{userToken, id, sex, name, status, carStatus}, with a new token. */
	static Object login(Req r) {
		Map<String, Object> a = find("accounts", "phone", r.p("phone"));
		if (a == null || !str(a, "password").equals(r.p("loginPassword"))) return oldFail("1", "用户名或密码错误!");
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("userToken", StubServer.newToken(a));
		user.put("id", str(a, "userId"));
		user.put("sex", str(a, "sex"));
		user.put("name", str(a, "name"));
		user.put("status", str(a, "status"));
		user.put("carStatus", str(a, "carStatus"));
		Map<String, Object> out = ok();
		out.put("user", user);
		return out;
	}

	/** Keeps the device the app reports (customerId, osType, phoneUuid, osVersion, dpi, deviceBrand) in "deviceInfos". */
	static Object collectInfo(Req r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "customerId", "osType", "phoneUuid", "osVersion", "dpi", "deviceBrand" }) m.put(k, r.p(k));
		StubServer.list("deviceInfos").add(m);
		return ok();
	}

	/** customerId -> the account's current userToken and its real-name status. */
	static Object findUserToken(Req r) {
		Map<String, Object> a = find("accounts", "userId", r.p("customerId"));
		if (a == null) return oldFail("4", "请重新登录!");
		Map<String, Object> out = ok();
		out.put("userToken", str(a, "token"));
		out.put("status", str(a, "status"));
		return out;
	}
}
