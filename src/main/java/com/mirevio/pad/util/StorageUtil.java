/*
 * Queries storage state and capacity through Environment and StatFs, and formats byte counts for
 * display. Each size is the block size times a block count, taken from the filesystem that holds
 * either the data directory or external storage.
 */
package com.mirevio.pad.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件操作工具类
 */
public class StorageUtil {
	static final int TEMP_PLACEHOLDER = -1;

	/**
	 * 判断外部存储空间是否可用
	 */
	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount gives false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取可用的内部存储空间大小
	 */
	public static long getInternalAvailableSize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Assigning the block size to a long makes the product a long, so 4096 bytes × 1,000,000
		// blocks gives 4,096,000,000 without int overflow.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return blockSize * availableBlocks;
	}

	/**
	 * 获取内部存储空间大小
	 */
	public static long getInternalTotalSize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return blockSize * totalBlocks;
	}

	/**
	 * 获取可用的外部存储空间大小
	 */
	public static long getExternalAvailableSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return blockSize * availableBlocks;
	}

	/**
	 * 获取外部存储空间大小
	 */
	public static long getExternalTotalSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return blockSize * totalBlocks;
	}

	/**
	 * 获取指定目录所在存储的可用空间大小; 0 for a missing directory
	 */
	public static long getFreeSpace(String dir) {
		return dir == null ? 0 : new File(dir).getUsableSpace();
	}

	/**
	 * 格式化文件长度字符串
	 */
	public static String formatSize(long size) {
		// Picks the unit B, K, M or G by comparing against 1024, 1048576 and 1073741824, divides
		// by that unit's size and keeps two decimals: 1536 gives "1.50K", 500 gives "500.00B" and
		// 0 gives "0B". The decimal separator follows the default locale.
		String fileSizeString = "";
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			if (size == 0) {
				fileSizeString = size + "B";
			} else {
				fileSizeString = df.format((double) size) + "B";
			}
		} else if (size < 1048576) {

			fileSizeString = df.format(((double) size / 1024)) + "K";
		}

		else if (size < 1073741824) {
			fileSizeString = df.format(((double) size / 1048576)) + "M";
		} else {
			fileSizeString = df.format(((double) size / 1073741824)) + "G";

		}
		// The pattern "#.00" prints no integer digit for values below 1, so a leading "0" is added
		// to such results.
		if (fileSizeString.charAt(0) == '.') {
			fileSizeString = "0" + fileSizeString;
		}
		return fileSizeString;
	}

}
