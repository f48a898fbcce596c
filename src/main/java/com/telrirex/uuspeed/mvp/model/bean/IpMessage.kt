package com.telrirex.uuspeed.mvp.model.bean

import java.io.Serializable

/**
 * A device found on the local network: its IPv4 address and host name. Passed between activities
 * in a Serializable list.
 */
data class IpMessage(val ip: String, val name: String) : Serializable
