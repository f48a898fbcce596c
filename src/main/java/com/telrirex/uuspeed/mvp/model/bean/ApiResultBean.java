package com.telrirex.uuspeed.mvp.model.bean;

/**
 * The envelope every server answer shares.
 */
public class ApiResultBean {
    private int status;
    private String message;
    private long timestamp;
    private String error_code;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getError_code() {
        return error_code;
    }
}
