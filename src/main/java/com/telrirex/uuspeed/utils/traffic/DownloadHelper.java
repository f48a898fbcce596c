package com.telrirex.uuspeed.utils.traffic;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.telrirex.uuspeed.mvp.model.RegisterModel;
import com.telrirex.uuspeed.utils.traffic.bean.DownloadInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads files only to use up traffic: the bytes are counted and dropped. Each task sends
 * broadcasts whose action is its URL, with a DownloadInfo under EXTRA_DOWNLOAD_INFO: about every
 * REPORT_MILLIS while bytes arrive, and one with DOWNLOAD_OVER (or DOWNLOAD_ERROR) at the end. A
 * paused task reports nothing more.
 */
public class DownloadHelper {

    public static final String EXTRA_DOWNLOAD_INFO = "example_download_extra";

    private static final long REPORT_MILLIS = 200;
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    /**
     * The download servers the register answer handed out (RegisterModel.downloadUrls: "id&url"
     * entries joined by "%%divide%%"), the first four distinct ones, repeated when there are
     * fewer. They are read once, when this class is first used.
     */
    private static final List<String> URLS = distinctUrls(new RegisterModel().getDownloadUrls());

    public static final String DOWNLOAD_URL_1 = url(0);
    public static final String DOWNLOAD_URL_2 = url(1);
    public static final String DOWNLOAD_URL_3 = url(2);
    public static final String DOWNLOAD_URL_4 = url(3);

    private static DownloadHelper instance;

    /**
     * The tasks by URL. addTask keeps an existing task; remove one to have addTask make a new one.
     */
    public final Map<String, Task> mTasks = new LinkedHashMap<>();

    public static synchronized DownloadHelper getInstance() {
        if (instance == null) {
            instance = new DownloadHelper();
        }
        return instance;
    }

    private static List<String> distinctUrls(String stored) {
        List<String> urls = new ArrayList<>();
        for (String entry : stored.split("%%divide%%")) {
            int amp = entry.indexOf('&');
            String url = (amp >= 0 ? entry.substring(amp + 1) : entry).trim();
            if (!url.isEmpty() && !urls.contains(url) && urls.size() < 4) {
                urls.add(url);
            }
        }
        return urls;
    }

    private static String url(int index) {
        return URLS.isEmpty() ? "" : URLS.get(index % URLS.size());
    }

    public DownloadHelper addTask(String url) {
        if (!mTasks.containsKey(url)) {
            mTasks.put(url, new Task(url));
        }
        return this;
    }

    /**
     * Starts every task that isn't running, from the first byte.
     */
    public void submit(Context context) {
        for (Task task : mTasks.values()) {
            task.start(context.getApplicationContext());
        }
    }

    /**
     * Stops every running task.
     */
    public void pauseAll(Context context) {
        for (Task task : mTasks.values()) {
            task.pause();
        }
    }

    /**
     * One URL. Each start downloads it anew on a thread of its own (a Run); pause stops that run.
     */
    public static class Task {
        private final String url;
        private Run run;

        Task(String url) {
            this.url = url;
        }

        synchronized void start(Context context) {
            if (run != null && run.isRunning()) {
                return;
            }
            run = new Run(url, context);
            new Thread(run, "traffic-" + url).start();
        }

        synchronized void pause() {
            if (run != null) {
                run.pause();
            }
        }
    }

    private static class Run implements Runnable {
        private final String url;
        private final Context context;
        private volatile boolean paused;
        private volatile boolean finished;
        private volatile HttpURLConnection connection;

        Run(String url, Context context) {
            this.url = url;
            this.context = context;
        }

        boolean isRunning() {
            return !paused && !finished;
        }

        void pause() {
            paused = true;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        @Override
        public void run() {
            long pending = 0;
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(url).openConnection();
                connection = c;
                c.setConnectTimeout(TIMEOUT_MILLIS);
                c.setReadTimeout(TIMEOUT_MILLIS);
                if (paused) {
                    return;
                }
                InputStream in = c.getInputStream();
                byte[] buffer = new byte[16 * 1024];
                long last = SystemClock.elapsedRealtime();
                int n;
                while (!paused && (n = in.read(buffer)) != -1) {
                    pending += n;
                    long now = SystemClock.elapsedRealtime();
                    if (now - last >= REPORT_MILLIS) {
                        report(pending, DownloadInfo.DOWNLOAD_ING);
                        pending = 0;
                        last = now;
                    }
                }
                in.close();
                finished = true;
                if (!paused) {
                    report(pending, DownloadInfo.DOWNLOAD_OVER);
                }
            } catch (IOException | RuntimeException e) {
                finished = true;
                if (!paused) {
                    report(pending, DownloadInfo.DOWNLOAD_ERROR);
                }
            } finally {
                finished = true;
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        private void report(long length, int status) {
            Intent intent = new Intent(url);
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_DOWNLOAD_INFO, new DownloadInfo(length, status));
            context.sendBroadcast(intent);
        }
    }
}
