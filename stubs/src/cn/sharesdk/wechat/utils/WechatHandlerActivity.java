// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity (ShareSDK is not served
// here): the base of the activity that WeChat calls back. ShareSDK's own handling of those calls
// has no share service behind it here, so the base is a plain Activity; the subclass handles the
// callbacks itself.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
}
