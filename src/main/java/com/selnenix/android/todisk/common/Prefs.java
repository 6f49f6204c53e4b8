/*
 * Static wrapper over one private SharedPreferences file: each getter supplies a fixed default and
 * each setter commits before returning. mPrefs is set only by initPrefs, so any call made earlier
 * fails on a null field.
 */
package com.selnenix.android.todisk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 앱 설정값 저장소 (SharedPreferences 래퍼)
 * Common.initalize 에서 initPrefs 가 먼저 호출되어야 한다.
 */
public class Prefs {

	private static final String PREFS_NAME = "todisk_prefs";

	private static SharedPreferences mPrefs;

	public static void initPrefs(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 저장된 값이 없으면 "" */
	public static String getString(String key) {
		return mPrefs.getString(key, "");
	}

	/** 저장된 값이 없으면 false */
	public static boolean getBoolean(String key) {
		return mPrefs.getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	/** 저장된 값이 없으면 -1 */
	public static int getInt(String key) {
		return mPrefs.getInt(key, -1);
	}

	public static void put(String key, String value) {
		// commit blocks until the write finishes, so the value is stored before the caller goes
		// on.
		mPrefs.edit().putString(key, value).commit();
	}

	public static void put(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public static void put(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	/**
	 * putString and putBoolean only forward to the matching put overload.
	 */
	public static void putString(String key, String value) {
		put(key, value);
	}

	public static void putBoolean(String key, boolean value) {
		put(key, value);
	}

	public static void remove(String key) {
		mPrefs.edit().remove(key).commit();
	}
}
