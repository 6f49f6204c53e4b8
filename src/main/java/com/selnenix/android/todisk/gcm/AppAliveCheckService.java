/*
 * Opens the app from a push notification, using the message in the intent's data URI and a
 * link_url extra. onHandleIntent cancels the notification through Common and then picks a target.
 * When Common.isAppLive is already true and getRecentTaskInfo finds a recent task from this
 * package, it goes to MainTabActivity; otherwise it starts IntroActivity as a launcher-style
 * entry. Either way, the intent is fired through a PendingIntent. Because of the && short-circuit,
 * getRecentTaskInfo runs only when the flag is already true, and it rewrites that shared flag each
 * time it runs.
 */
package com.selnenix.android.todisk.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import com.selnenix.android.todisk.activity.IntroActivity;
import com.selnenix.android.todisk.activity.MainTabActivity;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.LogUtils;

import java.util.List;

public class AppAliveCheckService extends IntentService {

	public static final String TAG = "noti";
	public PendingIntent pendingIntent;
	public PendingIntent gcmpendingIntent;
	public String push_msg;
	public String link_url;

	public AppAliveCheckService() {
		super(TAG);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.vv("dw_debug", " [ ON_CREATE SERVICES ]");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
			
		// The push text is the whole data URI as a string, so an intent with no data throws a
		// NullPointerException here.
		push_msg = intent.getData().toString();
		link_url = intent.getStringExtra("link_url");
		
		
		Common.cancelNoti();
		
		Intent mintent = null;
		if (Common.isAppLive && getRecentTaskInfo()) {
			LogUtils.vv("DEBUG19", "MainTabActivity go");
			
			mintent = new Intent(this,MainTabActivity.class);
			mintent.putExtra("push_msg", push_msg);
			mintent.putExtra("link_url", link_url);
			
			// With SINGLE_TOP and CLEAR_TOP, an existing MainTabActivity in the task has the
			// activities above it cleared and gets this intent through onNewIntent, instead of a
			// second copy being stacked.
			mintent.addFlags(
					 Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
					 	); 
		
		} else {
			
			mintent = new Intent(this,IntroActivity.class);
			mintent.putExtra("push_msg", push_msg);
			mintent.putExtra("link_url", link_url);
			// ACTION_MAIN with CATEGORY_LAUNCHER makes this intent look like a launcher start of
			// IntroActivity.
			mintent.setAction(Intent.ACTION_MAIN);
			mintent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			mintent.addFlags(
					 Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_CLEAR_TOP
					); 
		
		}
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces
		// its extras, so each push sends its own push_msg and link_url.
		pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,mintent,PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			pendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns true at the first of up to 100 recent tasks whose base component package equals
	 * getPackageName(), and sets Common.isAppLive to the same answer. A null list counts as not
	 * found.
	 */
	public boolean getRecentTaskInfo() { 
		// Checks the recent tasks for one whose base intent belongs to this package
		int max = 100;
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK; 
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> recentTaskInfos = am.getRecentTasks(max, flags);
		
		if (recentTaskInfos != null) { 
			for (ActivityManager.RecentTaskInfo info : recentTaskInfos) { 
				Intent intent = info.baseIntent;
				ComponentName cName = intent.getComponent(); 
				
				LogUtils.vv("DEBUG19", "getRecentTaskInfo cname : " + cName.getPackageName() + ",getPackageName :" + getPackageName());
				if (cName.getPackageName().equals(getPackageName())) {
					Common.isAppLive=true;
					return true;
				}
			} 
		}
		Common.isAppLive=false;
				
		return false; 

	}

	/**
	 * Looks only at the single top running task and logs its top activity's class when it belongs
	 * to this package. It returns nothing and changes no state, and an empty task list makes
	 * get(0) throw.
	 */
	public void getRunningTask() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> ar = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo ar_info;
		ar_info = ar.get(0);
		
		// top activity of the foreground task
		ComponentName activityComponent = ar_info.topActivity;

		if ( activityComponent.getPackageName().equalsIgnoreCase( getPackageName() ) ) {
			LogUtils.vv("DEBUG19", "activityComponent.getClassName() :"+activityComponent.getClassName());
		}
	}
    
}
