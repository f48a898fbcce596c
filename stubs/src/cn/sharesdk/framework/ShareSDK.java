// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (ShareSDK is not served here, and a share
// service is not rebuilt): hands out a Platform for a platform name.
package cn.sharesdk.framework;

public final class ShareSDK {

    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
