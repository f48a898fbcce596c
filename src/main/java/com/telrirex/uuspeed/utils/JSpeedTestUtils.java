/*
 * Runs a multi-connection upload speed test and reports per-second throughput to SpeedTestService.
 * init creates one SpeedTestSocket per non-empty URL and sets THREAD_NUM. test then reopens the
 * cached random file and starts repeated uploads on every socket. One Timer samples each socket's
 * live report once a second, sums the bit rates and forwards them through callback_fun_upload.
 * After REPEAT_WINDOW a one-shot task stops the sockets, sends a final report marked -1 and clears
 * socketList, so init must run again before the next test. Static helpers keep a random upload
 * file whose name contains speed-test-random in java.io.tmpdir and reuse it across runs.
 */
package com.telrirex.uuspeed.utils;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.inter.IRepeatListener;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;
import fr.bmartel.speedtest.model.UploadStorageType;
import fr.bmartel.speedtest.utils.RandomGen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("all")
public class JSpeedTestUtils implements Cloneable {
    /**
     * Set by getInstance; deleteTempFile reads it, so getInstance must have run first.
     */
    private static JSpeedTestUtils utils;
    public static final String TAG = "JSpeed";

    private static final int CHUNK_SIZE = 1024;
    private static final int SOCKET_TIMEOUT = 10 * 1000;

    /**
     * Size value passed to every startUploadRepeat call; it matches the 200,000,000 requested for
     * the cache file in test.
     */
    public static final int UPLOAD_COUNT = 200000000;
    private static final int REPORT_PERIOD_MILLIS = 1000;
    private static final int REPEAT_NUM = 10;
    /**
     * 10 × 1000 ms: both the upload repeat window and the delay before the one-shot stop task.
     */
    private static final int REPEAT_WINDOW = REPORT_PERIOD_MILLIS * REPEAT_NUM;//10s
    private static final int MB_UNIT = 1000000;
    /**
     * Filled by initSocket and emptied by the final timer task; its order matches the indices of
     * the two per-connection arrays.
     */
    List<SpeedTestSocket> socketList = new ArrayList<>();
    final static RandomGen randomGen = new RandomGen();
    /**
     * Shared across calls: getCacheRandomFile and generateRandomFile assign it, and test closes it
     * before reopening.
     */
    public static RandomAccessFile tempFile = null;
    /**
     * Number of sockets created by the last init; test sizes the per-connection arrays from it.
     */
    private static int THREAD_NUM = 0;
    private static final int LOOP = 1;
    /**
     * Set true once a random file is available, either reused from the cache or finished by the
     * generator thread.
     */
    public static boolean isRandomFileExits = false;

    /**
     * Per connection, the bit rate from the latest sample.
     */
    int[] arr_conn_total;
    /**
     * Per connection, the latest byte rate multiplied by the sample number, an estimate of bytes
     * sent so far.
     */
    int[] arr_conn_elapsed;

    private Timer mTimer = null;

    public static JSpeedTestUtils getInstance() {
        if (utils == null) {
            utils = new JSpeedTestUtils();
        }
        return utils;
    }


    boolean isRunning = false;
    /**
     * Sum of all sockets' bit rates for the current sample; reset at the start of every numbered
     * sample.
     */
    double count = 0;
    /**
     * Samples taken in the current test, counted up to REPEAT_NUM.
     */
    int num = 0;

    public void test() {
        if (tempFile != null) {
            try {
                tempFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            tempFile = null;
        }
        // Reopens a cached random file only if it is over 100,000,000 bytes, half the requested
        // size; otherwise tempFile stays null and nothing is generated here.
        tempFile = getCacheRandomFile(200000000, false);
        isRunning = true;
        count = 0;
        num = 0;
        mTimer = new Timer();
        // Sized by THREAD_NUM, so init must have created the sockets first.
        arr_conn_elapsed = new int[THREAD_NUM];
        arr_conn_total = new int[THREAD_NUM];
        startUploadTest(false);

        // java.util.Timer runs both tasks on one thread, so they never overlap. The periodic task
        // fires at 1 s, 2 s and so on, and this task fires at 10 s; if num has only reached 9 by
        // then, this task takes the tenth sample itself.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside a task is allowed: the current task completes, but the
                // periodic task no longer fires.
                cleanTimer();
                for (SpeedTestSocket socket : socketList) {
                    socket.forceStopTask();
                }
                isRunning = false;

                if (num < REPEAT_NUM) {
                    num++;
                    getSocketReport(num);
                    log(num + "s speed:" + count / 1024.0 / 1024.0 + "Mbps");
                }

                log("done " + num + " times report recall");
                // The final report reuses count from the last sample instead of summing again.
                getSocketReport(-1);
                socketList.clear();
                log("finish test.");
            }
        }, REPEAT_WINDOW);

        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                num++;
                getSocketReport(num);
                log(num + "s speed:" + count / 1024.0 / 1024.0 + "Mbps");
            }
        }, REPORT_PERIOD_MILLIS, REPORT_PERIOD_MILLIS);

    }


    /**
     * Samples every socket's live report and forwards the total. Example: two sockets at 8,000,000
     * and 4,000,000 bit/s on sample 3 give count 12,000,000, a reported 1,500,000 bytes/s,
     * arr_conn_total {8000000, 4000000} and arr_conn_elapsed {3000000, 1500000}.
     */
    private void getSocketReport(int timeNum) {
        log("timeNum:" + timeNum);

        switch (timeNum) {
            case -1:
                // In the final call -1 goes in the first argument and the last sample's byte rate
                // in the second, the reverse of the per-sample call below.
                SpeedTestService.getInstance().callback_fun_upload(-1, (int) count / 8, arr_conn_total, arr_conn_elapsed);
                return;
            default:
                count = 0;
                break;
        }
        for (int i = 0; i < socketList.size(); i++) {
            SpeedTestSocket socket = socketList.get(i);
            // Printed before this sample overwrites arr_conn_total, so it shows the previous
            // second's rate.
            log("pastTotal:" + arr_conn_total[i] * 8 / 1024 / 1024 + "Mbps" + "  -   " + socketList.get(i).getUrl());
            SpeedTestReport report = socket.getLiveReport();
            log(socket.getLogNum() + "----[onGet] " + report.getRequestNum() + "" +
                    " progress:" + report.getProgressPercent() +
                    " rate in bit/s   : " + report.getTransferRateBit().doubleValue() / 1024.0 / 1024.0 + "(" + report.getTransferRateBit() +
                    ") rate in temp bits:[" + report.getTemporaryPacketSize() + "]");
            double bitsPerSecond = report.getTransferRateBit().doubleValue();
            count += bitsPerSecond;
            arr_conn_total[i] = (int) (bitsPerSecond);
            arr_conn_elapsed[i] = (int) (bitsPerSecond / 8 * timeNum);
        }
        // The cast binds before the division, so the sum is truncated to an int and then divided
        // by 8 into bytes per second.
        SpeedTestService.getInstance().callback_fun_upload((int) count / 8, timeNum, arr_conn_total, arr_conn_elapsed);
    }

    /**
     * cancel stops future runs and purge drops the cancelled tasks from the queue; mTimer is not
     * nulled, and cancelling a Timer twice has no further effect.
     */
    public void cleanTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }

    /**
     * With LOOP at 1, each non-empty URL gets one socket; skipped entries still use up an index,
     * so {"a", "", "b"} creates sockets numbered 0 and 2 and sets THREAD_NUM to 2.
     */
    public void init(String[] urls) {
        THREAD_NUM = 0;
        for (int i = 0; i < LOOP; i++) {
            for (int j = 0; j < urls.length; j++) {
                if (urls[j] != null && !urls[j].isEmpty()) {
                    log(urls[j]);
                    THREAD_NUM++;
                    initSocket(urls[j], j + urls.length * i);
                }
            }
        }
    }

    /**
     * Sockets get a 10 s timeout, 1024-byte upload chunks and file-backed upload data; only errors
     * are logged, because rates are read by polling in getSocketReport.
     */
    public void initSocket(String url, int num) {
        SpeedTestSocket speedTestSocket = new SpeedTestSocket();

        speedTestSocket.setSocketTimeout(SOCKET_TIMEOUT);
        speedTestSocket.setUploadChunkSize(CHUNK_SIZE);
        speedTestSocket.setUploadStorageType(UploadStorageType.FILE_STORAGE);

        speedTestSocket.setInitMsg(url, num);
        speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {

            @Override
            public void onCompletion(SpeedTestReport report) {
            }

            @Override
            public void onError(SpeedTestError speedTestError, String errorMessage) {
                log("onError:" + speedTestSocket.getLogNum() + " " + speedTestError.toString() + " " + "[" + errorMessage + "]");
            }

            @Override
            public void onProgress(float percent, SpeedTestReport report) {
            }

        });
        socketList.add(speedTestSocket);
    }

    /**
     * Starts repeated uploads to the socket's own URL with the 10 s window and 1 s report period;
     * the callbacks only log, and only when showLog is set.
     */
    public static void startUpload(final SpeedTestSocket speedTestSocket, final boolean showLog) {
        speedTestSocket.startUploadRepeat(speedTestSocket.getUrl(),
                REPEAT_WINDOW,
                REPORT_PERIOD_MILLIS,
                UPLOAD_COUNT, new IRepeatListener() {
                    @Override
                    public void onReport(SpeedTestReport report) {
                        if (showLog) {
                            log(speedTestSocket.getLogNum() + "----[onReport] " + report.getRequestNum() + "" +
                                    " progress:" + report.getProgressPercent() +
                                    " rate in bit/s   : " + report.getTransferRateBit().doubleValue() / 1024.0 / 1024.0 + "(" + report.getTransferRateBit() +
                                    ") rate in temp bits:[" + report.getTemporaryPacketSize() + "]");
                        }
                    }

                    @Override
                    public void onCompletion(SpeedTestReport report) {
                        if (showLog) {
                            log(speedTestSocket.getLogNum() + "----[onCompletion]" + report.getRequestNum() + "" +
                                    " rate in bit/s   : " + report.getTransferRateBit().doubleValue() / 1024.0 / 1024.0 +
                                    " rate in temp bits:[" + report.getTemporaryPacketSize() + "]");
                        }
                    }
                });
    }

    private void startUploadTest(final boolean showLog) {
        for (SpeedTestSocket speedTestSocket : socketList) {
            startUpload(speedTestSocket, showLog);
        }
    }


    /**
     * True as soon as any file whose name contains speed-test-random is in the temp directory,
     * whatever its size.
     */
    public static boolean hasRandomFile() {
        File tmpDir = new File(System.getProperty("java.io.tmpdir", "."));
        if (tmpDir.exists()) {
            File[] files = tmpDir.listFiles();
            for (File f : files) {
                String name = f.getName();
                if (name.contains("speed-test-random")) {
                    log("found:" + name + " length:" + f.length());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Deletes every entry in the temp directory, not only the random file; File.delete does not
     * remove non-empty subdirectories.
     */
    public static void cleanTempDir() {
        File tmpDir = new File(System.getProperty("java.io.tmpdir", "."));
        File[] files = tmpDir.listFiles();
        for (File f : files) {
            f.delete();
        }
    }

    /**
     * Scans the temp directory for files named with speed-test-random. Without del, the first one
     * longer than filesize / 2 is opened read-write, stored in tempFile and returned, and shorter
     * ones are closed and deleted. With del, every such file is deleted. When nothing qualifies,
     * the current tempFile is returned, which is null only if it already was or was reset here.
     */
    private static RandomAccessFile getCacheRandomFile(int filesize, boolean del) {
        File tmpDir = new File(System.getProperty("java.io.tmpdir", "."));
        File[] fs = tmpDir.listFiles();
        for (File f : fs) {
            String name = f.getName();
            if (name.contains("speed-test-random")) {
                try {
                    tempFile = new RandomAccessFile(f.getAbsolutePath(), "rw");
                    log(name + "-size:" + tempFile.length());
                    if (!del && tempFile.length() > filesize / 2) {
                        return tempFile;
                    } else {
                        // cached file too small or del set: drop it
                        tempFile.close();
                        f.delete();
                        tempFile = null;
                        continue;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // With del set, the file is deleted and the static reset.
                    if (del) {
                        f.delete();
                        tempFile = null;
                    }
                }
            }
        }
        return tempFile;
    }

    public static void generateRandomFile(final int filesize) {
        generateRandomFile(filesize, false);
    }

    /**
     * With a usable cached file nothing is generated. Otherwise a background thread writes a new
     * file through randomGen, and isRandomFileExits turns true only when that finishes, so callers
     * should check the flag before testing.
     */
    public static void generateRandomFile(final int filesize, boolean del) {
        tempFile = getCacheRandomFile(filesize, del);
        if (tempFile == null) {
            log("no cache random file");

            new Thread() {
                @Override
                public void run() {
                    try {
                        log("start gen." + Tools.Companion.getInstance().formatSecondTime(System.currentTimeMillis()));
                        tempFile = randomGen.generateRandomFile(filesize);
                        log("File:" + tempFile.length() + " " + Tools.Companion.getInstance().formatSecondTime(System.currentTimeMillis()));
                        isRandomFileExits = true;
                        log("test:" + hasRandomFile());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            log("get cache file.");
            isRandomFileExits = true;
        }
    }


    public static void deleteTempFile() {
        // While a test is running the file is left alone; otherwise randomGen is asked to delete
        // its file and the reference is dropped.
        if (utils.isRunning) {

        } else {
            randomGen.deleteFile();
            tempFile = null;
        }
    }

    public static void log(String msg) {
    }


}
