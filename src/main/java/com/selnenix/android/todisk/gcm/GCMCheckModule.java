/*
 * Registers the device with GCM only when Prefs holds no registration id. The blocking register
 * call runs on an AsyncTask thread. A non-empty id is saved first and then sent to the server
 * through RegisterRequest together with the device's unique id, and the reply is only logged. A
 * failed registration saves nothing, so the next GCMCheck call tries again.
 */
package com.selnenix.android.todisk.gcm;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.network.AbstractRequest;
import com.selnenix.android.todisk.network.IResource;
import com.selnenix.android.todisk.request.RegisterRequest;

import java.io.IOException;

/**
 * GCM 등록 확인. 등록 아이디가 없을 때만 등록하고, 받은 아이디를 저장한 뒤 서버에 보낸다.
 */
public class GCMCheckModule {

	/** 푸시 등록 아이디 저장 키 */
	public static final String PROPERTY_REG_ID = "registration_id";

	private final Activity mActivity;

	public GCMCheckModule(Activity activity) {
		mActivity = activity;
	}

	public void GCMCheck() {
		// An absent key reads as empty through Prefs.getString, so a device that has never
		// registered goes to registration.
		if (TextUtils.isEmpty(Prefs.getString(PROPERTY_REG_ID))) {
			registerInBackground();
		} else {
			LogUtils.vv("dw_debug", "GCM 등록되어 있음");
		}
	}

	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Runs off the main thread; an IOException is logged and turned into null.
					return GoogleCloudMessaging.getInstance(mActivity).register(Common.SENDER_ID);
				} catch (IOException e) {
					LogUtils.vv("dw_debug", "GCM 등록 실패 : " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(String regId) {
				// Runs on the main thread; a null or empty id skips both the save and the server
				// call.
				if (!TextUtils.isEmpty(regId)) {
					Prefs.put(PROPERTY_REG_ID, regId);
					sendRegistrationIdToServer(regId);
				}
			}
		}.execute();
	}

	/**
	 * 등록 아이디를 서버에 보낸다 (push_info_send.php)
	 */
	private void sendRegistrationIdToServer(String regId) {
		RegisterRequest request = new RegisterRequest(mActivity, Common.getDeviceUniqueId(mActivity), regId);
		request.request(new AbstractRequest.Callback() {
			@Override
			public int onResult(IResource resource) {
				LogUtils.vv("dw_debug", "GCM 등록 아이디 전송 : " + resource.isSuccessed());
				return 0;
			}
		});
	}
}
