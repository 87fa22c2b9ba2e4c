/*
 * Adds shared request parameters to a caller's map before posting.
 */
package cn.midaria.framework.net;

import java.util.Collections;
import java.util.HashMap;

/**
 * @Title: Net
 * @Description: 请求公共参数
 */
public class Net {

    /**
     * 在请求参数中加入公共参数：登录令牌不为空时以user_token提交
     * @param url       请求地址
     * @param params    请求参数
     * @param userToken 安全认证令牌，可为空
     * @return 加入公共参数后的请求参数
     */
    public static HashMap<String, String> addPublicParam(String url, HashMap<String, String> params,
            String userToken) {
        if (userToken != null) {
            // The map passed in is changed and returned. A null token leaves any existing
            // user_token as it is.
            params.put("user_token", userToken);
        }
        // a null value is left out of the form, as a form post does
        params.values().removeAll(Collections.singleton((String) null));
        // Example: {a=1, b=null} with token "t" becomes {a=1, user_token=t}.
        return params;
    }
}
