package cn.midaria.stub;

import static cn.midaria.stub.StubServer.find;
import static cn.midaria.stub.StubServer.list;
import static cn.midaria.stub.StubServer.str;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.midaria.stub.StubServer.Req;

/**
 * The backend's web pages that the app opens in a WebView (agreements, contracts, rules, help, invoices, top-up,
 * mall, messages), each a plain HTML page: its title and text are the path's entry of "pages" in state; the terms
 * and a merchant's contract add the contract text of "contracts" {contractNO, text}; a user's, a merchant's or a
 * price plan's page adds the lines built from that entry of the state. Also the update package that the build makes
 * (target/midaria.apk) and the car photos (/img/..., a solid placeholder each).
 */
final class Pages {

	static void register() {
		for (String path : new String[] { "/web/service/aboutUs.htm", "/web/service/question.htm", "/web/lol/lol.htm",
				"/web/service/couponRule.htm", "/web/activity/mall.htm", "/goods/index", "/rentalApp/hdmessage.html",
				"/rentalApp/couponRules.html", "/rentalApp/views/agreement/transferDeposit.html", "/rentalApp/pwdRule.html",
				"/rentalApp/views/service/index.html", "/rentalApp/index.html", "/rentalApp/deposit_list.html",
				"/rentalApp/topup.html", "/rentalApp/disclaimer.html" })
			StubServer.on(path, r -> page(r));
		StubServer.on("/web/service/termOfService.htm", Pages::terms);
		StubServer.on("/rentalApp/views/agreement/useTerms.html", Pages::terms);
		StubServer.on("/web/service/merchantContract.htm", Pages::merchantContract);
		StubServer.on("/rentalApp/views/agreement/merchantsDeal.html", Pages::merchantContract);
		StubServer.on("/web/peccancy/peccancyList.htm", Pages::peccancy);
		StubServer.on("/rentalApp/peccancyList.html", Pages::peccancy);
		StubServer.on("/web/activity/invitation.htm", Pages::invitation);
		StubServer.on("/rentalApp/yqyj.html", Pages::invitation);
		StubServer.on("/web/invoice/home.htm", Pages::invoice);
		StubServer.on("/order-api/web/invoice/home.htm", Pages::invoice);
		StubServer.on("/rentalApp/costInfo.html", Pages::costInfo);
		StubServer.on("/download/midaria.apk", Pages::apk);
		StubServer.on("/img/", Pages::image);
	}

	/** The platform's terms: the text of the latest agreement of "ptAgreements". */
	static Object terms(Req r) {
		List<Map<String, Object>> pt = list("ptAgreements");
		String no = pt.isEmpty() ? "" : str(pt.get(pt.size() - 1), "contractNO");
		return page(r, "合同编号：" + no, str(find("contracts", "contractNO", no), "text"));
	}

	/** merchantId -> that merchant's contract (its contractNO's text). */
	static Object merchantContract(Req r) {
		Map<String, Object> m = find("merchants", "id", r.p("merchantId"));
		if (m == null) return page(r, "没有这个商家的合同");
		return page(r, "出租方：" + str(m, "name") + "（客服电话 " + str(m, "hotTel") + "）", "合同编号：" + str(m, "contractNO"),
				str(find("contracts", "contractNO", str(m, "contractNO")), "text"));
	}

	/** customerId -> the user's rental orders and their violations (none are kept). */
	static Object peccancy(Req r) {
		Map<String, Object> a = find("accounts", "userId", r.p("customerId"));
		if (a == null) return page(r, "没有这个用户");
		List<String> lines = new ArrayList<String>();
		for (Map<String, Object> o : list("orders")) {
			if (!str(o, "customerId").equals(r.p("customerId")) || str(o, "getCarTime").isEmpty()) continue;
			lines.add(str(o, "carNumber") + " " + str(o, "getCarTime") + " 至 " + str(o, "returnCarTime") + "：无违章记录");
		}
		return page(r, lines.toArray(new String[0]));
	}

	/** customerId -> the user's invitation (the code is the phone number). */
	static Object invitation(Req r) {
		Map<String, Object> a = find("accounts", "userId", r.p("customerId"));
		return page(r, a == null ? "没有这个用户" : str(a, "name") + "的邀请码：" + str(a, "phone"));
	}

	/** customerId, merchantId -> the user's paid rental orders at that merchant, which can be invoiced. */
	static Object invoice(Req r) {
		List<String> lines = new ArrayList<String>();
		for (Map<String, Object> o : list("orders")) {
			if (str(o, "customerId").equals(r.p("customerId")) && str(o, "merchantId").equals(r.p("merchantId")) && "已付费".equals(str(o, "orderStatus")))
				lines.add("订单 " + str(o, "orderId") + " " + str(o, "carNumber") + " " + str(o, "returnCarTime") + " 金额 " + str(NewOrder.fees(o), "totalPrice") + " 元");
		}
		if (lines.isEmpty()) lines.add("暂无可开票的订单");
		return page(r, lines.toArray(new String[0]));
	}

	/** priceId -> the plan of "newPrices": its prices. */
	static Object costInfo(Req r) {
		Map<String, Object> p = find("newPrices", "id", r.p("priceId"));
		if (p == null) return page(r, "没有这个计费方案");
		return page(r, str(p, "priceName"), "起步价 " + str(p, "startingPrice") + " 元", "时长费 " + str(p, "minutePrice") + " 元/分钟",
				"里程费 " + str(p, "kilometerPrice") + " 元/公里", "不计免赔 " + str(p, "insuranceFee") + " 元/小时，最高 " + str(p, "maxInsuranceFee") + " 元");
	}

	/** The path's page of "pages" {title, text}, then these lines. */
	@SuppressWarnings("unchecked")
	private static String page(Req r, String... lines) {
		Map<String, Object> p = (Map<String, Object>) StubServer.map(StubServer.state(), "pages").get(r.path);
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(str(p, "title")))
				.append("</title></head><body><h1>").append(esc(str(p, "title"))).append("</h1>");
		for (String line : (str(p, "text") + "\n" + String.join("\n", lines)).split("\n"))
			if (!line.isEmpty()) html.append("<p>").append(esc(line)).append("</p>");
		r.replyType = "text/html;charset=UTF-8";
		return html.append("</body></html>").toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The update package: the app's package that the build makes; in chunks, without its length, when "version" has "streamed" "1". */
	static Object apk(Req r) throws Exception {
		r.replyType = "application/vnd.android.package-archive";
		r.chunked = "1".equals(str(StubServer.map(StubServer.state(), "version"), "streamed"));
		return Files.readAllBytes(Paths.get("target/midaria.apk"));
	}

	/** A picture: a solid placeholder, its colour from its name. */
	static Object image(Req r) throws Exception {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(r.path.hashCode() & 0x7f7f7f | 0x404040));
		g.fillRect(0, 0, 160, 120);
		boolean png = r.path.endsWith(".png");
		r.replyType = png ? "image/png" : "image/jpeg";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, png ? "png" : "jpeg", out);
		return out.toByteArray();
	}
}
