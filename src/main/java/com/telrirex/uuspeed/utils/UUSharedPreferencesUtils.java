/*
 * Static helpers read and write single values in the app's default SharedPreferences, and also
 * give access to a separate private "user_event" preferences file. The default instance is fetched
 * once and cached in a static field, so later calls use it whatever Context they pass. Each put
 * opens an editor, writes one key and commits synchronously, ignoring the boolean that commit
 * returns.
 */
package com.telrirex.uuspeed.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 1. 获取SharedPreferences
 * 2. 保存键值对到SP中
 * 3. 从SP中获取相应键的值
 */

public class UUSharedPreferencesUtils {

    /**
     * Set on the first getSharedPreferences call, from that call's Context.
     */
    private static SharedPreferences defaultSP;

    private UUSharedPreferencesUtils() {

    }

    public static SharedPreferences getUserEventPreferences(
            Context context) {
        // Not cached: each call asks the given context for the "user_event" file in private mode.
        return context.getSharedPreferences("user_event", Context.MODE_PRIVATE);
    }

    /**
     * 1. 获取默认的SharedPreferences
     **/
    public static SharedPreferences getSharedPreferences(Context context) {
        // Only the first call's Context is used; later Contexts are ignored once the instance is
        // cached.
        if (defaultSP == null) {
            defaultSP = PreferenceManager
                    .getDefaultSharedPreferences(context);
        }

        return defaultSP;
    }

    /**
     * 2. 从SP中获取字符串值
     **/
    public static String getString(Context context, String key,
                                   String defValue) {
        String value =getSharedPreferences(context).getString(key, defValue);

        return value;
    }

    /**
     * 3. 获取保存的boolean值
     **/
    public static boolean getBoolean(Context context, String key,
                                     boolean defValue) {

        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putFloat(Context context, String key,
                                 float value) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putFloat(key, value);
        // commit writes to disk before returning, so each put blocks the calling thread until the
        // write finishes.
        editor.commit();
    }

    /**
     * Overload chosen by the float default; it reads a value stored with putFloat. Reading a key
     * that was stored as another type throws ClassCastException.
     */
    public static float getString(Context context, String key,
                                  float defValue) {

        return getSharedPreferences(context).getFloat(key, defValue);
    }
    /**
     * 4. 获取保存的long值
     **/
    public static long getLong(Context context, String key,
                                  long defValue) {

        return getSharedPreferences(context).getLong(key, defValue);
    }
    /**
     * 5. 保存boolean值
     **/
    public static void putBoolean(Context context, String key,
                                  boolean value) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    /**
     * 6. 保存long值
     **/
    public static void putLong(Context context, String key,
                               long value) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 7. 保存字符串值
     **/
    public static void putString(Context context, String key,
                                 String value) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 8. 获取保存的int值
     **/
    public static int getInt(Context context, String key, int defValue) {

        // Returns defValue when the key is absent.
        return getSharedPreferences(context).getInt(key, defValue);
    }

    /**
     * 9. 保存int值
     **/
    public static void putInt(Context context, String key, int value) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

}
