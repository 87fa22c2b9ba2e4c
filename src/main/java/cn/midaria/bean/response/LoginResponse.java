/*
 * Login reply whose data is the signed-in user's UserInfo, or null if the reply had none.
 */
package cn.midaria.bean.response;

import cn.midaria.bean.BaseResponse;
import cn.midaria.bean.UserInfo;

/**
 * 登录的返回：data 为登录的用户
 */
public class LoginResponse extends BaseResponse {

    private UserInfo data;

    public UserInfo getData() {
        return data;
    }
}
