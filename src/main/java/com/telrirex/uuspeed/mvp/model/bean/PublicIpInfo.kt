package com.telrirex.uuspeed.mvp.model.bean

/**
 * The public address of this device and its operator, as Tools.getPublicIpAddress finds them.
 * data is null when the lookup had no answer.
 */
class PublicIpInfo(var data: Data? = null) {
    class Data(var ip: String = "", var isp: String = "")
}
