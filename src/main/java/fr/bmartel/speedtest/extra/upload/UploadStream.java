package fr.bmartel.speedtest.extra.upload;

import fr.bmartel.speedtest.extra.Connection;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One upload stream, started by the constructor: it POSTs bodies of ckSize MiB of random bytes
 * to server + path, one after another on a kept-alive connection, and counts the bytes written
 * until stopASAP. On an error, in errMode "fail" it stops and calls onError; otherwise it
 * reconnects once and calls onError only when that fails too.
 */
public abstract class UploadStream {

    private static final int BUFFER_SIZE = 16384;

    private final String server;
    private final String path;
    private final long ckBytes;
    private final String errMode;
    private final int connTimeout;
    private final int soTimeout;
    private final int recvBuffer;
    private final int sendBuffer;
    private final byte[] garbage = new byte[BUFFER_SIZE];
    private final AtomicLong totalUploaded = new AtomicLong();
    private final Thread thread;
    private volatile boolean stopASAP;
    private volatile Connection connection;

    public UploadStream(String server, String path, int ckSize, String errMode, int connTimeout,
                        int soTimeout, int recvBuffer, int sendBuffer) {
        this.server = server;
        this.path = path;
        this.ckBytes = ckSize * 1048576L;
        this.errMode = errMode;
        this.connTimeout = connTimeout;
        this.soTimeout = soTimeout;
        this.recvBuffer = recvBuffer;
        this.sendBuffer = sendBuffer;
        new Random().nextBytes(garbage);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, "UploadStream");
        thread.start();
    }

    public abstract void onError(String err);

    private void upload() {
        boolean restarted = false;
        while (!stopASAP) {
            try {
                if (connection == null) {
                    connection = new Connection(server, connTimeout, soTimeout, recvBuffer, sendBuffer);
                }
                Connection c = connection;
                c.POST(path, true, ckBytes);
                OutputStream out = c.getOutputStream();
                for (long left = ckBytes; left > 0 && !stopASAP; ) {
                    int n = (int) Math.min(left, garbage.length);
                    out.write(garbage, 0, n);
                    left -= n;
                    totalUploaded.addAndGet(n);
                }
                if (stopASAP) {
                    break;
                }
                out.flush();
                int code = c.readResponse();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                if (!c.isReusable()) {
                    closeConnection();
                }
                restarted = false;
            } catch (Throwable e) {
                closeConnection();
                if (stopASAP) {
                    break;
                }
                if ("fail".equals(errMode) || restarted) {
                    onError(e.toString());
                    break;
                }
                restarted = true;
            }
        }
        closeConnection();
    }

    private void closeConnection() {
        Connection c = connection;
        connection = null;
        if (c != null) {
            c.close();
        }
    }

    /** Stops uploading; the stream's thread ends soon after (see join). */
    public void stopASAP() {
        stopASAP = true;
        closeConnection();
    }

    public void join() {
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Bytes written since the start or the last resetUploadCounter. */
    public long getTotalUploaded() {
        return totalUploaded.get();
    }

    public void resetUploadCounter() {
        totalUploaded.set(0);
    }
}
