// Stand-in for the Pangle ad SDK's TTAdConfig (the SDK is not served here, and an ad service is not
// rebuilt): the settings handed to TTAdSdk.init; the stand-in only keeps them.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {

    private String appId;
    private String appName;
    private boolean useTextureView;
    private boolean allowShowNotify;
    private int titleBarTheme;
    private boolean debug;
    private int[] directDownloadNetworkType = new int[0];
    private boolean supportMultiProcess;
    private TTCustomController customController;

    private TTAdConfig() {
    }

    public static class Builder {

        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            config.useTextureView = useTextureView;
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            config.allowShowNotify = allowShowNotify;
            return this;
        }

        public Builder titleBarTheme(int titleBarTheme) {
            config.titleBarTheme = titleBarTheme;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            config.directDownloadNetworkType = networkTypes.clone();
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            config.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public Builder customController(TTCustomController customController) {
            config.customController = customController;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
