package cn.midaria.stub;

import static cn.midaria.stub.StubServer.find;
import static cn.midaria.stub.StubServer.list;
import static cn.midaria.stub.StubServer.ok;
import static cn.midaria.stub.StubServer.oldFail;
import static cn.midaria.stub.StubServer.oldUser;
import static cn.midaria.stub.StubServer.str;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.midaria.stub.StubServer.Req;

/**
 * Older user, wallet and coupon calls (cn.midaria.app.activity.user and its fragments): the msg envelope.
 * Per account it keeps balance (stored value), moneyOfAssure (platform deposit), drawMoneyStatus, profile and
 * verification fields; lists "customerCars" {customerId, carBrand, carNumber, carType, icon, checkRemark},
 * "merchantDeposits" {customerId, merchantId, moneyOfassure, statuts, accountStatus, agreeSystemMoney},
 * "coupons" {customerId, kind 1 rent/2 charge/3 park, used, toDate...}, "records"
 * {customerId, flag 0 stored value/1 deposit, type, addBalance, createdTime} and "payRecords".
 */
final class OldUserApi {
	private static final int PAGE = 7;

	static void register() {
		StubServer.on("/api/user/addPhoneCode.htm", OldUserApi::registerCode);
		StubServer.on("/api/user/registerOne.htm", OldUserApi::registerOne);
		StubServer.on("/api/vercode/getPhoneCode.htm", OldUserApi::forgetCode);
		StubServer.on("/api/user/changeForgetPassword.htm", OldUserApi::changeForgetPassword);
		StubServer.on("/api/user/fixPassword.htm", OldUserApi::fixPassword);
		StubServer.on("/api/user/logout.htm", OldUserApi::logout);
		StubServer.on("/api/agreement/readAgreement.htm", r -> readAgreement(r, "readAgreements"));
		StubServer.on("/api/agreement/readMerchantAgreement.htm", r -> readAgreement(r, "readMerchantAgreements"));
		StubServer.on("/api/user/info/getUserInfo.htm", OldUserApi::getUserInfo);
		StubServer.on("/api/user/info/getCustomerInfo.htm", OldUserApi::getCustomerInfo);
		StubServer.on("/api/user/info/updateCustomerInfo.htm", OldUserApi::updateCustomerInfo);
		StubServer.on("/api/user/findUrl.htm", OldUserApi::findUrl);
		StubServer.on("/api/upload/file.htm", OldUserApi::upload);
		StubServer.on("/api/upload/get.htm", OldUserApi::uploaded);
		StubServer.on("/api/user/registerTwo.htm", OldUserApi::registerTwo);
		StubServer.on("/api/user/findUserInfo.htm", OldUserApi::findUserInfo);
		StubServer.on("/api/carInfo/certificateCustomerCar.htm", OldUserApi::certificateCar);
		StubServer.on("/api/carInfo/CustomerCarInfo.htm", OldUserApi::customerCarInfo);
		StubServer.on("/api/MiteSite/findAllHotTel.htm", OldUserApi::findAllHotTel);
		StubServer.on("/api/MiteSite/findAllCity.htm", OldUserApi::findAllCity);
		StubServer.on("/api/Account/queryPtBalance.htm", OldUserApi::queryPtBalance);
		StubServer.on("/api/Account/queryRechargeInfo.htm", OldUserApi::queryRechargeInfo);
		StubServer.on("/api/Account/findAccountByCustomerId.htm", OldUserApi::findAccount);
		StubServer.on("/api/Account/queryPtInfo.htm", OldUserApi::queryPtInfo);
		StubServer.on("/api/user/info/getUserAccountInfo.htm", OldUserApi::getUserAccountInfo);
		StubServer.on("/api/Account/findMerchantInfo.htm", OldUserApi::findMerchantInfo);
		StubServer.on("/api/Account/applyDrawBack.htm", OldUserApi::applyDrawBack);
		StubServer.on("/api/Account/addAlipayRecordWithBalance.htm", OldUserApi::addPayRecord);
		StubServer.on("/api/Account/changeAlipayRecordCode.htm", OldUserApi::changePayRecordCode);
		StubServer.on("/api/pay/notify.htm", OldUserApi::payNotify);
		StubServer.on("/pay/unifiedorder", OldUserApi::wxUnifiedOrder);
		StubServer.on("/api/coupon/queryAllCouponById.htm", r -> couponPage(r, null, false, "list"));
		StubServer.on("/api/newcoupon/queryCouponById.htm", r -> couponPage(r, r.p("coupon"), false, "list"));
		StubServer.on("/api/newcoupon/queryUnUseCouponById.htm", r -> couponPage(r, r.p("coupon"), true, "list"));
		StubServer.on("/api/coupon/newQueryUseCarCouponById.htm", r -> couponPage(r, "1", false, "carCoupon"));
		StubServer.on("/api/coupon/queryUseChargeCouponById.htm", r -> couponPage(r, "2", false, "chargeCoupon"));
		StubServer.on("/wx/userinfo/successShare.htm", OldUserApi::successShare);
		StubServer.on("/wx/userinfo/getUrlInfo.htm", OldUserApi::getUrlInfo);
	}

	/* ---------------- sign-up and passwords ---------------- */

	static Object registerCode(Req r) {
		if (!r.p("phone").matches("1\\d{10}")) return oldFail("1", "请输入正确的手机号");
		if (find("accounts", "phone", r.p("phone")) != null) return oldFail("1", "该手机号已注册");
		StubServer.newCode(r.p("phone"));
		return ok();
	}

	/** phone, loginPassword, key (the code sent), invitationCode -> a new account (of the seed accounts' shape), customerId and status 注册中. */
	static Object registerOne(Req r) {
		if (find("accounts", "phone", r.p("phone")) != null) return oldFail("1", "该手机号已注册");
		if (!takeCode(r.p("phone"), r.p("key"))) return oldFail("1", "验证码错误");
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("userId", StubServer.nextId("accounts", "userId"));
		a.put("phone", r.p("phone"));
		a.put("password", r.p("loginPassword"));
		a.put("token", "");
		a.put("name", "");
		a.put("sex", "");
		a.put("status", "注册中");
		a.put("carStatus", "");
		a.put("userType", "1");
		a.put("userAccount", "");
		a.put("invitationCode", r.p("invitationCode"));
		list("accounts").add(a);
		Map<String, Object> out = ok();
		out.put("customerId", str(a, "userId"));
		out.put("status", str(a, "status"));
		return out;
	}

	static Object forgetCode(Req r) {
		if (find("accounts", "phone", r.p("phone")) == null) return oldFail("1", "该手机号未注册");
		StubServer.newCode(r.p("phone"));
		return ok();
	}

	static Object changeForgetPassword(Req r) {
		Map<String, Object> a = find("accounts", "phone", r.p("phone"));
		if (a == null) return oldFail("1", "该手机号未注册");
		if (!takeCode(r.p("phone"), r.p("key"))) return oldFail("1", "验证码错误");
		a.put("password", r.p("newPwd"));
		a.put("token", "");
		return ok();
	}

	/** A code is good once, for the phone it was sent to. */
	private static boolean takeCode(String phone, String code) {
		Map<String, Object> codes = StubServer.map(StubServer.state(), "codes");
		if (code.isEmpty() || !code.equals(str(codes, phone))) return false;
		codes.remove(phone);
		return true;
	}

	static Object fixPassword(Req r) {
		Map<String, Object> a = oldUser(r);
		if (!str(a, "password").equals(r.p("oldPassword"))) return oldFail("1", "原密码错误");
		a.put("password", r.p("password"));
		return ok();
	}

	static Object logout(Req r) {
		Map<String, Object> a = find("accounts", "userId", r.p("customerId"));
		if (a != null) a.put("token", "");
		return ok();
	}

	@SuppressWarnings("unchecked")
	static Object readAgreement(Req r, String key) {
		Map<String, Object> a = oldUser(r);
		if (!(a.get(key) instanceof List)) a.put(key, new ArrayList<Object>());
		List<Object> read = (List<Object>) a.get(key);
		if (!read.contains(r.p("contractNO"))) read.add(r.p("contractNO"));
		return ok();
	}

	/* ---------------- profile and verification ---------------- */

	static Object getUserInfo(Req r) {
		Map<String, Object> a = oldUser(r);
		Map<String, Object> out = ok();
		out.put("status", str(a, "status"));
		out.put("score", get(a, "score", "0"));
		out.put("title", get(a, "title", "新手"));
		out.put("carStatus", str(a, "carStatus"));
		out.put("balance", money(get(a, "balance", "0")));
		out.put("moneyOfAssure", money(get(a, "moneyOfAssure", "0")));
		out.put("allMerchantMoney", money(merchantMoney(a)));
		int count = 0;
		for (Map<String, Object> c : list("coupons")) if (usable(c, a)) count++;
		out.put("totalCouponCount", String.valueOf(count));
		return out;
	}

	static Object getCustomerInfo(Req r) {
		Map<String, Object> a = oldUser(r);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", str(a, "status"));
		for (String k : new String[] { "email", "workUnit", "industry", "address", "name" }) m.put(k, get(a, k, ""));
		// digits 7-14 of the idCard are the birthday (as the newer getNewUserInfo reads it): the age is the whole years to today
		String idCard = str(a, "idCard");
		m.put("age", idCard.matches("\\d{17}[\\dXx]")
				? String.valueOf(Period.between(LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears()) : "");
		m.put("sex", "男".equals(str(a, "sex")) || "M".equals(str(a, "sex")) ? "M" : "F");
		Map<String, Object> out = ok();
		out.put("map", m);
		return out;
	}

	static Object updateCustomerInfo(Req r) {
		Map<String, Object> a = oldUser(r);
		if (!r.p("type").matches("email|workUnit|industry|address")) return oldFail("1", "参数错误");
		a.put(r.p("type"), r.p("value"));
		return ok();
	}

	/** Where photos go: this server's upload path, on the host the request came to. */
	static Object findUrl(Req r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("uploadUrl", "http://" + (r.host.isEmpty() ? "api.carshare.example" : r.host) + "/api/upload/file.htm");
		Map<String, Object> out = ok();
		out.put("map", m);
		return out;
	}

	/** A multipart upload: keeps the file part, answers {"data": the url that serves it}. */
	@SuppressWarnings("unchecked")
	static Object upload(Req r) throws Exception {
		int b = r.contentType.indexOf("boundary=");
		if (b < 0) return "{\"data\":\"\"}";
		byte[] sep = ("--" + r.contentType.substring(b + 9).replace("\"", "")).getBytes("ISO-8859-1");
		String body = new String(r.body, "ISO-8859-1");
		String s = new String(sep, "ISO-8859-1");
		byte[] file = null;
		for (String part : body.split(java.util.regex.Pattern.quote(s))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.substring(0, head).contains("filename=")) continue;
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			file = content.getBytes("ISO-8859-1");
		}
		if (file == null) return "{\"data\":\"\"}";
		String id = String.valueOf(StubServer.map(StubServer.state(), "uploads").size() + 1);
		StubServer.map(StubServer.state(), "uploads").put(id, java.util.Base64.getEncoder().encodeToString(file));
		return "{\"data\":\"http://" + (r.host.isEmpty() ? "api.carshare.example" : r.host) + "/api/upload/get.htm?id=" + id + "\"}";
	}

	static Object uploaded(Req r) {
		String data = str(StubServer.map(StubServer.state(), "uploads"), r.p("id"));
		r.replyType = "image/jpeg";
		return java.util.Base64.getDecoder().decode(data);
	}

	/** Real-name data: idCard, name, idCardImg -> waits for review (审核中). */
	static Object registerTwo(Req r) {
		Map<String, Object> a = find("accounts", "userId", r.p("customerId"));
		if (a == null) return oldFail("1", "用户不存在");
		if (r.p("name").isEmpty() || !r.p("idCard").matches("\\d{17}[\\dXx]")) return oldFail("1", "请填写正确的姓名和身份证号");
		a.put("name", r.p("name"));
		a.put("idCard", r.p("idCard"));
		a.put("idCardImg", r.p("idCardImg"));
		a.put("status", "审核中");
		a.put("checkRemarks", "");
		Map<String, Object> out = ok();
		out.put("status", "审核中");
		return out;
	}

	static Object findUserInfo(Req r) {
		Map<String, Object> a = oldUser(r);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("name", str(a, "name"));
		m.put("idCard", get(a, "idCard", "000000000000000000"));
		m.put("idCardImg", get(a, "idCardImg", ""));
		m.put("applyType", str(a, "status"));
		m.put("checkRemarks", get(a, "checkRemarks", ""));
		Map<String, Object> out = ok();
		out.put("map", m);
		return out;
	}

	/** carNumber "京A 12345", carType, icon, carBrand -> the account's car ("customerCars"), carStatus 待认证. */
	static Object certificateCar(Req r) {
		Map<String, Object> a = oldUser(r);
		if (r.p("carBrand").isEmpty() || !r.p("carNumber").matches("\\S+ \\S+")) return oldFail("1", "请填写完整的车辆信息");
		Map<String, Object> c = find("customerCars", "customerId", str(a, "userId"));
		if (c == null) {
			c = new LinkedHashMap<String, Object>();
			c.put("customerId", str(a, "userId"));
			list("customerCars").add(c);
		}
		c.put("carBrand", r.p("carBrand"));
		c.put("carNumber", r.p("carNumber"));
		c.put("carType", r.p("carType"));
		c.put("icon", r.p("icon"));
		c.remove("ficon");
		c.put("checkRemark", "");
		a.put("carStatus", "待认证");
		Map<String, Object> out = ok();
		out.put("carStatus", "待认证");
		return out;
	}

	static Object customerCarInfo(Req r) {
		Map<String, Object> a = oldUser(r);
		Map<String, Object> car = find("customerCars", "customerId", str(a, "userId"));
		if (car == null) return oldFail("1", "尚未提交车主认证");
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "carBrand", "carNumber", "carType", "checkRemark" }) c.put(k, str(car, k));
		c.put("status", str(a, "carStatus"));
		c.put("littleIcon", str(car, "icon"));
		Map<String, Object> out = ok();
		out.put("carInfo", c);
		return out;
	}

	/* ---------------- merchants and cities ---------------- */

	static Object findAllHotTel(Req r) {
		oldUser(r);
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> m : list("merchants")) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("hotTel", str(m, "hotTel"));
			row.put("merchantName", str(m, "name"));
			rows.add(row);
		}
		Map<String, Object> out = ok();
		out.put("list", rows);
		return out;
	}

	/** The cities that have rental, charging or parking sites. */
	static Object findAllCity(Req r) {
		List<String> names = new ArrayList<String>();
		for (String kind : new String[] { "sites", "chargeSites", "parkSites" })
			for (Map<String, Object> s : list(kind)) if (!str(s, "city").isEmpty() && !names.contains(str(s, "city"))) names.add(str(s, "city"));
		List<Object> rows = new ArrayList<Object>();
		for (String n : names) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("city", n);
			rows.add(row);
		}
		Map<String, Object> out = ok();
		out.put("list", rows);
		return out;
	}

	/* ---------------- wallet ---------------- */

	static Object queryPtBalance(Req r) {
		Map<String, Object> out = ok();
		out.put("balance", money(get(oldUser(r), "balance", "0")));
		return out;
	}

	/** flag 0: stored-value records, 1: deposit records; newest first, 7 a page. */
	static Object queryRechargeInfo(Req r) {
		Map<String, Object> a = oldUser(r);
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rec : list("records"))
			if (str(rec, "customerId").equals(str(a, "userId")) && (r.p("flag").isEmpty() || str(rec, "flag").equals(r.p("flag")))) mine.add(0, rec);
		Map<String, Object> out = ok();
		out.put("list", page(mine, r, "type", "createdTime", "addBalance"));
		out.put("pageCount", String.valueOf((mine.size() + PAGE - 1) / PAGE));
		return out;
	}

	@SuppressWarnings("unchecked")
	static Object findAccount(Req r) {
		Map<String, Object> a = oldUser(r);
		Map<String, Object> out = (Map<String, Object>) queryRechargeInfo(r);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("moneyOfassure", money(get(a, "moneyOfAssure", "0")));
		out.put("map", m);
		List<String> merchants = new ArrayList<String>();
		for (Map<String, Object> d : list("merchantDeposits"))
			if (str(d, "customerId").equals(str(a, "userId")) && !merchants.contains(str(d, "merchantId"))) merchants.add(str(d, "merchantId"));
		out.put("merchantCount", String.valueOf(merchants.size()));
		return out;
	}

	/** The platform deposit and its rules: what renting (the merchants' minSure) and charging (their chargeMoney) ask at most. */
	static Object queryPtInfo(Req r) {
		Map<String, Object> a = oldUser(r);
		Map<String, Object> out = ok();
		out.put("drawMoneyStatus", get(a, "drawMoneyStatus", ""));
		out.put("moneyOfassure", money(get(a, "moneyOfAssure", "0")));
		BigDecimal rent = BigDecimal.ZERO, charge = BigDecimal.ZERO;
		for (Map<String, Object> m : list("merchants")) {
			rent = rent.max(new BigDecimal(get(m, "minSure", "0")));
			charge = charge.max(new BigDecimal(get(m, "chargeMoney", "0")));
		}
		out.put("ptRentMoney", rent.toPlainString());
		out.put("chargeRentMoney", charge.toPlainString());
		return out;
	}

	static Object getUserAccountInfo(Req r) {
		Map<String, Object> a = oldUser(r);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("moneyOfassure", new BigDecimal(get(a, "moneyOfAssure", "0")).intValue());
		m.put("status", get(a, "drawMoneyStatus", "").isEmpty() ? "无退款" : "退款中");
		Map<String, Object> out = ok();
		out.put("moneyOfAssure", m);
		out.put("merchantBigDecimal", money(merchantMoney(a)));
		return out;
	}

	/** The account's deposits with merchants. */
	static Object findMerchantInfo(Req r) {
		Map<String, Object> a = oldUser(r);
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> d : list("merchantDeposits")) {
			if (!str(d, "customerId").equals(str(a, "userId"))) continue;
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("merchantName", str(find("merchants", "id", str(d, "merchantId")), "name"));
			row.put("moneyOfassure", money(str(d, "moneyOfassure")));
			row.put("statuts", get(d, "statuts", "无退款"));
			row.put("accountStatus", get(d, "accountStatus", "正常"));
			row.put("agreeSystemMoney", get(d, "agreeSystemMoney", "否"));
			rows.add(row);
		}
		Map<String, Object> out = ok();
		out.put("list", rows);
		return out;
	}

	/** A refund request of the platform deposit: there must be a deposit and no request pending. */
	static Object applyDrawBack(Req r) {
		Map<String, Object> a = oldUser(r);
		if (new BigDecimal(get(a, "moneyOfAssure", "0")).signum() <= 0) return oldFail("1", "您还没有缴纳保证金");
		if (!get(a, "drawMoneyStatus", "").isEmpty()) return oldFail("1", "退款申请已提交，请勿重复申请");
		a.put("drawMoneyStatus", "申请中");
		a.put("drawBackRemarks", r.p("remarks") + r.p("advice"));
		return ok();
	}

	/**
	 * A payment waiting for Alipay or WeChat: out_trade_no and the notify urls. orderId "" with subject 保证金充值 pays
	 * the platform deposit, another subject tops up the stored value; else the order's own family settles it.
	 */
	static Object addPayRecord(Req r) {
		Map<String, Object> a = oldUser(r);
		BigDecimal fee;
		try {
			fee = new BigDecimal(r.p("payFee"));
		} catch (NumberFormatException e) {
			return oldFail("1", "金额错误");
		}
		if (fee.signum() <= 0) return oldFail("1", "金额错误");
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("outTradeNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + StubServer.nextId("payRecords", "id"));
		p.put("id", StubServer.nextId("payRecords", "id"));
		p.put("customerId", str(a, "userId"));
		p.put("payFee", fee.toPlainString());
		p.put("subject", r.p("subject"));
		p.put("orderId", r.p("orderId"));
		p.put("couponId", r.p("couponId"));
		p.put("couponCost", r.p("couponCost"));
		p.put("balance", r.p("balance"));
		p.put("code", r.p("code"));
		p.put("codeDesc", r.p("codeDesc"));
		list("payRecords").add(p);
		String notify = "http://" + (r.host.isEmpty() ? "api.carshare.example" : r.host) + "/api/pay/notify.htm";
		Map<String, Object> out = ok();
		out.put("out_trade_no", str(p, "outTradeNo"));
		out.put("returnUrlBalance", notify);
		out.put("wxReturnUrlBalance", notify);
		return out;
	}

	static Object changePayRecordCode(Req r) {
		Map<String, Object> p = find("payRecords", "outTradeNo", r.p("outTradeNo"));
		if (p == null) return oldFail("1", "流水不存在");
		if (!"9000".equals(str(p, "code"))) {
			p.put("code", r.p("code"));
			p.put("codeDesc", r.p("codeDesc"));
		}
		return ok();
	}

	/**
	 * The payment service's notice that out_trade_no was paid: settles once what the trade was made for, the
	 * deposit, the stored value or its order (OldOrderActions.settlePaid).
	 */
	static Object payNotify(Req r) {
		Map<String, Object> p = find("payRecords", "outTradeNo", r.first("out_trade_no", "outTradeNo"));
		if (p == null) return "fail";
		if (!"9000".equals(str(p, "code"))) {
			p.put("code", "9000");
			p.put("codeDesc", "支付成功");
			Map<String, Object> a = find("accounts", "userId", str(p, "customerId"));
			if (a != null && str(p, "orderId").isEmpty()) {
				boolean deposit = str(p, "subject").contains("保证金");
				String key = deposit ? "moneyOfAssure" : "balance";
				a.put(key, new BigDecimal(get(a, key, "0")).add(new BigDecimal(str(p, "payFee"))).toPlainString());
				record(a, deposit ? "1" : "0", deposit ? "缴纳保证金" : "充值", str(p, "payFee"));
			} else if (a != null) {
				OldOrderActions.settlePaid(a, p);
			}
		}
		return "success";
	}

	/**
	 * Stand-in for the WeChat Pay server's unified order (billing), which WXAliPay calls: keeps the prepaid order
	 * {prepayId, outTradeNo, totalFee, notifyUrl} in "wxPrepays" and answers its prepay_id. Nothing pays it: the
	 * WeChat SDK stand-in answers unpaid.
	 */
	static Object wxUnifiedOrder(Req r) throws Exception {
		String xml = new String(r.body, "UTF-8");
		r.replyType = "text/xml;charset=UTF-8";
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("prepayId", "wx" + java.util.UUID.randomUUID().toString().replace("-", ""));
		p.put("outTradeNo", xmlValue(xml, "out_trade_no"));
		p.put("totalFee", xmlValue(xml, "total_fee"));
		p.put("notifyUrl", xmlValue(xml, "notify_url"));
		// Only out_trade_no, notify_url and a positive whole total_fee are checked here, and the
		// sign field is never read, unlike WeChat Pay's unified order, which rejects a request
		// whose signature does not match.
		if (str(p, "outTradeNo").isEmpty() || str(p, "notifyUrl").isEmpty() || !str(p, "totalFee").matches("[1-9]\\d*"))
			return "<xml><return_code>FAIL</return_code><return_msg>PARAM_ERROR</return_msg></xml>";
		list("wxPrepays").add(p);
		// The reply carries only return_code, result_code and prepay_id, with no nonce_str or
		// sign, unlike WeChat Pay, whose reply is signed and also carries appid, mch_id, nonce_str
		// and trade_type.
		return "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><prepay_id>" + str(p, "prepayId") + "</prepay_id></xml>";
	}

	private static String xmlValue(String xml, String tag) {
		int start = xml.indexOf("<" + tag + ">"), end = xml.indexOf("</" + tag + ">");
		return start < 0 || end < start ? "" : xml.substring(start + tag.length() + 2, end);
	}

	static void record(Map<String, Object> a, String flag, String type, String amount) {
		Map<String, Object> rec = new LinkedHashMap<String, Object>();
		rec.put("customerId", str(a, "userId"));
		rec.put("flag", flag);
		rec.put("type", type);
		rec.put("addBalance", amount);
		rec.put("createdTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		list("records").add(rec);
	}

	/* ---------------- coupons ---------------- */

	/** The account's coupons of a kind (null: all kinds), usable or not, 7 a page (the pickers get them all). */
	static Object couponPage(Req r, String kind, boolean expired, String key) {
		Map<String, Object> a = oldUser(r);
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : list("coupons")) {
			if (!str(c, "customerId").equals(str(a, "userId")) || kind != null && !kind.isEmpty() && !kind.equals(str(c, "kind"))) continue;
			if (!r.p("merchantId").isEmpty() && !str(c, "merchantId").isEmpty() && !r.p("merchantId").equals(str(c, "merchantId"))) continue;
			if (usable(c, a) != expired) mine.add(c);
		}
		List<Object> rows = new ArrayList<Object>();
		List<Map<String, Object>> shown = r.params.containsKey("currentPage") ? pageOf(mine, r) : mine;
		for (Map<String, Object> c : shown) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", Integer.parseInt(str(c, "id")));
			for (String k : new String[] { "balance", "toDate", "couponName", "couponType", "describe" }) row.put(k, str(c, k));
			row.put("status", usable(c, a) ? "1" : "true".equals(str(c, "used")) ? "已使用" : "已过期");
			row.put("couponTable", "1".equals(str(c, "kind")) ? "1" : "stake_coupon");
			rows.add(row);
		}
		Map<String, Object> out = ok();
		out.put(key, rows);
		out.put("pageCount", String.valueOf((mine.size() + PAGE - 1) / PAGE));
		return out;
	}

	static boolean usable(Map<String, Object> c, Map<String, Object> a) {
		return str(c, "customerId").equals(str(a, "userId")) && !"true".equals(str(c, "used"))
				&& str(c, "toDate").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) >= 0;
	}

	/* ---------------- sharing ---------------- */

	/** The first share of an order makes a red envelope (isCreated true); later shares do not. The order is then shared. */
	static Object successShare(Req r) {
		Map<String, Object> shared = StubServer.map(StubServer.state(), "shares");
		String key = r.p("customerId") + "/" + r.p("orderId");
		boolean created = !r.p("orderId").isEmpty() && !shared.containsKey(key);
		if (created) shared.put(key, true);
		Map<String, Object> o = find("orders", "orderId", r.p("orderId"));
		if (o != null && str(o, "customerId").equals(r.p("customerId"))) o.put("shared", true);
		Map<String, Object> out = ok();
		out.put("isCreated", created);
		return out;
	}

	/** customerId + orderId (the user's paid rental order) -> title, content, imgUrl, urlSina and urlWX to share it. */
	static Object getUrlInfo(Req r) {
		Map<String, Object> o = find("orders", "orderId", r.p("orderId"));
		if (o == null || !str(o, "customerId").equals(r.p("customerId"))) return oldFail("1", "订单不存在!");
		if (!"已付费".equals(str(o, "orderStatus"))) return oldFail("1", "订单付费后才能发红包");
		String link = "http://share.rental.example/red/envelope.html?orderId=" + str(o, "orderId") + "&customerId=" + str(o, "customerId");
		Map<String, Object> out = ok();
		out.put("title", "租车红包");
		out.put("content", "我刚用" + str(o, "manufacturerName") + str(o, "carTypeName") + "（" + str(o, "carNumber") + "）完成一单，送你一个租车红包");
		out.put("imgUrl", "http://share.rental.example/img/red_envelope.png");
		out.put("urlSina", link + "&from=sina");
		out.put("urlWX", link + "&from=wx");
		return out;
	}

	/* ---------------- helpers ---------------- */

	private static String get(Map<String, Object> a, String key, String def) {
		return a.get(key) == null ? def : str(a, key);
	}

	/** "1500" -> "1500.00". */
	private static String money(String v) {
		return new BigDecimal(v).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** The deposits the account holds with merchants ("merchantDeposits" {customerId, moneyOfassure}). */
	private static String merchantMoney(Map<String, Object> a) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Map<String, Object> d : list("merchantDeposits"))
			if (str(d, "customerId").equals(str(a, "userId"))) sum = sum.add(new BigDecimal(str(d, "moneyOfassure")));
		return sum.toPlainString();
	}

	private static List<Map<String, Object>> pageOf(List<Map<String, Object>> all, Req r) {
		int pageNo = 1;
		try {
			pageNo = Math.max(1, Integer.parseInt(r.p("currentPage")));
		} catch (NumberFormatException ignored) {
		}
		int from = Math.min(all.size(), (pageNo - 1) * PAGE);
		return all.subList(from, Math.min(all.size(), from + PAGE));
	}

	private static List<Object> page(List<Map<String, Object>> all, Req r, String... keys) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> m : pageOf(all, r)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (String k : keys) row.put(k, str(m, k));
			rows.add(row);
		}
		return rows;
	}
}
