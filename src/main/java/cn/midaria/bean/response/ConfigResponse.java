/*
 * Upload configuration reply; getToken and getUploadToken are two names for the same credential
 * field.
 */
package cn.midaria.bean.response;

import cn.midaria.bean.BaseResponse;

/**
 * 上传配置的返回：token 为上传凭证
 */
public class ConfigResponse extends BaseResponse {

    private String token;

    public String getToken() {
        return token;
    }

    public String getUploadToken() {
        return token;
    }
}
