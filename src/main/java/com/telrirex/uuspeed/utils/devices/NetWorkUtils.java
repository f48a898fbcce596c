/*
 * Measures device-wide network traffic through TrafficStats and reads the public IP and a system
 * property. Rate methods keep their previous byte count and time in static fields and cumulative
 * methods keep a baseline, so each result depends on earlier calls. getOutNetIP tries each entry
 * of platforms in turn, recursing until one yields an address.
 */
package com.telrirex.uuspeed.utils.devices;

import android.content.Context;
import android.net.TrafficStats;

import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetWorkUtils {

    /**
     * Shared by getRxAll and getTxAll: whichever first sees it true rebases its own baseline and
     * clears it, and the other keeps its existing baseline.
     */
    private static boolean triggerReload = true;

    private static long startRx = 0;
    private static long lastRx = 0;
    private static long lastRxTime = 0;

    private static long startTx = 0;
    private static long lastTx = 0;
    private static long lastTxTime = 0;

    private static Long lastAppTime = 0L;
    private static long startAppRx = 0;
    private static long lastAppRx = 0;

    private static long startAppTx = 0;
    private static long lastAppTx = 0;

    private static String[] platforms = new String[]{
            "http://pv.sohu.com/cityjson",
            "http://pv.sohu.com/cityjson?ie=utf-8",
            "http://ip.chinaz.com/getip.aspx"
    };

    private NetWorkUtils() {

    }

    /**
     * Bytes per millisecond received since the previous call: 51200 bytes over 1000 ms gives 51.2.
     * The first call, or any call while lastRx is 0, only stores the sample and returns 0.
     */
    public static float getRxTotal() {
        long thisTime = System.currentTimeMillis();
        long rx = TrafficStats.getTotalRxBytes();

        if(lastRxTime != 0 && lastRx != 0) {
            long rxDataSize = rx - lastRx;
            long timeRegin = thisTime - lastRxTime;

            lastRx = rx;
            lastRxTime = thisTime;

            return (rxDataSize / (float) timeRegin);
        }
        lastRxTime = thisTime;
        lastRx = rx;
        return 0;
    }

    /**
     * 获取下载的流量
     */
    public static float getRxAll() {
        // KiB received since the baseline: 1048576 bytes above startRx gives 1024.0. A zero
        // baseline is replaced, so that call returns 0.
        long rx = TrafficStats.getTotalRxBytes();
        if(triggerReload) {
            startRx = rx;
            triggerReload = false;
        }

        if(startRx == 0) {
            startRx = rx;
        }
        return (rx - startRx) / (float) 1024;
    }

    /**
     * Sent-bytes counterpart of getRxTotal, with the same first-call rule.
     */
    public static float getTxTotal() {
        long thisTime = System.currentTimeMillis();

        long tx = TrafficStats.getTotalTxBytes();

        if(lastTxTime != 0 && lastTx != 0) {
            long txDataSize = tx - lastTx;
            long timeRegin = thisTime - lastTxTime;

            lastTx = tx;
            lastTxTime = thisTime;

            return (txDataSize / (float) timeRegin);
        }
        lastTxTime = thisTime;
        lastTx = tx;
        return 0;
    }

    /**
     * 获取上传的流量
     */
    public static float getTxAll() {
        long tx = TrafficStats.getTotalTxBytes();

        if(startTx == 0) {
            startTx = tx;
        }
        // The difference is taken before a pending reload rebases startTx, so that call still
        // reports against the old baseline and only later calls count from the new one.
        long ret = tx - startTx;

        if(triggerReload) {
            startTx = tx;
            triggerReload = false;
        }

        return ret / (float) 1024;
    }

    /**
     * 获取SOC信息
     */
    public static String getSOCName() {
        // Reads the baseband version property through the hidden SystemProperties class by
        // reflection; any lookup or invoke failure yields an empty string.
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            // get is static, so it is called with no instance.
            Object systemProperties = null;
            // (String key, String def); an unset property gives "", which hides the SoC row.
            Method get = c.getMethod("get", new Class[] {String.class, String.class});
            String result = get.invoke(systemProperties, new Object[] {
                    "gsm.version.baseband", ""}).toString();
            return result;

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取外网IP
     */
    public static String getOutNetIP(Context mContext, int tryGetIpPlatformsId) {
        String device;

        // Ends the recursion after the last platform; null means no platform gave an address.
        if (tryGetIpPlatformsId >= platforms.length) {
            return null;
        }
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(platforms[tryGetIpPlatformsId]);
            // 请求网页
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            int STATUS_OK = 200;
            // A non-200 status falls through to the call for the next platform, as does any
            // exception, including a JSON parse failure.
            if (connection.getResponseCode() == STATUS_OK) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                connection.disconnect();
                device = result.toString();
                Logger.d(" device:" + device);
                switch (tryGetIpPlatformsId) {
                    case 0:
                    case 1:
                        // The first two responses wrap a JSON object in other text, so only the
                        // span from the first "{" to the first "}" is parsed for "cip"; the third
                        // response is parsed whole for "ip".
                        String ip = device.substring(device.indexOf("{"), device.indexOf("}") + 1);
                        JSONObject object = new JSONObject(ip);
                        return object.getString("cip");
                    case 2:
                        JSONObject jsonObject = new JSONObject(device);
                        return jsonObject.getString("ip");
                    default:
                        return null;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also runs after the early returns; closing the already closed reader again has no
            // further effect.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // try the next platform
        return getOutNetIP(mContext, tryGetIpPlatformsId + 1);
    }

}
