/*
 * Shared base for the app's screens: each instance puts itself, by class name, into a static map
 * of stacks in onCreate and takes itself out in onDestroy, which lets findActivity look up a live
 * screen and killAllActivities finish them all before killing the process. It also owns
 * per-activity dialogs, helpers that swap fragments into R.id.main_frame, and bindings to the
 * title bar and tab fragment. closeApplication implements a two-press exit: the first press opens
 * a 1.5 second window through mExitHandler, and a second press inside it calls
 * Common.excuteTasKCancel, saves the download order with downSeqSort and ends the app, asking
 * first while a download task exists. The download service and manager are reached through static
 * fields of ToDiskBaseApplication.
 */
package com.selnenix.android.todisk.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.db.DbControl;
import com.selnenix.android.todisk.dialog.CustomProgressDialog;
import com.selnenix.android.todisk.fragment.MainTabFragment;
import com.selnenix.android.todisk.service.DownLoadService;
import com.selnenix.android.todisk.service.DownServiceManager;
import com.selnenix.android.todisk.titlebar.ToDiskTitlebar;
import com.selnenix.android.todisk.todisk.DownLoadTask;

import java.io.File;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Base for all screens. It keeps a static registry of live instances, per-activity progress and
 * alert dialogs, and the double-back exit flow.
 */
public class BaseActivity extends FragmentActivity {
	public ProgressDialog dialog;
	/**
	 * True between the first back press and the delayed reset in the exit callback; a second
	 * closeApplication call while true goes on to exit.
	 */
	private boolean isExit;
	private Handler mExitHandler;
	public ToDiskBaseApplication application;
	public MainTabFragment mainTab;
	/**
	 * Static, so it spans every registered instance in the process; keys are class names and each
	 * stack holds the live instances of that class in creation order.
	 */
	public static Hashtable<String, Stack<BaseActivity>> activityMap;
	private CustomProgressDialog mProgressDialog;
	private DbControl mDbControl;
	public ToDiskTitlebar titlebar;
	public String push_link_url;
	
	public BaseActivity()
	{
		// Created in the constructor, which runs before this instance's onCreate, so the map
		// exists whenever registerActivity runs.
		if (activityMap == null) {
			LogUtils.vv("dw_debug", "[BaseActivity] - activityMap is null");
			activityMap = new Hashtable<String, Stack<BaseActivity>>();
		}
		LogUtils.vv("dw_debug", "[BaseActivity] - Call Common.setActivity");
		Common.setActivity(this);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.vv("dw_debug", "[BaseActivity] - onCreate " + getClass().getName());
		registerActivity(getClass().getName());
		// The exit callback clears isExit when the delayed message sent by closeApplication
		// arrives.
		mExitHandler = new Handler(exit);
		
		// Kept for downSeqSort, which skips the database while this is still null.
		mDbControl = new DbControl(this);
		
		/*
		 * 기본 앱 설정
		 */
		this.application = (ToDiskBaseApplication) getApplication();
		Common.isAppLive = true;
		
		
		
	}

	@Override
	protected void onDestroy() {
		unregisterActivity(getClass().getName());
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.vv("DEBUG12", "base액티비티 onStop");
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void registerActivity(final String name) {
		
		Stack<BaseActivity> actList = activityMap.get(name);
		if ( actList == null) actList = new Stack<BaseActivity>();
		actList.push(this);
		
		activityMap.put(name, actList);
	}

	private void unregisterActivity(final String name) {
		
		Stack<BaseActivity> actList = activityMap.get(name);
		if (actList == null) return;
		
		// Returns right after the removal, so the for-each loop never advances its iterator over
		// the changed stack.
		for (BaseActivity activity : actList) {
			if (this.equals(activity)) {
				actList.remove(activity);
				if (actList.size() == 0) {
					// remove the mapping
					activityMap.remove(getClass().getName());
				}
				
				return;
			}
		}
	}
	
	public Stack<BaseActivity> findActivities(String activityName) {
		return activityMap.get(activityName);
	}

	/**
	 * A Stack iterates from the bottom, so with several live instances of the class this returns
	 * the earliest registered one; null when none is registered.
	 */
	public static BaseActivity findActivity(Class<?> actClazz) {

		Stack<BaseActivity> actStack = activityMap.get(actClazz.getName());
		if (actStack == null) return null;
		
		for (BaseActivity activity : actStack) {
			if (activity.getClass().equals(actClazz)) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * All the activities registered in the global map will be closed,
	 * then the process is killed.
	 */
	public void killAllActivities() {
		for(String key : activityMap.keySet()){
			Stack<BaseActivity> stack = activityMap.get(key); 
			
			if(stack != null){
				for(BaseActivity activity : stack){
					activity.finish();
				}
			}
		}
		// The service binding is released before the process is killed, since the finish calls
		// above only request closing.
		application.downManager.unBindService();
		Common.isAppLive = false;
		
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Show message progress dialog.
	 */
	public void showMessageProgressDialog(String message) {
		
		// 액티비티마다 하나만 둔다. 닫기 전에 다시 부르면 앞의 것을 닫고 새로 띄운다.
		if (dialog != null) dialog.dismiss();
		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setMessage(message);
		dialog.show();
	}
	
	public void dismissMessageProgressDialog() {
		
		if (dialog != null) dialog.dismiss();
	}
	
	public CustomProgressDialog getProgressDialog(){

		// Built once per activity and reused, so show and dismiss act on the same non-cancelable
		// dialog.
		if (mProgressDialog == null) {
			mProgressDialog = new CustomProgressDialog(this);
			mProgressDialog.setCancelable(false);
		}
	
		return mProgressDialog;
	}

    public void showProgresssDialog() {
        try {
			// Exceptions from showing or dismissing are printed and otherwise ignored, so callers
			// get no sign of failure.
			getProgressDialog().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void dismissProgressDialog() {
    	try {
			getProgressDialog().dismiss();		
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }

	public void showAlert(int messageResId) {
		showAlert(getString(messageResId));
	}

	public void showAlert(String message) {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setMessage(message);
			alertDialog.setPositiveButton(android.R.string.ok, null);
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/*
	 * 프레그먼트 backStack 두기 Fragment 전환
	 */
	protected void replace(Fragment fragment, boolean forward) {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_frame, fragment);
		// With forward, back returns to the replaced fragment; without it, back cannot return to
		// it.
		if (forward) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}
		
	/*
	 * 프레그먼트 backStack 두기 Fragment 전환
	 */
	protected void replace(Fragment fragment, String fragmentName,boolean forward) {
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction ft = fManager
				.beginTransaction();
		ft.replace(R.id.main_frame, fragment, fragmentName);
		if(forward == true)
			ft.addToBackStack(null);
		// Allows the commit after state has been saved without an IllegalStateException, but the
		// change can be lost if the activity is restored.
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * 탭바 위젯 인스턴스 얻기
	 * 
	 * @param tabNumber
	 *            탭 프래그먼트 ID
	 */
	public void bindTab(int tabNumber) {
		FragmentManager fm = getSupportFragmentManager();
		// tabNumber is a fragment id; mainTab is null when no fragment with that id is attached.
		mainTab = (MainTabFragment) fm.findFragmentById(tabNumber);

	}
	/**
	 * 타이틀바 위젯 인스턴스 얻기
	 */
	public void bindTitleBar(int titlebarView) {
		 // BaseFragment.onResume reads this through getTitleBar, so it has to be bound before
		 // fragments resume or they get null.
		 titlebar = (ToDiskTitlebar) findViewById(titlebarView);
	}
	
	public ToDiskTitlebar getTitleBar()
	{
		return titlebar;
	}
	/*
	 * 백스택 초기화
	 */
	protected void clearStack() {
		FragmentManager fm = getSupportFragmentManager();		
		// Pop off everything up to and including the current tab
		final int count = fm.getBackStackEntryCount();
		// popBackStack with a null name and POP_BACK_STACK_INCLUSIVE asks to remove every entry;
		// the pops are queued and run later, not during this loop.
		for (int i = 0; i < count; i++) {
			fm.popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}	
	}
	
	
	public void closeApplication(Context context){
		
		if(!isExit){
			
			Message msg = mExitHandler.obtainMessage(0);
			// Drops any earlier pending reset so only the newest 1.5 second window counts; when
			// the new message is handled, isExit turns false again.
			mExitHandler.removeMessages(0);
			mExitHandler.sendMessageDelayed(msg, 1500);
			Toast.makeText(context, getResources().getString(R.string.activity_main_onbackpress), Toast.LENGTH_SHORT).show();
			isExit = true;
		}else{
			
			DownLoadTask task = Common.getDownLodingTask();
			// A non-null task means a download is running, so the user is asked first; choosing no
			// only moves the task to the back and leaves isExit as it is.
			if(task != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("프로그램 종료");
				builder.setMessage("다운로드 중인 컨텐츠가 있습니다. \n프로그램을 종료하시겠습니까?");
				builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Common.excuteTasKCancel();
						downSeqSort();
						killAllActivities();
					}
				});
				builder.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						moveTaskToBack(true);
					}
				});
				builder.show();
			} else {
				Common.excuteTasKCancel();
				downSeqSort();
				killAllActivities();
			}
		}
	
	}
	
	/**
	 * 프로그램 종료시 다운로드 칸반 번호 정렬
	 */
	public void downSeqSort() {
		// Writes each item's 1-based position as its stored sequence, e.g. three items get 1, 2
		// and 3 in the order of Common.downitemList; nothing is written for an empty list or
		// before onCreate has built mDbControl.
		final int cnt = Common.downitemList.size();
		if(cnt > 0 && mDbControl != null) {
			mDbControl.open();
			for (int i = 0; i < cnt; i++) {
				mDbControl.updateDownLoadSeq(Common.downitemList.get(i), i+1);
			}
			mDbControl.close();
		}
	}
	
	private Handler.Callback exit = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Returning false lets Handler.handleMessage run as well; only the flag reset matters
			// here.
			isExit = false;
			return false;
		}

	};
	
	/**
	 * The message is parsed as HTML; the dialog is only built, and the caller has to show it.
	 */
	public AlertDialog getAlertDialog(String message,String title,String link_URL,boolean cancel,DialogInterface.OnClickListener ok){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
    	builder.setMessage(Html.fromHtml(message));
   		builder.setTitle(title);
        // 필드에는 마지막 링크만 남으므로, 확인 버튼은 이 대화상자의 link_URL 을 연다.
        push_link_url = link_URL;
   	    builder.setNeutralButton("확인", new DialogInterface.OnClickListener() {
   		    public void onClick(DialogInterface arg0, int arg1) {
   		    	// A null or empty link skips the viewer, and ok still runs afterwards.
   		    	if(!TextUtils.isEmpty(link_URL)){
   		    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_URL));
   		    		startActivity(intent);
	   		    }
   		    	LogUtils.vv("dw_debug", "확인 클릭!!");
   		    	if(ok != null)
   		    		ok.onClick(arg0, arg1);
   		    	
   	    	}
   	     });
   	    if(cancel)
   	    	 builder.setNegativeButton("취소", null);
   	    return builder.create();

    }
	
	public DownLoadService getDownLoadService(){
		// While the application's service is null, the manager is created if needed and asked
		// again; the result goes into the application's static field so later calls return it
		// directly once it is set.
		if(application.getmDownLoadService() == null){
			if(application.downManager == null)
    		application.downManager = DownServiceManager.newInstance(getApplicationContext());
    		application.mDownLoadService = application.downManager.getService();
    		return application.mDownLoadService;
    	}else{
    		return application.getmDownLoadService();
    	}
	}
	
	public DownServiceManager getDownLoadManager(){
		return application.downManager;
	}
	 /**
     * Delete the files under a especific dir.
     * 
     * @param dir The dir that will be deleted.
     */
    public static void deleteDirectory(File dir)
    {
        // list gives null when dir is not a directory or cannot be read, and then only dir itself
        // is deleted; failed deletes are not reported.
        String[] dirList = dir.list();
        File tempFile;
        if (dirList != null)
        {
	        for (int i = 0; i < dirList.length; i++)
	        {
	            tempFile = new File(dir, dirList[i]);
	            // Subdirectories are emptied first because File.delete fails on a non-empty
	            // directory.
	            if (tempFile.isDirectory()) 
	            	deleteDirectory(tempFile);
	            else
	            	tempFile.delete();
	        }
        }
        dir.delete();
    }
}
