package fr.bmartel.speedtest.extra.ping;

import fr.bmartel.speedtest.extra.Connection;

import java.io.IOException;

/**
 * Pings a server over HTTP, started by the constructor: up to `pings` GETs of server + path on
 * one kept-alive connection, each timed from request to whole response and handed to onPong
 * (in milliseconds), which returns whether to go on; then onDone. On an error, in errMode "fail"
 * it calls onError and stops; otherwise it reconnects once and calls onError only when that
 * fails too. onDone is not called after onError.
 */
public abstract class PingStream {

    private final String server;
    private final String path;
    private final int pings;
    private final String errMode;
    private final int connTimeout;
    private final int soTimeout;
    private final int recvBuffer;
    private final int sendBuffer;

    public PingStream(String server, String path, int pings, String errMode, int connTimeout,
                      int soTimeout, int recvBuffer, int sendBuffer) {
        this.server = server;
        this.path = path;
        this.pings = pings;
        this.errMode = errMode;
        this.connTimeout = connTimeout;
        this.soTimeout = soTimeout;
        this.recvBuffer = recvBuffer;
        this.sendBuffer = sendBuffer;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ping();
            }
        }, "PingStream").start();
    }

    public abstract void onError(String err);

    /** One ping's round trip in milliseconds; returns false to stop pinging. */
    public abstract boolean onPong(long ms);

    public abstract void onDone();

    private void ping() {
        Connection c = null;
        boolean restarted = false;
        int done = 0;
        while (done < pings) {
            try {
                if (c == null) {
                    c = new Connection(server, connTimeout, soTimeout, recvBuffer, sendBuffer);
                }
                long start = System.nanoTime();
                c.GET(path, true);
                int code = c.readResponse();
                long ms = (System.nanoTime() - start) / 1000000;
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                if (!c.isReusable()) {
                    c.close();
                    c = null;
                }
                restarted = false;
                done++;
                if (!onPong(ms)) {
                    break;
                }
            } catch (Throwable e) {
                if (c != null) {
                    c.close();
                    c = null;
                }
                if ("fail".equals(errMode) || restarted) {
                    onError(e.toString());
                    return;
                }
                restarted = true;
            }
        }
        if (c != null) {
            c.close();
        }
        onDone();
    }
}
