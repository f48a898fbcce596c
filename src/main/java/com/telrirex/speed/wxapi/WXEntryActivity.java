/*
 * Handles callbacks from the WeChat SDK. onCreate hands the launching intent to the application's
 * WeChat API object, which reports the outcome through onResp. A successful login response stores
 * its auth code on the application, sends it on two local broadcast actions and closes the
 * activity. A successful share response is only logged, and responses with any other error code
 * are ignored.
 */
package com.telrirex.speed.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.telrirex.uuspeed.UUSpeedApplication;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {

    private final static int RETURN_MSG_TYPE_LOGIN = 1; // 登录
    private final static int RETURN_MSG_TYPE_SHARE = 2; // 分享
    private boolean isShare = true;

    private LocalBroadcastManager localBroadcastManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before handleIntent, so the manager is ready if onResp runs during that call.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        UUSpeedApplication.Companion.getWxApi(this).handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.d("on Resp");
        int type = baseResp.getType();
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast below relies on type 1 being a login response; any other response type
                // reaching it would throw ClassCastException.
                if (type == RETURN_MSG_TYPE_LOGIN) {
                    isShare = false;
                    // 获取到code
                    String code = ((SendAuth.Resp) baseResp).code;

                    Logger.d("code:------> received");

                    UUSpeedApplication.Companion.setCode(code);

                    // Both actions carry the same code, so a receiver registered for either one
                    // gets it.
                    Intent intent = new Intent("com.telrirex.speed.wx.oauth");
                    intent.putExtra("code", code);
                    localBroadcastManager.sendBroadcast(intent);

                    Intent intent1 = new Intent("com.telrirex.speed.wx.oauth.register");
                    intent1.putExtra("code", code);
                    localBroadcastManager.sendBroadcast(intent1);

                    finish();
                } else if (type == RETURN_MSG_TYPE_SHARE) {
                    Logger.d("微信分享成功..");
                }
                break;
            default:
                break;

        }
    }

}
