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

    private final long currentLength;
    private final int downloadStatus;

    public DownloadInfo(long currentLength, int downloadStatus) {
        this.currentLength = currentLength;
        this.downloadStatus = downloadStatus;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }
}
