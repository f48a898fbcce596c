/*
 * Reads the device's build fields and screen size once, at construction, into strings that never
 * change afterwards; the getters return them as stored, and toString joins all seven as
 * space-separated name:value pairs.
 */
package com.telrirex.arc.logreport.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 设备信息: the fields that the log server's config call registers, and the header of a log file.
 */
public class ArcInfo {

    private final String serial;
    private final String deviceType;
    private final String brandName;
    private final String sdkVersion;
    private final String osVersion;
    private final String osType;
    private final String resolution;

    public ArcInfo(Context context) {
        serial = Build.SERIAL;
        deviceType = Build.MODEL;
        brandName = Build.BRAND;
        // Stored as decimal text so that every field is a string; an SDK_INT of 29 becomes "29".
        sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        osVersion = Build.VERSION.RELEASE;
        // Comes from Constants rather than from Build, so it is the same on every device.
        osType = Constants.OSTYPE;
        // Pixel size in the orientation current at construction: a 1080 by 1920 screen held
        // upright gives "1080x1920", and a later rotation does not update it.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        resolution = metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public String getSerial() {
        return serial;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getOsType() {
        return osType;
    }

    public String getResolution() {
        return resolution;
    }

    @Override
    public String toString() {
        return "serial:" + serial + " deviceType:" + deviceType + " brandName:" + brandName
                + " sdkVersion:" + sdkVersion + " osVersion:" + osVersion + " osType:" + osType
                + " resolution:" + resolution;
    }
}
