/*
 * Gathers a snapshot of the current Wi-Fi link into an ExtraWifiBean: the connected SSID, nearby
 * SSIDs from the last scan, signal level, link speed, band and frequency, DHCP DNS and gateway,
 * and the average gateway ping. getCurrentChannel does all of this, using intToIp for DHCP
 * addresses, ping for gateway latency and is24GHz/is5GHz for the band label. getChannelByFrequency
 * only feeds log output. The bean keeps its defaults when the device is not on Wi-Fi and is partly
 * filled if anything throws.
 */
package com.telrirex.uuspeed.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.meituan.android.walle.WalleChannelReader;
import com.orhanobut.logger.Logger;
import com.telrirex.uuspeed.UUSpeedApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

public class ExtraWifiUtils {
    /**
     * Blocks for the gateway pings, which are three tries of up to 1000 ms each plus 100 ms
     * sleeps, or roughly 3.3 s at worst.
     */
    public static ExtraWifiBean getCurrentChannel(Context context){
        ExtraWifiBean bean=new ExtraWifiBean();
        try {
            if(!NetworkUtil.isWifi(context)){
                Logger.d("extra wifi msg " + ":not in wifi sence");
                return bean;
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            boolean no_location_permission = false;
            // The SSID and the scan list are skipped when the Walle channel (fallback "other") is
            // "huawei" and getApp_secret_showed() is false. The SSID is then recorded as
            // "UNKNOWN".
            if (WalleChannelReader.getChannel(context,"other").equals("huawei") && !UUSpeedApplication.Companion.getApp_secret_showed()) {
                no_location_permission = true;
            }

            if(no_location_permission){
                bean.setWifi_ssid("UNKNOWN");
            }else {
                Logger.d("Connection:" + wifiInfo.getSSID());
                String connect_ssid=wifiInfo.getSSID();
                // getSSID wraps the name in double quotes. Stripping them lets the pre-API-21 loop
                // compare it with ScanResult.SSID.
                bean.setWifi_ssid(connect_ssid.replaceAll("\"", ""));
                List<ScanResult> results = wifiManager.getScanResults();
                for (ScanResult result : results) {
                    Logger.d(" -----");
                    Logger.d("Wifi type:" + (is24GHz(result.frequency) ? "2.4GHz" : is5GHz(result.frequency) ? "5GHz" : "UNKNOWN"));
                    Logger.d("Wifi channel:" + getChannelByFrequency(result.frequency));
                    Logger.d("Wifi freq:" + result.frequency);
                    Logger.d("Wifi SSID:" + result.SSID);
                    Logger.d("Wifi level:" + result.level + "dBm");
                    // channelWidth and the center frequencies are read only above API 23.
                    if (Build.VERSION.SDK_INT > 23) {
                        Logger.d("Wifi channel width:" + result.channelWidth);
                        if (result.channelWidth > 0) {
                            Logger.d(" wifi freq0:" + result.centerFreq0 + " freq1" + result.centerFreq1);
                        }
                    }
                    // Hidden networks with empty SSIDs are left out; repeated names from several
                    // access points are all added.
                    if(!result.SSID.isEmpty()){
                        bean.addNearbyWifiSSID(result.SSID);
                    }

                    // Before API 21 the frequency comes from a scan entry whose SSID matches the
                    // connected one, and the last match wins. If nothing matches, the channel
                    // stays -1.
                    if (Build.VERSION.SDK_INT < 21) {
                        if (result.SSID.equals(bean.getWifi_ssid())) {
                            bean.setWifi_channel(result.frequency);
                            bean.setWifi_type(is24GHz(result.frequency) ? "2.4GHz" : is5GHz(result.frequency) ? "5GHz" : "UNKNOWN");
                        }
                    }
                    Logger.d(" -----");
                }
            }
            Logger.d("Wifi level:" + wifiInfo.getRssi() + "dBm");
            bean.setWifi_level(wifiInfo.getRssi());
            Logger.d("Wifi Link Speed:" + wifiInfo.getLinkSpeed());
            bean.setLinkSpeed(wifiInfo.getLinkSpeed());
            // From API 21 the frequency comes from the connection itself. For example, 5180 stores
            // channel 5180 and type "5GHz", overriding any scan-based value.
            if (Build.VERSION.SDK_INT >= 21) {
                bean.setWifi_channel(wifiInfo.getFrequency());
                bean.setWifi_type(is24GHz(wifiInfo.getFrequency()) ? "2.4GHz" : is5GHz(wifiInfo.getFrequency()) ? "5GHz" : "UNKNOWN");
            }
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            bean.setDns(intToIp(dhcpInfo.dns1)+"|"+intToIp(dhcpInfo.dns2));
            String gw=intToIp(dhcpInfo.gateway);
            bean.setHgw_ip(gw);
            Logger.d("Gateway:" + gw);
            long total=0;
            int cnt=3;
            // three pings; cnt ends as the number of successful ones
            for(int i=0;i<3;i++){
                long value=ping(gw,1000);
                if(value!=-1) {
                    Logger.d("HGW ping:" + value);
                    total+=value;
                }else {
                    cnt--;
                    Logger.d("HGW ping failed");
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Averages successful pings only: 12, a failure and 18 give 30 / 2 = 15. If all three
            // fail the gateway latency is not set and keeps its default.
            double avg=(double) total/(double) (cnt);
            // With all three pings failed, cnt is 0 and avg is 0.0/0.0, which is NaN and is only
            // logged.
            Logger.d("Ping "+" success:"+cnt+" avg:"+avg);
            if(cnt>0) {
                bean.setHgw_value(avg);
            }

        }catch (Exception e){
            Logger.d("extra wifi msg " + "exception");
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * Reads the int as little-endian bytes, lowest byte first. For example, 0x0101A8C0 gives
     * 192.168.1.1. The & 0xFF masks keep the sign-extending shifts from leaking into each octet.
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }


    /**
     * Returns the elapsed milliseconds, including name resolution, when the host answers within
     * the timeout. It returns -1 when the host is unreachable or an IOException occurs. A result
     * of 0 is a valid success.
     */
    public static long ping(String host,int timeout) {
        long start = System.currentTimeMillis();
        try {
            if (InetAddress.getByName(host).isReachable(timeout)) {
                return System.currentTimeMillis() - start;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Exact-match lookup only. 2437 gives 6, while a frequency not listed, such as 5260, gives -1
     * and is logged.
     */
    public static int getChannelByFrequency(int frequency) {
        int channel=-1;
        switch (frequency) {
            case 2412:
                channel=1;
                break;
            case 2417:
                channel=2;
                break;
            case 2422:
                channel=3;
                break;
            case 2427:
                channel=4;
                break;
            case 2432:
                channel=5;
                break;
            case 2437:
                channel=6;
                break;
            case 2442:
                channel=7;
                break;
            case 2447:
                channel=8;
                break;
            case 2452:
                channel=9;
                break;
            case 2457:
                channel=10;
                break;
            case 2462:
                channel=11;
                break;
            case 2467:
                channel=12;
                break;
            case 2472:
                channel=13;
                break;
            case 2484:
                channel=14;
                break;
            case 5180:
                channel=36;
                break;
            case 5190:
                channel=38;
                break;
            case 5200:
                channel=40;
                break;
            case 5220:
                channel=44;
                break;
            case 5230:
                channel=46;
                break;
            case 5240:
                channel=48;
                break;
            case 5745:
                channel=149;
                break;
            case 5755:
                channel=151;
                break;
            case 5765:
                channel=153;
                break;
            case 5785:
                channel=157;
                break;
            case 5795:
                channel=159;
                break;
            case 5805:
                channel=161;
                break;
            case 5825:
                channel=165;
                break;
            default:
                channel=-1;
                Logger.d("Hz:"+frequency);
        }
        return  channel;
    }

    /**
     * Both band checks use open bounds. 2412 counts as 2.4 GHz, 5180 as 5 GHz, and anything
     * outside both ranges is labelled "UNKNOWN" by callers.
     */
    public static boolean is24GHz(int frequency){
        return frequency > 2400 && frequency < 2500;
    }
    public static boolean is5GHz(int frequency){
        return frequency > 4900 && frequency < 5900;
    }



}
