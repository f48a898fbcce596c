/*
 * Base for a runnable strategy that carries a keyword string, "Exception" by default, which
 * callers may replace.
 */
package com.telrirex.arc;

/**
 * 主策略基类
 */
public abstract class ArcStrategy implements Runnable {

    public String keywork = "Exception";

    public String getKeywork() {
        return keywork;
    }

    public void setKeywork(String keywork) {
        this.keywork = keywork;
    }
}
