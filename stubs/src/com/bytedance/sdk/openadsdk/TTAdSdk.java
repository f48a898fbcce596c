// Stand-in for the Pangle ad SDK's TTAdSdk (the SDK is not served here, and an ad service is not
// rebuilt): init records the configuration, start reports success once init has run, and the ad
// manager's loaders serve no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    /** Told whether the SDK started. */
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    /** Same as {@link Callback}; callers hand one object that is both. */
    public interface InitCallback extends Callback {
    }

    /** Reported to start when init has not been called. */
    private static final int NOT_CONFIGURED = 4000;

    private static volatile TTAdConfig config;
    private static volatile boolean initSuccess;
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        if (config == null) {
            callback.fail(NOT_CONFIGURED, "init was not called");
            return;
        }
        initSuccess = true;
        callback.success();
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
