package com.selnenix.android.todisk.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 저장소 Util
 */
public class Utils {

	/**
	 * 외장 캐시 폴더, 없으면 내부 캐시 폴더
	 */
	public static File getExternalCacheDir(Context context) {
		File cacheDir = context.getExternalCacheDir();
		return cacheDir != null ? cacheDir : context.getCacheDir();
	}

	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}
}
