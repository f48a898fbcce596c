/*
 * Reports the device's total and available RAM in megabytes through ActivityManager.
 */
package com.telrirex.uuspeed.utils.devices;

import android.app.ActivityManager;
import android.content.Context;

public class MEMUtils {

	public static final long BYTES_PER_MEGA = 1024 * 1024;

	private MEMUtils() {

	}

	/**
	 * Returns {total, available} in MiB, truncated, so a 4 GiB totalMem gives 4096; a null context
	 * gives {0, 0}.
	 */
	public static long[] getAvailMemory(Context context) {
		long[] memorys = new long[2];
		memorys[0] = 0;
		memorys[1] = 0;
		if(context == null) {
			return memorys;
		}

		final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

		final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		am.getMemoryInfo(mi);
		memorys[0] = mi.totalMem / BYTES_PER_MEGA;
		memorys[1] = mi.availMem / BYTES_PER_MEGA;

		return memorys;
	}
}
