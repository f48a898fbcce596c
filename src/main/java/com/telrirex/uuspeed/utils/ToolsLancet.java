/*
 * Lancet proxy hooks that replace calls to WifiInfo.getMacAddress and
 * NetworkInterface.getHardwareAddress, so callers get an empty string or empty byte array.
 */
package com.telrirex.uuspeed.utils;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

public class ToolsLancet {

    @TargetClass("android.net.wifi.WifiInfo")
    @Proxy("getMacAddress")
    public  String getNetAddress() {
        return "";
    }

    @TargetClass("java.net.NetworkInterface")
    @Proxy("getHardwareAddress")
    public  byte[] getHardAddress() {
        return new byte[0];
    }
}
