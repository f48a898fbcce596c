/*
 * Debug-only logging helper around android.util.Log, gated by the static DEBUG flag. Each public
 * method maps to one Android log level and funnels into the private log, which formats the message
 * and picks the Log call and tag. Each returns true only when a line was actually written, so
 * callers can tell whether logging is on.
 */
package com.telrirex.arc.cat;

import android.util.Log;

import java.util.Locale;

public class Cat {

    public static String TAG = "ArcReport";
    private static String INFO_TAG = "ArcReportInfo";
    /**
     * While false, every method returns false at once and writes nothing; set to true to get
     * output.
     */
    public static boolean DEBUG = false;

    /**
     * The level must be one of the five Android priorities matched below; a null format prints the
     * text "null" rather than throwing.
     */
    private static boolean log(int level, String format, Object... args) {
        if (!DEBUG) {
            return false;
        }

        String msg;
        if (format == null) {
            msg = "null";
        } else {
            // Without arguments the format is used verbatim, so a literal percent sign is safe:
            // log("100%") prints "100%", while log("%d%%", 5) goes through String.format and
            // prints "5%".
            if (args == null || args.length == 0) {
                msg = format;
            } else {
                msg = String.format(Locale.US, format, args);
            }
        }
        switch (level) {
            // VERBOSE is written with Log.i under TAG, so it appears at info priority; only INFO
            // uses INFO_TAG.
            case Log.VERBOSE:
                Log.i(TAG, msg);
                return true;
            case Log.DEBUG:
                Log.d(TAG, msg);
                return true;
            case Log.INFO:
                Log.i(INFO_TAG, msg);
                return true;
            case Log.WARN:
                Log.w(TAG, msg);
                return true;
            case Log.ERROR:
                Log.e(TAG, msg);
                return true;
            // Any other value, such as Log.ASSERT, writes nothing and returns false.
            default:
                return false;
        }

    }

    public static boolean log(String msgFormat, Object... args) {
        return log(Log.VERBOSE, msgFormat, args);
    }


    public static boolean log(Class clazz, String msgFormat, Object... args) {
        // Prefixes the simple class name before formatting: class Foo and "x=%d" with 3 become
        // "[Foo] x=3"; clazz must not be null.
        msgFormat = String.format(Locale.US, "[%s] %s", clazz.getSimpleName(), msgFormat);
        return log(Log.VERBOSE, msgFormat, args);
    }

    public static boolean info(String msgFormat, Object... args) {
        return log(Log.INFO, msgFormat, args);
    }


    public static boolean debug(String msgFormat, Object... args) {
        return log(Log.DEBUG, msgFormat, args);
    }


    public static boolean debug(Class clazz, String msgFormat, Object... args) {
        msgFormat = String.format(Locale.US, "[%s] %s", clazz.getSimpleName(), msgFormat);
        return log(Log.DEBUG, msgFormat, args);
    }


    public static boolean warn(String msgFormat, Object... args) {
        return log(Log.WARN, msgFormat, args);
    }


    public static boolean warn(Throwable tr) {
        if (!DEBUG) {
            return false;
        }
        // DEBUG is checked first so the stack trace string is not built when logging is off; it is
        // passed with no arguments, so percent signs in it print literally.
        return log(Log.WARN, Log.getStackTraceString(tr));
    }


    public static boolean error(String msgFormat, Object... args) {
        return log(Log.ERROR, msgFormat, args);
    }


    public static boolean error(Throwable tr) {
        if (!DEBUG) {
            return false;
        }
        return log(Log.ERROR, Log.getStackTraceString(tr));
    }
}
