// Stand-in for the Pangle ad SDK's TTCustomController (the SDK is not served here, and an ad
// service is not rebuilt): what the app lets the SDK read about the device; the app gives each
// answer.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {

    public abstract boolean isCanUseLocation();

    public abstract boolean isCanUsePhoneState();

    /** Used when isCanUsePhoneState is false. */
    public abstract String getDevImei();

    public abstract boolean isCanUseWifiState();

    public abstract boolean isCanUseAndroidId();

    public abstract String getDevOaid();
}
