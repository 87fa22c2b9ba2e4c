/*
 * Real-name verification reply: review status, name and ID number, the idCardImg and fidCardImg
 * image fields, and the reason text that applies when the review did not pass.
 */
package cn.midaria.bean.response;

import cn.midaria.bean.BaseResponse;

/**
 * 实名认证信息的返回
 */
public class RealNameResponse extends BaseResponse {

    private String checkStatus;// 审核中、已通过、已冻结、未通过、注册中
    private String name;
    private String idCard;
    private String idCardImg;
    private String fidCardImg;
    private String reason;// 未通过的原因

    public String getCheckStatus() {
        return checkStatus;
    }

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getIdCardImg() {
        return idCardImg;
    }

    public String getFidCardImg() {
        return fidCardImg;
    }

    public String getReason() {
        return reason;
    }
}
