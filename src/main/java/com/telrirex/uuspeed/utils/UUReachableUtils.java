/*
 * Checks in parallel whether each configured host accepts a TCP connection on a given port, and
 * hands all results to a listener together. The constructor or initPingerItems builds one
 * PingerItem per hostname, and checkReachable then starts one Pinger thread per item. Each Pinger
 * resolves its name on a DNSLookupThread, waiting at most TIMEOUT ms. It then tries a connect from
 * each non-loopback local IPv4 address, and from IPv6 ones when checkIPV6 is set, walking
 * interfaces from last to first. Results go into the shared items under a lock on the outer
 * instance, and the listener fires once every item has hasPing set.
 */
package com.telrirex.uuspeed.utils;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class UUReachableUtils {
    public static final String TAG = UUReachableUtils.class.getSimpleName();
    /**
     * Milliseconds, used both as the DNS wait and as each connect timeout, so one item can take
     * longer than this in total. Example: with 5000 and two failing local IPv4 addresses, the wait
     * is up to 5 s for DNS plus 10 s for the connects.
     */
    private int TIMEOUT = 5000;
    private List<PingerItem> pingerItems = new ArrayList<>();
    private OnReachableCompleteListener mOnReachableCompleteListener = null;
    /**
     * When true, an interface's IPv6 addresses are tried only after all of its IPv4 addresses have
     * failed.
     */
    private boolean checkIPV6 = false;

    class InetAddressCommpare implements Comparator {
        public boolean equals(Object obj) {
            return false;
        }

        public int compare(Object arg0, Object arg1) {
            String s1 = ((InetAddress) arg0).getHostAddress().toString();
            String s2 = ((InetAddress) arg1).getHostAddress().toString();
            return s1.compareTo(s2);
        }
    }

    public void checkIPV6(boolean checkIPV6) {
        this.checkIPV6 = checkIPV6;
    }

    /**
     * Result record for one host. hasPing marks the check as finished, and time holds the connect
     * duration in ms, staying -1 until a connect succeeds.
     */
    public class PingerItem {
        public String hostname = "";
        public InetAddress address = null;
        public boolean isReachable = false;
        public boolean hasPing = false;
        public long time = -1;
    }

    public UUReachableUtils(String[] hostnames, int timeout) {
        TIMEOUT = timeout;
        initPingerItems(hostnames);
    }

    public OnReachableCompleteListener getOnReachableCompleteListener() {
        return mOnReachableCompleteListener;
    }

    public void setOnReachableCompleteListener(OnReachableCompleteListener mOnReachableCompleteListener) {
        this.mOnReachableCompleteListener = mOnReachableCompleteListener;
    }

    /**
     * Replaces the item list; an empty array leaves no items to check.
     */
    public void initPingerItems(String[] hostnames) {
        pingerItems.clear();
        for (String hostname : hostnames) {
            PingerItem item = new PingerItem();
            item.hostname = hostname;
            pingerItems.add(item);
        }
    }

    /**
     * Resolves the name on the caller's thread and stores the address only if this exact item
     * object is in the list, since PingerItem keeps Object's identity equals. Lookup failures are
     * printed and leave the address unchanged.
     */
    public void getInetAddress(PingerItem item) {
        try {
            for (int i = 0; i < pingerItems.size(); i++) {
                if (item.equals(pingerItems.get(i))) {
                    item.address = InetAddress.getByName(item.hostname);
                    pingerItems.set(i, item);
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkReachable() {
        checkReachable(80);
    }

    /**
     * hasPing is cleared before each thread starts, so isPingFinish reflects this round only. With
     * no items, no thread runs and the listener is never called. Threads are named like "Pinger443
     * example.com".
     */
    public void checkReachable(int port) {
        for (int i = 0; i < pingerItems.size(); i++) {
            PingerItem item = pingerItems.get(i);
            item.hasPing = false;
            Thread pinger = new Thread(new Pinger(item, port));
            pinger.setName("Pinger" + port + " " + item.hostname);
            pinger.start();
        }
    }

    /**
     * Returns true for an empty list.
     */
    public boolean isPingFinish() {
        for (PingerItem pingerItem : pingerItems) {
            if (!pingerItem.hasPing) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called after every single report, but it passes the result list to the listener only once
     * all items are finished. The callback then runs on the reporting Pinger's thread while the
     * outer lock is held.
     */
    public void onReachableComplete() {
        if (isPingFinish()) {
            if (mOnReachableCompleteListener != null) {
                mOnReachableCompleteListener.onReachableCheckComplete(pingerItems);
            }
        }
    }

    public class Pinger implements Runnable {
        private PingerItem item = null;
        int port = 80;

        public Pinger(PingerItem item, int port) {
            this.item = item;
            this.port = port;
        }

        @Override
        public void run() {
            Logger.d("Pinger " + item.hostname + " start");
            DNSLookupThread dnsLookupThread = null;

            try {
                if (!item.hostname.equals("") && item.hostname != null) {
                    dnsLookupThread = new DNSLookupThread(item.hostname);
                    dnsLookupThread.start();
                    // join returns after at most TIMEOUT even if the lookup is still running; the
                    // address is then null. In that case, or after a failed lookup, setLocalSocket
                    // throws on its first log call, and the catch below reports false.
                    dnsLookupThread.join(TIMEOUT);
                    InetAddress inetAddr = dnsLookupThread.getInetAddress();
                    boolean isSuccess = setLocalSocket(inetAddr, port);
                    reportResult(item, isSuccess);
                } else {
                    reportResult(item, false);
                }

            } catch (Exception e) {
                // Any failure is still reported, so the item counts as finished and the completion
                // check can fire.
                e.printStackTrace();
                if (e instanceof InterruptedException) {
                    Logger.d("UnkownHost");
                }
                Logger.d("Pinger " + e.toString());
                reportResult(item, false);
            }
            Logger.d("Pinger " + item.hostname + " end");
        }

        public void reportResult(PingerItem item, boolean isReachable) {
            // Locking on the outer instance serialises updates and the completion check across all
            // Pinger threads.
            synchronized (UUReachableUtils.this) {
                for (int i = 0; i < pingerItems.size(); i++) {
                    if (item.equals(pingerItems.get(i))) {
                        item.isReachable = isReachable;
                        item.hasPing = true;
                        pingerItems.set(i, item);
                        Logger.d("Pinger " + port + " " + item.hostname + " hasPing?" + item.hasPing + " isReach:" + item.isReachable);
                    }
                }
                UUReachableUtils.this.onReachableComplete();
            }
        }

        /**
         * Returns true at the first local address that connects, which stops both loops; the
         * matched local IP is only logged. Interfaces without addresses add nothing, and a
         * SocketException while listing leaves the result false.
         */
        public boolean setLocalSocket(InetAddress address, int port) {
            Logger.d("SUCCESS===> "+address.getHostAddress()+" "+port);
            String bestMatchedLocalIP = null;
            boolean isConnected = false;
            try {
                List<NetworkInterface> nifs = Collections.list(NetworkInterface.getNetworkInterfaces());
                // Walk the interfaces from the last one to the first one
                ListIterator<NetworkInterface> nifIterator = nifs.listIterator(nifs.size());
                while (nifIterator.hasPrevious()) {
                    NetworkInterface nif = nifIterator.previous();
                    List<InetAddress> locals = Collections.list(nif.getInetAddresses());
                    long start, diff;
                    // start and diff time only the IPv4 pass over one interface, and are used just
                    // for logging.
                    start = System.currentTimeMillis();
                    for (InetAddress localAddr : locals) {
                        Logger.d("SUCCESS===> ##### localAddr:"+localAddr.getHostAddress()+" address:"+address.getHostAddress()+" port:"+port);
                        if (localAddr.isLoopbackAddress())
                            continue;
                        if (localAddr instanceof Inet4Address) {
                            Logger.d("SUCCESS===> gogogo localAddr:"+localAddr.getHostAddress()+" address:"+address.getHostAddress()+" port:"+port);
                            if (localAddr instanceof Inet4Address) {
                                if (isReachable(localAddr, address, port, TIMEOUT)) {
                                    bestMatchedLocalIP = localAddr.getHostAddress();
                                    isConnected = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isConnected)
                        break;
                    diff = System.currentTimeMillis() - start;

                    Logger.d("SUCCESS setLocalSocket time:" + diff);
                    // IPv6 candidates of the same interface are tried before moving on to the
                    // previous interface.
                    if (checkIPV6) {
                        for (InetAddress localAddr : locals) {
                            if (localAddr instanceof Inet6Address) {
                                if (isReachable(localAddr, address, port, TIMEOUT)) {
                                    bestMatchedLocalIP = localAddr.getHostAddress();
                                    isConnected = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isConnected)
                        break;
                }
            } catch (SocketException e) {
                // interfaces could not be listed; nothing counts as reachable
            }
            if (null == bestMatchedLocalIP) {
                Logger.d("NULL reachable local IP is found!");

            } else
                Logger.d("Reachable local IP is found, it is " + bestMatchedLocalIP);
            return isConnected;
        }

        /**
         * Binding to the local address with port 0 takes an ephemeral port and makes the connect
         * leave from that address. The elapsed connect time is stored in item.time only on
         * success, and the socket is closed in every case. A null address on either side returns
         * false.
         */
        public boolean isReachable(InetAddress localInetAddr, InetAddress remoteInetAddr, int port, int timeout) {
            boolean reachable = false;

            if (localInetAddr == null || remoteInetAddr == null)
                return false;

            Socket socket = null;
            InetSocketAddress localSocketAddress = null;
            InetSocketAddress remoteSocketAddress = null;

            try {
                socket = new Socket();
                localSocketAddress = new InetSocketAddress(localInetAddr, 0);
                socket.bind(localSocketAddress);

                remoteSocketAddress = new InetSocketAddress(remoteInetAddr, port);
                long start = System.currentTimeMillis();
                socket.connect(remoteSocketAddress, timeout);
                long diff = System.currentTimeMillis() - start;
                this.item.time = diff;

                Logger.d("SUCCESS - " + item.hostname + " connection established! Local: " + localInetAddr.getHostAddress()
                        + " remote: " + remoteInetAddr.getHostAddress() + " port:" + port + " time:" + this.item.time);

                reachable = true;
            } catch (IOException e) {
                Logger.d("FAILRE - CAN not connect! Local: " + localInetAddr.getHostAddress()
                        + " remote: " + remoteInetAddr.getHostAddress() + " port:" + port);

            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        Logger.e("Error occurred while closing socket..");
                    }
                } // end if
            } // end finally
            return reachable;
        } // end isReachable()
    }

    /**
     * Runs the name lookup on its own thread so the Pinger can stop waiting after TIMEOUT; addr
     * stays null if resolution fails or has not finished.
     */
    public class DNSLookupThread extends Thread {
        private String hostname = null;
        private InetAddress addr = null;

        public DNSLookupThread(String hostname) {
            this.hostname = hostname;
        }

        public void run() {
            try {
                set(InetAddress.getByName(this.hostname));

            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        private synchronized void set(InetAddress addr) {
            this.addr = addr;
        }

        public InetAddress getInetAddress() {
            return addr;
        }
    }
}
