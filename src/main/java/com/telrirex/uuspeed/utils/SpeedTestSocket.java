package com.telrirex.uuspeed.utils;

/**
 * jspeedtest's socket with the upload url and the socket's number that JSpeedTestUtils sets on
 * each socket it makes (setInitMsg) and reads back for the upload and the logs. Same name, so
 * JSpeedTestUtils, in this package, uses it without an import.
 */
public class SpeedTestSocket extends fr.bmartel.speedtest.SpeedTestSocket {
    private String url;
    private int logNum;

    public void setInitMsg(String url, int num) {
        this.url = url;
        this.logNum = num;
    }

    public String getUrl() {
        return url;
    }

    public int getLogNum() {
        return logNum;
    }
}
