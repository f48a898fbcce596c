/*
 * Turns a count of seconds into a Chinese duration label of days, hours, minutes and seconds.
 */
package com.telrirex.uuspeed.utils.devices;

public class DateTimeUtil {

    /**
     * Zero parts are dropped and parts below 10 get a leading zero: 3725 gives "01小时02分钟05秒", and
     * 0 gives an empty string.
     */
    public static String longToSting(long seconds) {
        int day = (int) (((seconds / 60) / 60) / 24);
        int hour = (int) ((seconds % (24 * 60 * 60)) / 60 / 60);
        int min = (int) ((seconds % (60 * 60)) / 60);
        int sec = (int) (seconds % 60);

        String tt = "";
        tt += "" + (day <= 0 ? "" : day < 10 ? "0" + day + "天" : day + "天");
        tt += "" + (hour <= 0 ? "" : hour < 10 ? "0" + hour + "小时" : hour + "小时");
        tt += "" + (min <= 0 ? "" : min < 10 ? "0" + min + "分钟" : min + "分钟");
        tt += "" + (sec <= 0 ? "" : sec < 10 ? "0" + sec + "秒" : sec + "秒");
        return tt;
    }
}
