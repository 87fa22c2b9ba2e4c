// Stand-in for the WeChat SDK's WXAPIFactory (billing): no WeChat app is on the device, so requests
// are only recorded in SENT and sendReq answers false; nothing is ever paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    public static final List<BaseReq> SENT = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override public boolean registerApp(String id) { return true; }

            @Override public boolean sendReq(BaseReq req) {
                SENT.add(req);
                return false;
            }
        };
    }
}
