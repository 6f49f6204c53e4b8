/*
 * Listens for connectivity-change broadcasts, logs whether Wi-Fi is up, and posts a
 * NetworkStateChanged event on the default EventBus so subscribers learn whether the device has
 * any connectivity.
 */
package com.selnenix.android.todisk.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.listener.NetworkStateChanged;

import de.greenrobot.event.EventBus;

/**
 * 네트워크 상태 리스너
 */
public class NetworkReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtils.vv("DEBUG18", "네트워크 리시버 : " + action);
		// Broadcasts with any other action are ignored, and nothing is posted for them.
		if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager mgr =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 와이파이 접속 여부
			NetworkInfo info = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			// A Wi-Fi link that is still connecting counts as up.
			if(info != null && info.isConnectedOrConnecting()) {
				LogUtils.vv("DEBUG18", "와이파이연결");
			}
			
			else {
				// The extra defaults to false when absent, so a broadcast without it counts as
				// connected. The posted event reads the same extra, so it reflects overall
				// connectivity, not the Wi-Fi check above. For example, with Wi-Fi down but mobile
				// data up, this branch logs, yet the event carries true.
				boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				LogUtils.vv("DEBUG18", "와이파이끊겼어11 : " + noConnectivity);
			}
			// 연결 상태를 DownLoadService 에 알린다
			EventBus.getDefault().post(new NetworkStateChanged(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)));
		}
	}

}
