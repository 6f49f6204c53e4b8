package com.selnenix.android.todisk.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.base.MyVolley;
import com.selnenix.android.todisk.data.DownItem;
import android.os.AsyncTask;
import com.selnenix.android.todisk.todisk.DownLoadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 공통 개체 (전역변수 모음 및 Util)
 */
public class Common {
	/**
	 * GCM Sender Id
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	private static Context mContext;
	
	private static Common singleton;
	
	/** Util */
	public DisplayMetrics displayMetrics;
	
	/** 디바이스 정보 */
	public static int mDeviceWidth;
	public static int mDeviceHeight;
	
	/** Activity
	 * 공통 액티비티
	 */
	private static Activity ACTIVITY = null;
	
	/** 리스트 개수 변수 */
	public static final int LIST_CNT = 20;
	
	/** VERSION 정보 */
	public static String VERSION = null;
	public static int VERSION_CODE = 0;
	
	/** 자동 로그인 여부 */
	public static boolean auto_login;
	
	/** 첫 로딩 여부 */
	public static boolean isFirstLoading = true;
	/** 다운로드 업로드 여부 */
	public static boolean bDownLoadAlert = true;
	
	/** GCM - 데이터 요청 */
	public static int dataIdx = -1;
	
	/** 현재 APP 이 라이브 상태인지 아닌지를 판별한다. */
	public static boolean isAppLive = false;
	/**
	 * Notification Manager 
	 */
	public static NotificationManager nMgr;
	
	/**
	 * 네트워크 연결 상태 체크 TRUE 면 WIFI 접속 상태 FALSE 면 미접속
	 */
	public static boolean isNetworkConnected = true;
	
	/**
	 * 다운로드시 폰테크 사용자 처리
	 * TRUE(체크), FALSE(X 체크)
	 */
	public static boolean telecomDownClick = false;
	
	public static String FOLDER_PATH;			// ToDisk
	public static String TODISK_FOLDER_PATH;	// TODISK
	public static String ROOT_PATH;				// storage/~~/~~
	/** 외장메모리 카운트 */
	public static int storageCnt;


	public static List<DownItem> downitemList;
	public static Map<String, DownLoadTask> downLoadTaskMap;
	
    public static DisplayImageOptions FADEIN_DISPLAY_OPTIONS;
	/**
	 * 공통객체 초기화
	 */
	public static void initalize(Context mContext) {
		// Only the first call builds the singleton and initializes Prefs; later calls, even with
		// another context, change nothing.
		if ( singleton == null ) {
			singleton = new Common( mContext );
			
			Prefs.initPrefs(mContext);
		}
	}
	
	public Common(Context context){
		// mContext is static, so this sets the one context that makeCacheFile and getContext use
		// for the whole process.
		this.mContext = context;
		
		/** VOLLEY INIT */
		MyVolley.init(mContext);
		
		/** Image */
		initDisplayOption();
		initImageLoader(mContext);


		// The synchronized wrappers make single calls atomic. Iterating still needs the
		// collection's own monitor, which excuteTasKCancel, getDownTaskCancel,
		// getDownLodingTask and isDownLoading take on downLoadTaskMap.
		downitemList = Collections.synchronizedList(new ArrayList<DownItem>());
        downLoadTaskMap = Collections.synchronizedMap(new HashMap<String, DownLoadTask>());
		
		/** 버전 */
		try {
			// If the lookup fails, VERSION stays null and VERSION_CODE stays 0.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			VERSION = pInfo.versionName;
			VERSION_CODE = pInfo.versionCode;
			LogUtils.vv("log1", "공통 디바이스버전 : " + VERSION + ", " + VERSION_CODE);

		} catch (PackageManager.NameNotFoundException e) {
		}
		
		/** Notification Manager */
		nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		/** 디바이스 정보 */
		displayMetrics = mContext.getResources().getDisplayMetrics();
		Common.mDeviceWidth = displayMetrics.widthPixels;
		Common.mDeviceHeight = displayMetrics.heightPixels;
		
		ROOT_PATH = SDMemoryCheck.GetStoragePath(mContext);
		LogUtils.vv("dw_debug", "ROOT_PATH = " + ROOT_PATH);
		
		/** ToDisk 폴더 */
		FOLDER_PATH = ROOT_PATH + "/ToDisk";
		LogUtils.vv("dw_debug", "Folder_path = " + FOLDER_PATH);
		
		/** TODISK 폴더 */
		TODISK_FOLDER_PATH = FOLDER_PATH;
		File mFilePath = new File(TODISK_FOLDER_PATH);
		if(!mFilePath.exists()) {
			mFilePath.mkdirs();
		}
	}
	
	/**
	 * Null until initalize has run.
	 */
	public static Context getContext() {
		return singleton == null ? null : singleton.mContext; 
	}
	
	/**
	 * 디바이스 공통 Activity를 저장해 놓음.
	 * @param _activity
	 */
	public static void setActivity(Activity _activity) {
		Common.ACTIVITY = _activity;
	}
	
	/**
	 * 디바이스 공통 Activity 취득
	 * @return Activity
	 */
	public static Activity getActivity() {
		return Common.ACTIVITY;
	}
	
	/**
	 * WIFI 접속여부 체크
	 * @return
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo info = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// A Wi-Fi network that is still connecting also counts as connected. A missing Wi-Fi
		// NetworkInfo gives false.
		if(info != null && info.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * 디바이스 가로 사이즈
	 * @return
	 */
	public static int getDeviceWidth() {
		return mDeviceWidth;
	}
	
	/**
	 * 디바이스 세로 사이즈
	 * @return
	 */
	public static int getDeviceHeight() {
		return mDeviceHeight;
	}
	
	/**
	 * SQLite DB경로를 리턴한다.
	 */
	public static String makeDb() {
		// Only builds a path under the cache directory's TODISK folder; makeCacheFile creates
		// neither the file nor its folder.
		return makeCacheFile("TODISK" + File.separator + "todisk.db").toString();
	}
	
	/**
	 * Cache 파일을 생성한다.
	 * 
	 * @param tempName 파일이름
	 * @return File
	 * @see File
	 */
	public static File makeCacheFile(String tempName) {
		
		String cachePath;
		// The external cache is used when storage is mounted or not removable, otherwise the
		// internal cache. initalize must have set mContext first.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Utils.isExternalStorageRemovable()) {
			cachePath = Utils.getExternalCacheDir(mContext).getPath();
		} else {
			cachePath = mContext.getCacheDir().getPath();
		}
		File cacheFile = new File(cachePath + File.separator + tempName);
		return cacheFile;
	}
	
	/**
	 * 진행중인 다운로드 작업을 취소 시킨다.
	 */
	public static void excuteTasKCancel() {
		// Cancels every task, not only the one in state 1, then empties the map. The map lock is
		// held throughout, so no task is added between the cancels and the clear.
		synchronized (downLoadTaskMap) {
			if(downLoadTaskMap.size() > 0 ) {
				Collection<DownLoadTask> down_list = downLoadTaskMap.values();
				Iterator<DownLoadTask> iter = down_list.iterator();
				while(iter.hasNext()) {
					DownLoadTask task = iter.next();
					task.cancel(true);
				}
				
				downLoadTaskMap.clear();
			}
		}
	}
	
	/**
	 * todisk 폴더에 저장되어있는 파일 삭제하기
	 * @param filename
	 */
	public static void delSdFile(String filename) {
		File mFilePath = new File(Common.TODISK_FOLDER_PATH + "/" + filename);
		if(mFilePath.exists()) {
			mFilePath.delete();
		}
	}
	
	/**
	 * 현재 진행중인 다운로드 작업 취소
	 */
	public static void getDownTaskCancel(){
		// The map lock is held for the whole scan. Removal is by the task's item.realname, so
		// tasks must be keyed by realname, the same key isDownLoading looks up.
		synchronized (downLoadTaskMap) {
			String del_name = "";
			Collection<DownLoadTask> down_list = downLoadTaskMap.values();
			Iterator<DownLoadTask> iter = down_list.iterator();
			while(iter.hasNext()) {
				DownLoadTask task = iter.next();
				if(task.getState() == 1) {	// 상태가 다운중이면
					task.cancel(true);
					del_name = task.item.realname;				// 현재 해당파일 이름을 가져오기.
				}
			}
			
			if(!TextUtils.isEmpty(del_name)) {
				downLoadTaskMap.remove(del_name);				// 맵에서 현재 해당 파일명 가지고 삭제시키기
			}
		}
	}
	
	/**
	 * 현재 진행중인 다운로드 작업을 리턴.
	 */
	public static DownLoadTask getDownLodingTask() {
		// Returns the first task found in state 1, or null when there is none.
		synchronized (downLoadTaskMap) {
			Collection<DownLoadTask> down_list = downLoadTaskMap.values();
			Iterator<DownLoadTask> iter = down_list.iterator();
			while(iter.hasNext()) {
				DownLoadTask task = iter.next();
				if(task.getState() == 1) {
					return task;
				}
			}
			
			return null;
		}
	}
	
	/**
	 * 다운로드 리스트 삭제하기
	 * @param fileIdx
	 */
	public static boolean DeleteDownLoadItem(int fileIdx) {
		
		Log.d("dw_debug", "DeleteDownLoadItem " +  fileIdx);
		
		// Removes only the first item with this file_idx and returns true; returns false when none
		// matches.
		int cnt = downitemList.size();
		
		for(int i = 0; i < cnt; i++) {
			if(downitemList.get(i).file_idx == fileIdx) {
				downitemList.remove(i);
				return true;
			}
		}
		
		return false;
	}
	
	
	public static int getDownLoadTaskPosition(int fileIdx) {
		
		// Index of the first item with this file_idx, or -1 when it is absent.
		int rPosition = -1;
		int cnt  = downitemList.size();
		for(int i = 0; i < cnt; i++) {
			if(downitemList.get(i).file_idx == fileIdx) {
				rPosition = i;
				break;
			}
		}
		
		return rPosition;
	}
	
	/**
	 * 현재 다운로드 진행중인 파일인지 판별
	 */
	public static boolean isDownLoading(DownItem item) {
		synchronized (downLoadTaskMap) {
			DownLoadTask down_task = downLoadTaskMap.get(item.realname);
			if(down_task != null) {
				if(down_task.getState() == 1 && down_task.getStatus() == AsyncTask.Status.RUNNING) {
					return true;
				}
			}

			return false;
		}
	}
	
	/**
	 * 현재 다운로드 파일 다음 파일의 포지션 값을 리턴
	 * @param fileIdx
	 * @return
	 */
	public static int getNextPosition(int fileIdx) {
		// Returns the matched item's own index, wrapping to 0 when it is last. For example, with 3
		// items a match at 1 gives 1 and a match at 2 gives 0. A one-item list or no match gives
		// -1.
		int position = -1;
		int cnt = downitemList.size();
		
		for(int i = 0; i < cnt; i++) {
			if(downitemList.get(i).file_idx == fileIdx) {
				if(cnt > 1 && (cnt - 1) != i) {			// 리스트에 아이템이 1개 이상 있을텐데 맨 뒷 번호가 아닌경우
					position = i;
				} else if(cnt > 1 && (cnt - 1) == i) {		// 리스트에 아이템이 1개 이상 있을텐데 맨 뒷 번호를 누른경우
					position = 0;							// 첫번째가 바로 다운 받아야함.
				} else if(cnt == i) {
					position = 0;
				}
				break;
			}
		}
		
		return position;
	}

	
	/**
	 * Device의 고유 ID 얻어오기
	 */
	public static String getDeviceUniqueId(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// "" + null yields "null", so a missing ID is hashed as that text.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		// The high 64 bits are the Android ID hash. The low 64 bits hold the device ID hash
		// shifted into the upper 32 bits, ORed with the SIM serial hash. The same inputs always
		// give the same UUID.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		return deviceId;
	}
	
	/**
	 * Notification 지우기
	 */
	public static void cancelNoti() {
		// Clears notification id 0 and resets the stored count under NOTI_CNT.
		Common.nMgr.cancel(0);
		Prefs.put(Constants.NOTI_CNT, 0);
	}
	
	// ImageLoader 초기화
	public static void initImageLoader(Context context) {
		// The disk cache lives in the app's internal cache directory.
		File cacheDir = new File(context.getCacheDir().getAbsolutePath());
		// 직접 넘긴 디스크 캐시에는 diskCacheSize, diskCacheFileCount 가 적용되지 않으므로
		// 캐시 자체에 50MB, 100개 제한을 준다
		DiskCache diskCache;
		try {
			diskCache = new LruDiscCache(cacheDir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100);
		} catch (IOException e) {
			diskCache = new UnlimitedDiscCache(cacheDir);
		}
		
		// Three worker threads run just below normal priority and load in FIFO order. The memory
		// cache is a 2 MB LRU, and the disk settings are 50 MB and 100 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.memoryCacheExtraOptions(mDeviceWidth, mDeviceHeight)
		.diskCacheExtraOptions(mDeviceWidth, mDeviceHeight, null)
		.threadPoolSize(3) // 작업 스레드 설정 3
		.threadPriority(Thread.NORM_PRIORITY - 1)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
		.memoryCacheSize(2 * 1024 * 1024)
		.memoryCacheSizePercentage(13)
		.diskCache(diskCache)
		.diskCacheSize(50 * 1024 * 1024)
		.diskCacheFileCount(100)
		.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.imageDownloader(new BaseImageDownloader(context))
		.imageDecoder(new BaseImageDecoder(true))
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.writeDebugLogs()
		.build();
		
		ImageLoader.getInstance().init(config);
	}
    
    public void initDisplayOption(){
		
		// One placeholder shows both while loading and on failure. Images fade in over 150 ms and
		// are cached in memory and on disk.
		FADEIN_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_noimg)
		.showImageOnFail(R.drawable.icon_noimg)
		.resetViewBeforeLoading(false)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new FadeInBitmapDisplayer(150))
		.build();                                          
	}
}
