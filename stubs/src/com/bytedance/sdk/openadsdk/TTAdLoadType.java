// Stand-in for the Pangle ad SDK's TTAdLoadType (the SDK is not served here, and an ad service is
// not rebuilt): what a request is for.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    /** Loaded ahead of the moment it is shown. */
    PRELOAD
}
