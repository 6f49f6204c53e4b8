/*
 * Immutable event that carries a single flag saying whether internet connectivity was available
 * when it was created.
 */
package com.selnenix.android.todisk.listener;

/**
 * 네트워크 연결 상태 변경 이벤트 (EventBus)
 */
public class NetworkStateChanged {

	private final boolean mIsInternetConnected;

	public NetworkStateChanged(boolean isInternetConnected) {
		mIsInternetConnected = isInternetConnected;
	}

	public boolean isInternetConnected() {
		return mIsInternetConnected;
	}
}
