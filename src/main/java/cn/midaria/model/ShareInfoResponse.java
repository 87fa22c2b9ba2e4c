/*
 * Extends BaseResponse with one ShareInfo, which may be null.
 */
package cn.midaria.model;

import cn.midaria.bean.BaseResponse;

/**
 * 分享信息的返回
 */
public class ShareInfoResponse extends BaseResponse {

    private ShareInfo shareInfo;

    public ShareInfo getShareInfo() {
        return shareInfo;
    }
}
