/*
 * Holds two static string constants in a class that cannot be instantiated.
 */
package com.telrirex.uuspeed.utils;

public class Constants {
    private Constants() {
    }

    public static final String WXAPP_ID = "YOUR_WXAPP_ID";
    public static final String PACKAGE_SIGN = "YOUR_PACKAGE_SIGN";

}
