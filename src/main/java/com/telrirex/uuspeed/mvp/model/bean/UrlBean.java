package com.telrirex.uuspeed.mvp.model.bean;

/**
 * One speed-test server address of SpeedConfigBean.
 */
public class UrlBean {
    private String url;
}
