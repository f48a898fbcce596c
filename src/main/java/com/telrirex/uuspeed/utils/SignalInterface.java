/*
 * Callbacks, each receiving one network type's signal reading as a string.
 */
package com.telrirex.uuspeed.utils;

public interface SignalInterface {
    public void getGsmSignal(String signal);
    public void getLteSignal(String leel);
    public void getEdvoSignal(String edvo);

    public void getCdmaSignal(String cdma);
}
