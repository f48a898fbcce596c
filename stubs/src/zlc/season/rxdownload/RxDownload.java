// Stand-in for zlc.season.rxdownload.RxDownload (the RxDownload library is not served here):
// downloads a URL into a file with HttpURLConnection and reports the progress as an RxJava 1
// Observable.
package zlc.season.rxdownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Cancellable;
import zlc.season.rxdownload.entity.DownloadStatus;

/**
 * Downloads a URL to a file over a single HttpURLConnection and reports progress through an RxJava
 * 1 Observable. Each emitted DownloadStatus carries no byte counts, unlike the RxDownload
 * library's status, which reports downloaded and total sizes.
 */
public class RxDownload {

    private static final int TIMEOUT_MILLIS = 15000;
    /** Least time between two progress reports. */
    private static final long REPORT_EVERY_MILLIS = 100;

    private static final RxDownload INSTANCE = new RxDownload();

    private RxDownload() {
    }

    public static RxDownload getInstance() {
        return INSTANCE;
    }

    /**
     * Cold: each subscription downloads url into savePath/saveName (the folder is made when
     * missing), emitting the progress and then completing. The file appears only once it is
     * whole; a failure leaves no file and ends in onError.
     */
    public Observable<DownloadStatus> download(final String url, final String saveName, final String savePath) {
        return Observable.create(new Action1<Emitter<DownloadStatus>>() {
            @Override
            public void call(Emitter<DownloadStatus> emitter) {
                run(emitter, url, saveName, savePath);
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    private static void run(Emitter<DownloadStatus> emitter, String url, String saveName, String savePath) {
        final AtomicReference<HttpURLConnection> connection = new AtomicReference<>();
        final AtomicBoolean cancelled = new AtomicBoolean();
        emitter.setCancellation(new Cancellable() {
            @Override
            public void cancel() {
                cancelled.set(true);
                HttpURLConnection c = connection.get();
                if (c != null) {
                    c.disconnect();
                }
            }
        });
        File target = new File(savePath, saveName);
        File part = new File(savePath, saveName + ".part");
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            connection.set(c);
            c.setConnectTimeout(TIMEOUT_MILLIS);
            c.setReadTimeout(TIMEOUT_MILLIS);
            int code = c.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long total = c.getContentLengthLong();
            long done = 0;
            emitter.onNext(new DownloadStatus());
            long lastReport = System.currentTimeMillis();
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= REPORT_EVERY_MILLIS) {
                        lastReport = now;
                        emitter.onNext(new DownloadStatus());
                    }
                }
            } finally {
                out.close();
                in.close();
                c.disconnect();
            }
            // The bytes counted in the loop are used only here, to check the length against
            // Content-Length; the reports never carry them.
            if (total >= 0 && done != total) {
                throw new IOException("got " + done + " of " + total + " bytes from " + url);
            }
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            emitter.onNext(new DownloadStatus());
            emitter.onCompleted();
        } catch (IOException e) {
            part.delete();
            if (!cancelled.get()) {
                emitter.onError(e);
            }
        }
    }
}
