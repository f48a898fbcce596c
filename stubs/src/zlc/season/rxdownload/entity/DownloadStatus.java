// Stand-in for zlc.season.rxdownload.entity.DownloadStatus (RxDownload is not served here): one
// progress report of the stand-in RxDownload.
package zlc.season.rxdownload.entity;

public class DownloadStatus {

    private final long downloadSize;
    /** -1 while the server has not said how big the file is. */
    private final long totalSize;

    public DownloadStatus(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    @Override
    public String toString() {
        return "DownloadStatus{" + downloadSize + "/" + totalSize + " bytes}";
    }
}
