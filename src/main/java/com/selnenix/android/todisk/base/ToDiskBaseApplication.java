/*
 * Runs once at process start: it creates the download service manager and takes its service into
 * static fields that BaseActivity reads through the application, records the version name and code
 * with fallbacks of "0" and 0, sets _DEBUG from the debuggable flag, and lastly initializes Common
 * with this application.
 */
package com.selnenix.android.todisk.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.service.DownLoadService;
import com.selnenix.android.todisk.service.DownServiceManager;

public class ToDiskBaseApplication extends Application {
	public static boolean _DEBUG = true;
	public static String APP_VERSION;
	public static int APP_CODE;
	/**
	 * Static, so every reference to the application shares one manager and service;
	 * BaseActivity.getDownLoadService asks again while the service is null.
	 */
	public static  DownLoadService mDownLoadService;
	public  static DownServiceManager downManager;
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.vv("dw_debug", "[ToDiskBaseApplication] - onCreate");
		
		downManager = DownServiceManager.newInstance(getApplicationContext());
		mDownLoadService = downManager.getService();
		

		try {
			APP_VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			APP_VERSION = "0";
			e.printStackTrace();
		}
		
		try {
			APP_CODE = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			APP_CODE = 0;
			e.printStackTrace();
		}
		
	
		// True only for builds marked debuggable, replacing the initial true.
		_DEBUG = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? true : false; 
		
		Common.initalize(this);
		
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	public DownLoadService getmDownLoadService() {
		return mDownLoadService;
	}
	
	public DownServiceManager getDownManager(){
		return downManager;
	}
	
}
