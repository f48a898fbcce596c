/*
 * Holds the default server base URL used by RetrofitUtils and the OS type label.
 */
package com.telrirex.arc.logreport.common;

public class Constants {

    //服务器域名
    public static final String SERVER_URL = "http://203.0.113.10:9005/";

    /**
     * 操作系统
     */
    public static final String OSTYPE = "Android";
}
