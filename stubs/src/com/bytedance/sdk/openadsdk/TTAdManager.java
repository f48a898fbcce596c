// Stand-in for the Pangle ad SDK's TTAdManager (the SDK is not served here, and an ad service is
// not rebuilt): makes ad loaders; asks for no permission.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    /** The SDK's permission prompt; the stand-in reads nothing, so it asks for nothing. */
    public void requestPermissionIfNecessary(Context context) {
    }

    public String getSdkVersion() {
        return "0.0.0-standin";
    }
}
