package com.telrirex.uuspeed.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExtraWifiBean {
    private String wifi_type ="";
    /**
     * Despite the name, ExtraWifiUtils stores a frequency in MHz here, such as 2437, not a channel
     * number.
     */
    private int wifi_channel = -1; //MHz
    private String wifi_ssid="";
    private int wifi_level = 0;
    private List<String>nearbyWifiSSID=new ArrayList<>();
    private String hgw_ip = "0.0.0.0";
    /**
     * Left at 100.0 when every gateway ping fails, because the setter is then never called.
     */
    private double hgw_value = 100.0;//ms
    private String dns = "";//DNS
    private int link_speed = 0;// 已联接AP连接速度(Mbps)

    public String getWifi_type() {
        return wifi_type;
    }

    public void setWifi_type(String wifi_type) {
        this.wifi_type = wifi_type;
    }

    public int getWifi_channel() {
        return wifi_channel;
    }

    public void setWifi_channel(int wifi_channel) {
        this.wifi_channel = wifi_channel;
    }

    public String getWifi_ssid() {
        return wifi_ssid;
    }

    public void setWifi_ssid(String wifi_ssid) {
        this.wifi_ssid = wifi_ssid;
    }

    public int getWifi_level() {
        return wifi_level;
    }

    public void setWifi_level(int wifi_level) {
        this.wifi_level = wifi_level;
    }

    public List<String> getNearbyWifiSSID() {
        return nearbyWifiSSID;
    }

    public void setNearbyWifiSSID(List<String> nearbyWifiSSID) {
        this.nearbyWifiSSID = nearbyWifiSSID;
    }

    /**
     * Appends to whatever list is current, including one passed to setNearbyWifiSSID; duplicates
     * are kept.
     */
    public void addNearbyWifiSSID(String ssid){
        this.nearbyWifiSSID.add(ssid);
    }

    /**
     * Joins the SSIDs with "|" and no trailing separator, so ["a","b","c"] gives "a|b|c", a single
     * entry gives just that name, and an empty list gives "".
     */
    public String getFormateNearbySSID(){
        StringBuilder ssid=new StringBuilder();
        for(int i=0;i<nearbyWifiSSID.size();i++){
            ssid.append(nearbyWifiSSID.get(i));
            if(i!=nearbyWifiSSID.size()-1){
                ssid.append("|");
            }
        }
        return ssid.toString();
    }


    public String getHgw_ip() {
        return hgw_ip;
    }

    public void setHgw_ip(String hgw_ip) {
        this.hgw_ip = hgw_ip;
    }

    public double getHgw_value() {
        return hgw_value;
    }

    public void setHgw_value(double hgw_value) {
        // Rounds to two decimals through text: 15.3333 is formatted as "15.33" and parsed back.
        // Locale.US keeps the decimal point a dot, which Double.valueOf requires.
        this.hgw_value = Double.valueOf(String.format(Locale.US, "%.2f",hgw_value));
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public int getLinkSpeed() {
        return link_speed;
    }

    public void setLinkSpeed(int link_speed) {
        this.link_speed = link_speed;
    }

    @Override
    public String toString() {
        return wifi_ssid+" "+wifi_channel+" "+wifi_type+" "+wifi_level+" "+getFormateNearbySSID()+"; "+hgw_ip+" "+hgw_value+"...";
    }
}
