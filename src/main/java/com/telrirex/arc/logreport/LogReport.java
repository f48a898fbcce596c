/*
 * Static entry point for crash reporting: initLogReport stores the context and hands it, with a
 * strategy, to Incubator.create. IntervalStrategy is the default strategy, and useSystem defaults
 * to false. postException and testLogReport each start a new thread. That thread builds an ArcInfo
 * from the stored context, writes the stack trace to a file through FileUtils.makeTestFile, and
 * uploads it with Build.SERIAL and a log type. Those threads read the context set by
 * initLogReport, so posting before init hands ArcInfo a null context.
 */
package com.telrirex.arc.logreport;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.telrirex.arc.ArcStrategy;
import com.telrirex.arc.Incubator;
import com.telrirex.arc.cat.Cat;
import com.telrirex.arc.logreport.common.ArcInfo;
import com.telrirex.arc.logreport.common.manager.FileUploadManager;
import com.telrirex.arc.logreport.common.strategy.IntervalStrategy;
import com.telrirex.arc.logreport.common.utils.FileUtils;

import java.io.File;

public class LogReport {

    /**
     * Set only by initLogReport and read through getContext, which RetrofitUtils uses.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    public static void enableReport(boolean enable) {
        Incubator.enable = enable;
    }

    public static void initLogReport(Context context) {
        initLogReport(context, false);
    }

    public static void initLogReport(Context context, boolean useSystem) {
        initLogReport(context, useSystem, new IntervalStrategy());
    }

    public static void initLogReport(Context context, ArcStrategy strategy) {
        initLogReport(context, false, strategy);
    }

    /**
     * All init overloads end here; the context is stored before Incubator.create runs.
     */
    public static void initLogReport(Context context, boolean useSystem, ArcStrategy strategy) {
        mContext = context;
        Incubator.create(context, useSystem, strategy);
    }

    public static void testLogReport() {
        new Thread() {
            public void run() {
                try {
                    // Reading index 8 of a four-element array always throws
                    // ArrayIndexOutOfBoundsException. So the catch branch runs and uploads that
                    // trace as log type 1 with tag "Test".
                    int array[] = new int[4];
                    Cat.debug(array[8] + "");
                } catch (Exception e) {
                    ArcInfo info = new ArcInfo(mContext);
                    File file = FileUtils.makeTestFile(info, "Test", Log.getStackTraceString(e));
                    FileUploadManager.uploadFile(Build.SERIAL, 1, file.getPath());
                }
            }
        }.start();
    }

    /**
     * Each call starts its own unpooled thread with an empty tag; logType is passed to the upload
     * unchanged.
     */
    public static void postException(int logType, Exception exception) {
        new Thread() {
            public void run() {
                ArcInfo info = new ArcInfo(mContext);
                File file = FileUtils.makeTestFile(info, "", Log.getStackTraceString(exception));
                FileUploadManager.uploadFile(Build.SERIAL, logType, file.getPath());
            }
        }.start();
    }

    public static void postException(int logType, String tag, Exception exception) {
        new Thread() {
            public void run() {
                ArcInfo info = new ArcInfo(mContext);
                File file = FileUtils.makeTestFile(info, tag, Log.getStackTraceString(exception));
                FileUploadManager.uploadFile(Build.SERIAL, logType, file.getPath());
            }
        }.start();
    }

    public static void postExtraData(String extraData) {

    }

    /**
     * Returns a fixed string; the context is not read.
     */
    public static String getArcVersion(Context context) {
        return "0.0.1";
    }
}
