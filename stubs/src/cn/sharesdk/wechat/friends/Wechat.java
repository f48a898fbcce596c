// Stand-in for ShareSDK's WeChat chat platform (ShareSDK is not served here): its name for
// ShareSDK.getPlatform.
package cn.sharesdk.wechat.friends;

public final class Wechat {

    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
