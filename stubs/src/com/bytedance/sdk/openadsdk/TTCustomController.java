// Stand-in for the Pangle ad SDK's TTCustomController (the SDK is not served here, and an ad
// service is not rebuilt): what the app lets the SDK read about the device; the app overrides each
// answer.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {

    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    /** Used when isCanUsePhoneState is false. */
    public String getDevImei() {
        return null;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public String getDevOaid() {
        return null;
    }
}
