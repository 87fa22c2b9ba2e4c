package cn.midaria.stub;

import static cn.midaria.stub.StubServer.list;
import static cn.midaria.stub.StubServer.newFail;
import static cn.midaria.stub.StubServer.newOk;
import static cn.midaria.stub.StubServer.newUser;
import static cn.midaria.stub.StubServer.str;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.midaria.stub.StubServer.Req;

/**
 * Newer user centre calls (MeActivity, MyProfileActivity, WalletActivity, MyReserveFragment, MarginTransferActivity,
 * CouponBinderActivity, CheckCarOwnerActivity, MerchantsDealDialogActivity): the status envelope, fields beside it.
 * Same account keys as the older family (status, carStatus, balance, moneyOfAssure, drawMoneyStatus) and the same
 * "customerCars" (plus ficon), and icon (avatar), newCoupon (the wallet's red dot) and uploadToken; coupon codes to
 * redeem in "couponCodes".
 */
final class NewUserCenter {

	static void register() {
		StubServer.on("/order-api/api/user/info/getNewUserInfo.htm", NewUserCenter::userInfo);
		StubServer.on("/order-api/api/user/findUrl.htm", NewUserCenter::findUrl);
		StubServer.on("/order-api/api/file/upload.htm", NewUserCenter::upload);
		StubServer.on("/order-api/api/user/updateIcon.htm", NewUserCenter::updateIcon);
		StubServer.on("/user-api/api/user/info/updateUserCommonInfo", NewUserCenter::updateCommonInfo);
		StubServer.on("/order-api/api/Account/queryDepositInfo.htm", NewUserCenter::depositInfo);
		StubServer.on("/order-api/api/Account/checkCanTransferToBalance.htm", NewUserCenter::canTransfer);
		StubServer.on("/order-api/api/Account/transferToBalance.htm", NewUserCenter::transfer);
		StubServer.on("/order-api/api/user/coupon/bindNewCoupon.htm", NewUserCenter::bindCoupon);
		StubServer.on("/order-api/api/carInfo/CustomerCarInfo.htm", NewUserCenter::carOwnerInfo);
		StubServer.on("/order-api/api/carInfo/certificateCustomerCarDfs.htm", NewUserCenter::certificateCar);
		StubServer.on("/order-api/api/agreement/readMerchantAgreement.htm", NewUserCenter::readMerchantAgreement);
	}

	/** The profile, verification states, avatar, wallet amounts and coupon count of the signed-in user. */
	static Object userInfo(Req r) {
		Map<String, Object> a = newUser(r);
		Map<String, Object> out = newOk(null);
		String idCard = str(a, "idCard");
		out.put("realNameStatus", str(a, "status"));
		out.put("name", str(a, "name"));
		out.put("realName", str(a, "name"));
		out.put("gender", str(a, "sex"));
		// 身份证第 7-14 位是生日
		out.put("birthday", idCard.matches("\\d{17}[\\dXx]") ? idCard.substring(6, 10) + "-" + idCard.substring(10, 12) + "-" + idCard.substring(12, 14) : "");
		out.put("carOwnerStatus", str(a, "carStatus"));
		out.put("photoUrl", str(a, "icon"));
		out.put("walletPrompt", "true".equals(str(a, "newCoupon")));
		out.put("newCoupon", "true".equals(str(a, "newCoupon")));
		out.put("margin", amount(a, "moneyOfAssure"));
		out.put("reserve", amount(a, "balance"));
		int count = 0;
		for (Map<String, Object> c : list("coupons")) if (OldUserApi.usable(c, a)) count++;
		out.put("couponCount", count);
		return out;
	}

	/** The upload token FileUploader sends with each file. */
	static Object findUrl(Req r) {
		Map<String, Object> a = newUser(r);
		a.put("uploadToken", UUID.randomUUID().toString().replace("-", ""));
		Map<String, Object> out = newOk(null);
		out.put("token", str(a, "uploadToken"));
		return out;
	}

	/** A multipart upload, kept like the older ones: url and data are both the address that serves it back. */
	@SuppressWarnings("unchecked")
	static Object upload(Req r) throws Exception {
		Map<String, Object> kept = StubServer.GSON.fromJson((String) OldUserApi.upload(r), Map.class);
		if (str(kept, "data").isEmpty()) return newFail(1, "上传失败");
		Map<String, Object> out = newOk(str(kept, "data"));
		out.put("url", str(kept, "data"));
		return out;
	}

	static Object updateIcon(Req r) {
		Map<String, Object> a = newUser(r);
		if (r.p("icon").isEmpty()) return newFail(1, "请先上传头像");
		a.put("icon", r.p("icon"));
		return message(newOk(null), "头像修改成功");
	}

	/** type 1: the user has seen the new coupons (the red dots go); other types are only noted. */
	@SuppressWarnings("unchecked")
	static Object updateCommonInfo(Req r) {
		Map<String, Object> a = newUser(r);
		if ("1".equals(r.p("type"))) {
			a.put("newCoupon", false);
		} else {
			if (!(a.get("actions") instanceof List)) a.put("actions", new ArrayList<Object>());
			((List<Object>) a.get("actions")).add(r.p("type"));
		}
		return newOk(null);
	}

	static Object depositInfo(Req r) {
		Map<String, Object> out = newOk(null);
		out.put("depositPaid", amount(newUser(r), "moneyOfAssure") > 0);
		return out;
	}

	static Object canTransfer(Req r) {
		Map<String, Object> a = newUser(r);
		Map<String, Object> out = newOk(null);
		out.put("transfer", amount(a, "moneyOfAssure") > 0 && str(a, "drawMoneyStatus").isEmpty());
		return out;
	}

	/** The whole platform deposit goes into the balance, with a record on each side. */
	static Object transfer(Req r) {
		Map<String, Object> a = newUser(r);
		BigDecimal deposit = new BigDecimal(str(a, "moneyOfAssure").isEmpty() ? "0" : str(a, "moneyOfAssure"));
		if (deposit.signum() <= 0) return newFail(1, "您还没有缴纳押金");
		if (!str(a, "drawMoneyStatus").isEmpty()) return newFail(1, "押金退款申请中，不能转入余额");
		BigDecimal balance = new BigDecimal(str(a, "balance").isEmpty() ? "0" : str(a, "balance"));
		a.put("balance", balance.add(deposit).toPlainString());
		a.put("moneyOfAssure", "0");
		OldUserApi.record(a, "1", "押金转余额", deposit.negate().toPlainString());
		OldUserApi.record(a, "0", "押金转入", deposit.toPlainString());
		return newOk(null);
	}

	/** couponNo: an unused code of "couponCodes" becomes a coupon of the user. */
	static Object bindCoupon(Req r) {
		Map<String, Object> a = newUser(r);
		Map<String, Object> code = StubServer.find("couponCodes", "couponNo", r.p("couponNo").trim());
		if (code == null) return newFail(1, "兑换码不存在");
		if (!str(code, "boundBy").isEmpty()) return newFail(1, "兑换码已被使用");
		Map<String, Object> c = new LinkedHashMap<String, Object>(code);
		c.remove("couponNo");
		c.remove("boundBy");
		c.put("id", StubServer.nextId("coupons", "id"));
		c.put("customerId", str(a, "userId"));
		c.put("used", false);
		list("coupons").add(c);
		code.put("boundBy", str(a, "userId"));
		a.put("newCoupon", true);
		return newOk(null);
	}

	/** The car the user gave for review, from "customerCars" where the older calls keep it; the plate without its space. */
	static Object carOwnerInfo(Req r) {
		Map<String, Object> a = newUser(r);
		Map<String, Object> car = StubServer.find("customerCars", "customerId", str(a, "userId"));
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("carBrand", str(car, "carBrand"));
		info.put("carNumber", str(car, "carNumber").replace(" ", ""));
		info.put("carType", str(car, "carType"));
		info.put("icon", str(car, "icon"));
		info.put("ficon", str(car, "ficon").isEmpty() ? str(car, "icon") : str(car, "ficon"));
		info.put("status", str(a, "carStatus"));
		Map<String, Object> out = newOk(null);
		out.put("carOwnerInfo", info);
		return out;
	}

	/** carBrand, carNumber, carType, icon, ficon -> the user's car in "customerCars" (plate as "京A 12345"), waits for review (待认证). */
	static Object certificateCar(Req r) {
		Map<String, Object> a = newUser(r);
		String plate = r.p("carNumber").replace(" ", "");
		if (r.p("carBrand").isEmpty() || plate.length() < 3 || r.p("icon").isEmpty()) return newFail(1, "请填写完整的车辆信息");
		Map<String, Object> car = StubServer.find("customerCars", "customerId", str(a, "userId"));
		if (car == null) {
			car = new LinkedHashMap<String, Object>();
			car.put("customerId", str(a, "userId"));
			list("customerCars").add(car);
		}
		car.put("carBrand", r.p("carBrand"));
		car.put("carNumber", plate.substring(0, 2) + " " + plate.substring(2));
		car.put("carType", r.p("carType"));
		car.put("icon", r.p("icon"));
		car.put("ficon", r.p("ficon"));
		car.put("checkRemark", "");
		a.put("carStatus", "待认证");
		return newOk(null);
	}

	/** The merchant contract contractNO is read: kept in the same list the older call fills. */
	@SuppressWarnings("unchecked")
	static Object readMerchantAgreement(Req r) {
		Map<String, Object> a = newUser(r);
		if (!(a.get("readMerchantAgreements") instanceof List)) a.put("readMerchantAgreements", new ArrayList<Object>());
		List<Object> read = (List<Object>) a.get("readMerchantAgreements");
		if (!read.contains(r.p("contractNO"))) read.add(r.p("contractNO"));
		return newOk(null);
	}

	private static double amount(Map<String, Object> a, String key) {
		return str(a, key).isEmpty() ? 0 : Double.parseDouble(str(a, key));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> message(Map<String, Object> reply, String message) {
		((Map<String, Object>) reply.get("status")).put("message", message);
		return reply;
	}
}
