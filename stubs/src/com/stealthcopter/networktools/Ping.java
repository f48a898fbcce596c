// Stand-in for com.stealthcopter.networktools.Ping (the networktools library is not served here):
// pings a host on a background thread, with InetAddress.isReachable or, when that gets no answer
// in time, a TCP connect to port 80 within the rest of the timeout, and reports each result and
// then the totals.
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class Ping {

    /** Called on the ping thread. */
    public interface PingListener {
        void onResult(PingResult pingResult);

        void onFinished(PingStats pingStats);

        void onError(Exception e);
    }

    /** Port tried by the TCP fallback. */
    private static final int TCP_PORT = 80;

    private final String address;
    private int timeOutMillis = 1000;
    private int delayMillis = 1000;
    private int times = 1;
    private volatile boolean cancelled;
    private volatile Thread thread;

    private Ping(String address) {
        this.address = address;
    }

    public static Ping onAddress(String address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        this.timeOutMillis = Math.max(0, timeOutMillis);
        return this;
    }

    /** Pause between the end of one ping and the start of the next. */
    public Ping setDelayMillis(int delayMillis) {
        this.delayMillis = Math.max(0, delayMillis);
        return this;
    }

    /** Number of pings; 0 pings until {@link #cancel()}. */
    public Ping setTimes(int times) {
        this.times = Math.max(0, times);
        return this;
    }

    /** Stops after the ping in progress; onFinished still reports what was sent. */
    public void cancel() {
        cancelled = true;
        Thread t = thread;
        if (t != null) {
            t.interrupt();
        }
    }

    public Ping doPing(final PingListener listener) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                pingAll(listener);
            }
        }, "Ping " + address);
        thread = t;
        t.start();
        return this;
    }

    private void pingAll(PingListener listener) {
        InetAddress ia;
        try {
            ia = InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            listener.onError(e);
            return;
        }
        long sent = 0;
        long lost = 0;
        float total = 0f;
        float min = 0f;
        float max = 0f;
        while (!cancelled && (times == 0 || sent < times)) {
            if (sent > 0 && delayMillis > 0) {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    break;
                }
                if (cancelled) {
                    break;
                }
            }
            PingResult result = pingOnce(ia);
            sent++;
            if (result.isReachable()) {
                float t = result.getTimeTaken();
                long received = sent - lost;
                total += t;
                min = received == 1 ? t : Math.min(min, t);
                max = received == 1 ? t : Math.max(max, t);
            } else {
                lost++;
            }
            listener.onResult(result);
        }
        long received = sent - lost;
        float average = received > 0 ? total / received : 0f;
        listener.onFinished(new PingStats(ia, sent, lost, average, min, max));
    }

    private PingResult pingOnce(InetAddress ia) {
        long start = System.nanoTime();
        try {
            if (ia.isReachable(timeOutMillis)) {
                return new PingResult(ia, true, elapsedMillis(start));
            }
        } catch (IOException e) {
            // no echo allowed here: fall through to the TCP connect
        }
        int left = timeOutMillis - (int) elapsedMillis(start);
        if (left <= 0 || cancelled) {
            return new PingResult(ia, false, elapsedMillis(start));
        }
        long tcpStart = System.nanoTime();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ia, TCP_PORT), left);
            return new PingResult(ia, true, elapsedMillis(tcpStart));
        } catch (IOException e) {
            return new PingResult(ia, false, elapsedMillis(start));
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // nothing to release
            }
        }
    }

    private static float elapsedMillis(long startNanos) {
        return (System.nanoTime() - startNanos) / 1_000_000f;
    }
}
