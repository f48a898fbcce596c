/*
 * A mutable holder filled through setters; each field stays null until it is set, and only lac and
 * cid have getters, so the other three can be written but not read back.
 */
package com.telrirex.uuspeed.mvp.model.bean;

/**
 * The mobile connection as NetUtils.getNetWorkInfo reads it.
 */
public class NetWorkInfo {
    private String ip;
    private String baseband;
    private String lac;
    private String cid;
    private String radiotype;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setBaseband(String baseband) {
        this.baseband = baseband;
    }

    public String getLac() {
        return lac;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setRadiotype(String radiotype) {
        this.radiotype = radiotype;
    }
}
