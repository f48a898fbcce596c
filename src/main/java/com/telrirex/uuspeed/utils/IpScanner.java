/*
 * Discovers hosts on the phone's Wi-Fi subnet and hands them to a listener on the main thread.
 * startScan reads the device's IPv4 address from WifiManager. A background thread then sends an
 * empty UDP datagram to hosts .2 to .254 in the device's own /24 range and in the matching
 * x.y.1.0/24 range; sending to a LAN host makes the kernel resolve that host's link-layer address.
 * When the sweep ends, execIpNeighbor reads the kernel neighbour table with the ip neighbor
 * command, builds IpMessage entries and posts the list to the listener. The listener must be
 * registered before startScan, because every result path dereferences it without a null check.
 */
package com.telrirex.uuspeed.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.orhanobut.logger.Logger;
import com.telrirex.uuspeed.mvp.model.bean.IpMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class IpScanner {
    /**
     * Bound to the main looper, so every listener.scan call posted through it runs on the UI
     * thread, whichever worker thread produced the result.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled by createArpMap, which clears it on each call; the map that method returns is an
     * unmodifiable view of this same instance, so a later call changes what earlier callers see.
     */
    Map<String, String> checkMapARP = new HashMap<>();
    /**
     * Set by setOnScanListener and read without a null check whenever results are posted.
     */
    private OnScanListener listener;

    //扫描网段
    public void startScan(final Context context) {
        final List<IpMessage> mIP = new ArrayList<IpMessage>();
        final Map<String, String> ipMac = new HashMap<>();
        // Null only when no WifiManager is available; in that case no sweep runs and the else
        // branch reports an empty list.
        String ip = getIpAddress(context);
        if (ip != null) {
            final String[] ips = ip.split("\\.");

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // A zero-length payload is enough because only the destination matters; the
                    // same packet object is readdressed before each send.
                    DatagramPacket packet = new DatagramPacket(new byte[0], 0, 0);
                    // Any port does; left unset it is 0 here, which send refuses ("Can't send to port 0").
                    packet.setPort(137);
                    DatagramSocket socket = null;
                    try {
                        // First two octets, shared by both sweeps below.
                        final String idc = ips[0] + "." + ips[1];
                        socket = new DatagramSocket();
                        for (int i = 2; i < 255; i++) {
                            String host = idc + "." + ips[2] + "." + i;
                            Logger.d("run: udp-" + host);
                            // getByName on a dotted numeric literal only parses it, so no DNS
                            // lookup happens per host.
                            packet.setAddress(InetAddress.getByName(host));
                            socket.send(packet);
                            // switch to a fresh socket halfway through the range
                            if (i == 124) {
                                socket.close();
                                socket = new DatagramSocket();
                            }
                        }
                        for (int i = 2; i < 255; i++) {
                            String host = idc + ".1." + i;
                            Logger.d("run: udp-" + host);
                            packet.setAddress(InetAddress.getByName(host));
                            socket.send(packet);
                            if (i == 124) {
                                socket.close();
                                socket = new DatagramSocket();
                            }
                        }

                        // Closing here and again in finally does no harm, since closing an already
                        // closed DatagramSocket does nothing; the finally close is what covers the
                        // exception paths.
                        socket.close();
                    } catch (SocketException e) {
                        e.printStackTrace();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (socket != null) {
                            socket.close();
                        }
                        // Runs whether or not every send succeeds, so the listener always gets a
                        // result for this scan.
                        execIpNeighbor();
                    }
                }
            }).start();
        } else {
            // Without an address there is nothing to sweep, so an empty list is posted and the
            // listener still receives one result for this call.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.scan(new ArrayList<IpMessage>());
                }
            });

        }
    }


    /**
     * 查看手机系统网络配置文件，获取已连接的ip和mac
     */
    public Map<String, String> createArpMap() throws IOException {
        // Cleared first so entries from a previous read do not survive into this one.
        checkMapARP.clear();
        BufferedReader reader = new BufferedReader(new FileReader(
                new File("/proc/net/arp")));
        String line;
        String ip;
        String mac;
        String[] tokens;
        // If the file yields no first line, it is closed, the thread sleeps one second and the
        // file is reopened; this repeats until a line appears, so the calling thread can block
        // indefinitely and should not be the UI thread.
        while ((line = reader.readLine()) == null) {
            reader.close();

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            reader = new BufferedReader(new FileReader(
                    new File("/proc/net/arp")));
        }

        // The first line was already read by the wait loop, which is why it is processed before
        // the next readLine and this is a do-while.
        do {
            // Columns of /proc/net/arp are IP address, HW type, Flags, HW address, Mask and
            // Device, so token 3 is the MAC; the header row starts with the word IP and is skipped
            // by the exact match below.
            tokens = line.split("[ ]+");
            if (!tokens[0].matches("IP")) {
                ip = tokens[0];
                mac = tokens[3];

                // For a duplicate IP the first MAC seen is kept.
                if (!checkMapARP.containsKey(ip)) {
                    checkMapARP.put(ip, mac);
                }
            }

            line = reader.readLine();
        } while (line != null);
        reader.close();

        Map<String, String> immutableMap = Collections
                .unmodifiableMap(checkMapARP);
        return immutableMap;
    }

    private void execIpNeighbor() {
        new Thread(new Runnable() {
            // Built on this worker thread and handed to the listener only through the main-thread
            // post in finally.
            final List<IpMessage> list = new ArrayList<>();

            @Override
            public void run() {
                Process process = null;
                try {
                    Logger.d(" read ip neighbor:");
                    // Waits five seconds after the sweep so the address resolution it triggered
                    // has time to finish before the table is read.
                    Thread.sleep(5000);
                    process = Runtime.getRuntime().exec("ip neighbor");
                    // The exit code is read only after the process ends; a non-zero value becomes
                    // an IOException, so the catch below logs it and an empty list is posted.
                    process.waitFor();
                    int exitValue = process.exitValue();
                    if (exitValue != 0) {
                        throw new IOException("Unable to access ARP entries");
                    }
                    InputStream inputStream = process.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while (null != (line = bufferedReader.readLine())) {
                        Logger.e("get neighbor: " + line);
                        final String[] split = line.split("\\s+");
                        if (split.length > 4) {
                            String hostName;
                            InetAddress address = InetAddress.getByName(split[0]);
                            // Excludes loopback and link-local addresses such as fe80:: IPv6
                            // entries or 169.254.x.x; other IPv6 neighbours are kept.
                            if (!address.isLinkLocalAddress() && !address.isLoopbackAddress()) {
                                // getHostName does a reverse lookup and falls back to the address
                                // text when no name resolves; any .lan is removed, so printer.lan
                                // becomes printer.
                                hostName = InetAddress.getByName(split[0]).getHostName().replace(".lan", "");
                                list.add(new IpMessage(split[0], hostName));
                            }
                        }
                    }
                    bufferedReader.close();
                    process.getErrorStream().close();
                    process.getOutputStream().close();
                } catch (IOException e) {
                    Logger.d(e);
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    Logger.d(e);
                    e.printStackTrace();
                } finally {
                    if (process != null) {
                        process.destroy();
                    }
                    // Posted in finally, so the listener gets whatever was collected even after an
                    // exception.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.scan(list);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Alternative reader that parses ARP table text from a cat process instead of ip neighbor; it
     * posts its list only when reading finishes without an exception.
     */
    private void execCatForArp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.d(" read file.");
                    Thread.sleep(5000);
                    final Map<String, String> ipMac = new HashMap<>();
                    final List<IpMessage> list = new ArrayList<>();
                    Process process;
                    process = Runtime.getRuntime().exec("cat proc/net/arp");
                    InputStream is = process.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));

                    String line;
                    while (null != (line = bufferedReader.readLine())) {
                        Logger.e("run: " + line);
                        // Skips the header row and entries whose MAC column is all zeros.
                        if (line.contains("00:00:00:00:00:00") || line.contains("IP")) {
                            continue;
                        }
                        String[] split = line.split("\\s+");
                        String hostName = InetAddress.getByName(split[0]).getHostName().replace(".lan", "");
                        if (split[0].endsWith(".1")) {
                            continue;
                        }
                        // A name equal to the address means the reverse lookup found nothing, so
                        // that case and the literal text null both get the placeholder label.
                        if (hostName.equals(split[0])) {
                            hostName = "未知";
                        }
                        if (hostName.equals("null")) {
                            hostName = "未知";
                        }
                        // Keyed by MAC (column 3), with the IP as the value.
                        ipMac.put(split[3], split[0]);
                        list.add(new IpMessage(split[0], hostName));

                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.scan(list);
                        }
                    });

                } catch (IOException e) {
                    Logger.d(e);
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    Logger.d(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Also logs the DHCP netmask; returns null only when the Wi-Fi service is unavailable.
     */
    public static WifiInfo getWifiInfo(Context context) {
        WifiInfo wifiinfo = null;
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiinfo = wifiManager.getConnectionInfo();
            Logger.d("mask:" + intToIpAddress(wifiManager.getDhcpInfo().netmask));
        }
        return wifiinfo;
    }

    /**
     * Returns an empty string when the Wi-Fi service is unavailable; the DNS servers are only
     * logged, not returned.
     */
    public static String getWifiNetmask(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        String str = "";
        if (wifiManager != null) {
            str = intToIpAddress(wifiManager.getDhcpInfo().netmask);
            Logger.d(" dns1:" + intToIpAddress(wifiManager.getDhcpInfo().dns1));
            Logger.d(" dns2:" + intToIpAddress(wifiManager.getDhcpInfo().dns2));
        }
        return str;
    }


    /**
     * Returns null exactly when getWifiInfo does, which is what sends startScan down its
     * empty-result path.
     */
    public static String getIpAddress(Context context) {
        WifiInfo wifiinfo = getWifiInfo(context);
        if (wifiinfo != null) {
            return intToIpAddress(wifiinfo.getIpAddress());
        }

        return null;
    }

    public static String intToIpAddress(long ip) {
        return new StringBuffer().append(ip & 0xff).append(".")
                .append((ip >> 8) & 0xff).append(".").append((ip >> 16) & 0xff)
                .append(".").append((ip >> 24) & 0xff).toString();
    }

    /**
     * Must be called before startScan; the listener is invoked on the main thread.
     */
    public void setOnScanListener(OnScanListener listener) {
        this.listener = listener;
    }

    /**
     * Called once per startScan with the hosts found, possibly an empty list, and always on the
     * main thread.
     */
    public interface OnScanListener {
        void scan(List<IpMessage> list);
    }
}
