/*
 * Builds a WeChat pay request from a prepay id that a server-side unified order has already
 * produced. It fills in the app and merchant ids, a random nonce and a timestamp, and signs the
 * fields with sign(). It then sends the request through an IWXAPI registered for Constants.APP_ID.
 * sign() appends the merchant key to the sorted parameter string and returns the upper-case MD5
 * hex.
 */
package cn.midaria.wechat.pay;

import android.app.Activity;

import cn.midaria.framework.simcpux.Constants;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * 微信支付：用统一下单得到的 prepayId 组装支付请求，签名后交给微信
 */
public class WxPayer {

    public void pay(Activity activity, String body, String prepayId, String outTradeNo, String totalFee) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        api.registerApp(Constants.APP_ID);
        PayReq req = new PayReq();
        req.appId = Constants.APP_ID;
        req.partnerId = Constants.MCH_ID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        // A random UUID with its dashes removed gives 32 hex characters, so each request carries a
        // different nonce.
        req.nonceStr = nonceStr();
        // Divides milliseconds by 1000, so the timestamp is in whole seconds.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // 参数按名称排序
        req.sign = sign("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp);
        api.sendReq(req);
    }

    public static String nonceStr() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 微信支付签名：按名称排好的 "k=v&..." 连上商户密钥后取 MD5（大写）
     */
    public static String sign(String sortedParams) {
        try {
            // The key is appended after the caller's string as "&key=...", so sortedParams must
            // not already end with "&". Any failure, such as a missing MD5 or encoding, is
            // rethrown unchecked as IllegalStateException.
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((sortedParams + "&key=" + Constants.API_KEY).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Writes each byte as two upper-case hex digits, so the 16-byte digest becomes a
                // 32-character string.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
