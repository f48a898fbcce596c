/*
 * Relays WeChat payment results. The intent that starts or is re-delivered to the activity goes to
 * the SDK, and its onResp turns the result into one local broadcast and closes the activity. The
 * "type" extra holds the error code for a pay response and -1 for any other response type, so
 * receivers can tell the two apart.
 */
package com.telrirex.speed.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.telrirex.uuspeed.UUSpeedApplication;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(" on Create");
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        UUSpeedApplication.Companion.getWxApi(this)
                .handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(" on new intent:");
        // setIntent makes later getIntent calls return this intent rather than the one the
        // activity was created with.
        setIntent(intent);
        UUSpeedApplication.Companion.getWxApi(this)
                .handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Logger.d(" on req:");
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.d(" on resp:");
        Logger.d(TAG + ":onPayFinish, errCode = " + resp.errCode);

        Intent intent = new Intent("com.telrirex.speed.wx.pay.register");
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // For a pay response the SDK's error code passes through unchanged, for example
            // BaseResp.ErrCode.ERR_OK on success.
            intent.putExtra("type", resp.errCode);
        } else {
            intent.putExtra("type", -1);
        }
        localBroadcastManager.sendBroadcast(intent);

        finish();

    }
}
