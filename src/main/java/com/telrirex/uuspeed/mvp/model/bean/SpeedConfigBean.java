/*
 * Holds the speed-test configuration read from the server on top of the shared ApiResultBean
 * fields: an update flag, the ping URL, lists of download and upload URLs, the last update text,
 * the server name and the ad settings. The URL lists start empty and grow one entry per setter
 * call.
 */
package com.telrirex.uuspeed.mvp.model.bean;

import java.util.ArrayList;
import java.util.List;

public class SpeedConfigBean extends ApiResultBean {
    private int need_update;//是否需要更新配置文件
    private String ping_url;
    /**
     * Both lists start empty and nothing here assigns them again, so their getters never return
     * null.
     */
    private List<UrlBean> download_url = new ArrayList<>();
    private List<UrlBean> upload_url = new ArrayList<>();

    public int getNeed_update() {
        return need_update;
    }

    public void setNeed_update(int need_update) {
        this.need_update = need_update;
    }

    public String getPing_url() {
        return ping_url;
    }

    public void setPing_url(String ping_url) {
        this.ping_url = ping_url;
    }

    public List<UrlBean> getDownload_url() {
        return download_url;
    }

    /**
     * Appends instead of replacing, so two calls leave two entries and a null argument becomes a
     * null element. getDownload_url returns this same list, so changes a caller makes to it show
     * here.
     */
    public void setDownload_url(UrlBean download_url) {
        this.download_url.add(download_url);
    }

    public List<UrlBean> getUpload_url() {
        return upload_url;
    }

    /**
     * Same appending behaviour as setDownload_url, applied to the upload list.
     */
    public void setUpload_url(UrlBean upload_url) {
        this.upload_url.add(upload_url);
    }

    public String getLast_update() {
        return last_update;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

    private String last_update;


    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    private String server_name;

    public int getMyad_isshow() {
        return myad_isshow;
    }

    public void setMyad_isshow(int myad_isshow) {
        this.myad_isshow = myad_isshow;
    }

    /**
     * myad_isshow and myad_web_type both default to 0 when no setter is called.
     */
    private int myad_isshow = 0;

    public String getMyad_img_url() {
        return myad_img_url;
    }

    public void setMyad_img_url(String myad_img_url) {
        this.myad_img_url = myad_img_url;
    }

    public String getMyad_link_url() {
        return myad_link_url;
    }

    public void setMyad_link_url(String myad_link_url) {
        this.myad_link_url = myad_link_url;
    }


    private String myad_img_url;
    private String myad_link_url;
    private int myad_web_type = 0;

    public int getMyad_web_type() {
        return myad_web_type;
    }

    public void setMyad_web_type(int myad_web_type) {
        this.myad_web_type = myad_web_type;
    }



}
