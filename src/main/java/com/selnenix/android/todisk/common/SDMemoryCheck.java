package com.selnenix.android.todisk.common;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.File;
import java.util.Locale;

/**
 * 외장 메모리 경로 및 용량 체크
 */
public class SDMemoryCheck {

	private static final long KB = 1024L;
	private static final long MB = KB * 1024L;
	private static final long GB = MB * 1024L;

	/**
	 * 외장 메모리 루트 경로
	 */
	public static String GetStoragePath(Context context) {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * path 가 있는 저장소에 size 바이트 이상 남아 있는지 여부
	 */
	public static boolean isAvailableSDMemory(String path, long size) {
		return GetAvailableExternalMemorySize(path) >= size;
	}

	/**
	 * path 가 있는 저장소의 사용 가능한 용량(바이트)
	 */
	public static long GetAvailableExternalMemorySize(String path) {
		return new File(path).getUsableSpace();
	}

	/**
	 * 용량 표시 (1MB 미만은 K, 1GB 미만은 MB, 그 이상은 GB)
	 */
	public static String FormatSize(long size) {
		if (size >= GB) {
			return String.format(Locale.US, "%.2fGB", (double) size / GB);
		} else if (size >= MB) {
			return String.format(Locale.US, "%.2fMB", (double) size / MB);
		}
		return (size / KB) + "K";
	}

	public static String getFormatFileSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}
}
