package com.telrirex.uuspeed.utils.traffic.bean;

import java.io.Serializable;

/**
 * One progress report of a DownloadHelper task, sent in its broadcast. currentLength is the
 * number of bytes received since the task's previous report, so a receiver adds up the reports.
 */
public class DownloadInfo implements Serializable {

    public static final int DOWNLOAD_ING = 43;
    public static final int DOWNLOAD_ERROR = 45;
    /**
     * The whole file arrived; this report carries its last bytes.
     */
    public static final int DOWNLOAD_OVER = 46;

    private final String url;
    private final long currentLength;
    private final long totalLength;
    private final int downloadStatus;

    public DownloadInfo(String url, long currentLength, long totalLength, int downloadStatus) {
        this.url = url;
        this.currentLength = currentLength;
        this.totalLength = totalLength;
        this.downloadStatus = downloadStatus;
    }

    public String getUrl() {
        return url;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    /**
     * The size the server announced, -1 when it gave none.
     */
    public long getTotalLength() {
        return totalLength;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }
}
