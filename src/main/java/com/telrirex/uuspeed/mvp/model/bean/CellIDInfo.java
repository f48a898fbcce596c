package com.telrirex.uuspeed.mvp.model.bean;

/**
 * The serving cell as NetUtils.getCellInfo reads it. cid and lac are the texts sent to the server
 * and shown; "--" means unknown.
 */
public class CellIDInfo {
    private int cellId = -1;
    private int locationAreaCode = -1;
    private int cidJustGet = -1;
    private String mobileCountryCode = "--";
    private String mobileNetworkCode = "--";
    private String cid = "--";
    private String lac = "--";
    private String radioType = "--";

    public void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public void setLocationAreaCode(int locationAreaCode) {
        this.locationAreaCode = locationAreaCode;
    }

    /**
     * The cell id as the location reported it, before masking to 16 bits.
     */
    public void setCidJustGet(int cidJustGet) {
        this.cidJustGet = cidJustGet;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public void setMobileNetworkCode(String mobileNetworkCode) {
        this.mobileNetworkCode = mobileNetworkCode;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getLac() {
        return lac;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public void setRadioType(String radioType) {
        this.radioType = radioType;
    }
}
