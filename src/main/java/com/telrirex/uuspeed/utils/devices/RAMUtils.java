/*
 * Reports storage sizes through StatFs: the data partition's total and free bytes, optionally
 * scaled by a unit, and external storage's when it is mounted.
 */
package com.telrirex.uuspeed.utils.devices;

import android.os.Environment;
import android.os.StatFs;

import com.orhanobut.logger.Logger;

import java.io.File;

public class RAMUtils {

	private RAMUtils() {

	}

	/**
	 * Returns the data partition's {total, available} divided by unit and truncated: with unit
	 * 1048576, 64000000000 bytes gives 61035. A zero unit throws ArithmeticException.
	 */
	public static long[] getTotalRamMemroy(long unit) {
		long[] ls = new long[2];

		long[] numbers = getRomMemroy();
		Logger.d(" rom:" + numbers[0]/unit + "-" + numbers[1]/unit);

		ls[0] += (numbers[0]/unit);
		ls[1] += (numbers[1]/unit);

		return ls;
	}

	public static long[] getRomMemroy() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());

		long totalInternalMemorySize = getTotalInternalMemorySize();

		long[] romInfo = new long[2];

		// Available blocks count only those usable by ordinary apps, so the result can be below
		// the raw free space.
		long blockSize = stat.getBlockSizeLong();
		long availableBlocks = stat.getAvailableBlocksLong();

		romInfo[0] = totalInternalMemorySize;
		romInfo[1] = blockSize * availableBlocks;

		return romInfo;
	}

	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize;
		long totalBlocks;

		totalBlocks = stat.getBlockCountLong();
		blockSize = stat.getBlockSizeLong();

		return totalBlocks * blockSize;
	}

	/**
	 * Returns {total, available} bytes of external storage, or {0, 0} when it is not mounted.
	 */
	public static long[] getSDCardMemory() {
		long[] sdCardInfo = new long[2];
		String state = Environment.getExternalStorageState();
 		if (Environment.MEDIA_MOUNTED.equals(state)) {
			Logger.d(" sd exits");
 			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());

			long blockSize;
			long bockCount;
			long availCount;
			blockSize = sf.getBlockSizeLong();
			bockCount = sf.getBlockCountLong();
			availCount = sf.getAvailableBlocksLong();

			sdCardInfo[0] = bockCount * blockSize;
			sdCardInfo[1] = availCount * blockSize;
 		}
		return sdCardInfo;
	}

}
