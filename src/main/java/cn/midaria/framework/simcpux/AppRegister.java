/*
 * Broadcast receiver that, for any intent it receives, creates a WeChat API object and registers
 * Constants.APP_ID with it; the intent's contents are ignored.
 */
package cn.midaria.framework.simcpux;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信注册广播接收者
 */
public class AppRegister extends BroadcastReceiver {
    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
        wxapi.registerApp(Constants.APP_ID);
    }
}
