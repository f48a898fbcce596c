package com.telrirex.uuspeed.utils.devices;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.util.Locale;

/**
 * The size of the phone's internal storage.
 */
public class StorageQueryUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private StorageQueryUtil() {
    }

    /**
     * Returns {total, free} bytes of the internal storage: from StorageStatsManager from API 26,
     * otherwise (or when that fails) from the data partition's StatFs.
     */
    public static long[] queryWithStorageManager(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                StorageStatsManager stats = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                return new long[]{stats.getTotalBytes(StorageManager.UUID_DEFAULT),
                        stats.getFreeBytes(StorageManager.UUID_DEFAULT)};
            } catch (Exception e) {
                // falls back to StatFs below
            }
        }
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return new long[]{statFs.getTotalBytes(), statFs.getAvailableBytes()};
    }

    /**
     * size in bytes, in the largest unit it reaches stepping by base, with two decimals:
     * getUnit(64000000000f, 1000f) gives "64.00GB".
     */
    public static String getUnit(float size, float base) {
        int index = 0;
        while (size >= base && index < UNITS.length - 1) {
            size = size / base;
            index++;
        }
        return String.format(Locale.US, "%.2f%s", size, UNITS[index]);
    }
}
