package com.telrirex.uuspeed.mvp.model.bean

/**
 * The public address of this device and its operator, as Tools.getPublicIpAddress finds them.
 */
class PublicIpInfo(val data: Data) {
    class Data(val ip: String, val isp: String)
}
