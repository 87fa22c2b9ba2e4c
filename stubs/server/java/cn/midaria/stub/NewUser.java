package cn.midaria.stub;

import static cn.midaria.stub.StubServer.newOk;
import static cn.midaria.stub.StubServer.str;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.midaria.stub.StubServer.Req;

/** Newer account calls (AppUpdater, SignInActivity): the status envelope. */
final class NewUser {

	static void register() {
		StubServer.on("/order-api/api/version/checkVersion.htm", NewUser::checkVersion);
		StubServer.on("/user-api/api/user/login", NewUser::login);
	}

	/** data{forceUpdate, downloadUrl, latestVersion, updateInfo}: the same version record the older call reads. */
	static Object checkVersion(Req r) {
		Map<String, Object> v = StubServer.map(StubServer.state(), "version");
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("forceUpdate", str(v, "isFocused"));
		data.put("downloadUrl", str(v, "downAddress"));
		data.put("latestVersion", str(v, "version"));
		data.put("updateInfo", str(v, "updateDesc"));
		return newOk(data);
	}

	/** phone (or user account) + password (MD5 of the plain one) -> data = the user, with a new token. */
	static Object login(Req r) throws Exception {
		Map<String, Object> a = StubServer.find("accounts", "phone", r.p("phone"));
		if (a == null && !r.p("phone").isEmpty()) a = StubServer.find("accounts", "userAccount", r.p("phone"));
		if (a == null || !StubServer.md5(str(a, "password")).equalsIgnoreCase(r.p("password"))) return StubServer.newFail(1, "用户名或密码错误");
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("userId", str(a, "userId"));
		user.put("userToken", StubServer.newToken(a));
		user.put("userType", Integer.valueOf(str(a, "userType")));
		user.put("telephone", str(a, "phone"));
		user.put("userAccount", str(a, "userAccount"));
		user.put("realName", str(a, "name"));
		user.put("sex", str(a, "sex"));
		user.put("status", str(a, "status"));
		user.put("carStatus", str(a, "carStatus"));
		return newOk(user);
	}
}
