/*
 * Gson-mapped settings holder for an interval, a keyword, an on/off value and a last-update text.
 * Each field has a plain getter and setter.
 */
package com.telrirex.arc.logreport.common;

import com.google.gson.annotations.SerializedName;

public class ConfigInfo {

    /**
     * interval : 30.0
     * keywork : exception
     * isOpen : 1.0
     * lastUpdate : 2018-10-12 14:33:46
     */
    private double interval = 30;
    /**
     * Gson maps fields by name, so interval and isOpen use their own names as keys. Keys missing
     * from the JSON keep these initial values, because the implicit no-argument constructor runs.
     */
    @SerializedName("keywork")
    private String keywork = "exception";
    private double isOpen = 1;
    @SerializedName("lastUpdate")
    private String lastUpdate = "2018-10-12 14:33:46";

    public double getInterval() {
        return interval;
    }

    public void setInterval(double interval) {
        this.interval = interval;
    }

    public String getKeywork() {
        return keywork;
    }

    public void setKeywork(String keywork) {
        this.keywork = keywork;
    }

    public double getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(double isOpen) {
        this.isOpen = isOpen;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

}
