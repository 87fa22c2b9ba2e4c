/*
 * Extends BaseResponse with two strings, the agreement state and the contract number, both
 * returned exactly as stored.
 */
package cn.midaria.model;

import cn.midaria.bean.BaseResponse;

/**
 * 商家协议签署状态的返回
 */
public class ContractResult extends BaseResponse {

    private String agreementState;
    private String contractNo;

    public String getAgreementState() {
        return agreementState;
    }

    public String getContractNo() {
        return contractNo;
    }
}
