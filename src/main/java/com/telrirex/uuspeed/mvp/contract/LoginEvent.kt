package com.telrirex.uuspeed.mvp.contract

/**
 * Desc 登录事件
 */

object LoginEvent {
    /**
     * Codes run consecutively from 3004 to 3012. As const vals they are inlined at every use site.
     */
    const val PHONE_NUMBER_USED = 3004 //手机号码不合法或已经被其他微信使用
    const val PHONE_WECHAT_USED = 3005 //手机号码不合法或已经绑定
    const val SMS_CODE_WRONG = 3006 //短信验证码错误
    const val SUM_CODE_WRONG = 3007 //验证失败
    const val THIRD_LOGIN_FAILED = 3008 //第三方登录失败
    const val SUM_CODE_EMPTY = 3009 //sumcode为空
    const val TOKEN_MISS_OR_WRONG = 3010 //TOKEN错误
    const val SMS_CODE_DAY_LIMIT = 3011 //每日重复发送超限(短信验证码)
    const val SMS_CODE_INTERVAL = 3012 //发送时间间隔太短(短信验证码)

}
