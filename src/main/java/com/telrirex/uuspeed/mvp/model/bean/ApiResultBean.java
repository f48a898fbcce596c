package com.telrirex.uuspeed.mvp.model.bean;

/**
 * The envelope every server answer shares.
 */
public class ApiResultBean {
    private int status;
    private String message;
    private long timestamp;
    private String error_code;
}
