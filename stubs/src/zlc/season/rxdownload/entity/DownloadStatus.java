// Stand-in for zlc.season.rxdownload.entity.DownloadStatus (RxDownload is not served here): one
// progress report of the stand-in RxDownload. The app's subscribers read nothing from it.
package zlc.season.rxdownload.entity;

public class DownloadStatus {
}
