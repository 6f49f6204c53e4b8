/*
 * Decides the first screen at launch. A launch carrying a "boardidx" extra, or a VIEW deep link,
 * saves the userid and userpw it carries into Prefs, finishes, and logs in with them. Otherwise
 * introCheck reads the saved credentials. It logs in when online with auto-login on; if not,
 * goMainPage runs after 1.5 seconds. A "0000" login result leads to PassWordActivity when the
 * password lock is on, else to MainTabActivity, forwarding the board index, push message and link
 * URL. Other result codes show the server message and open LoginActivity. A failed request falls
 * back to goMainPage. The fields are filled before the timer or callback reads them.
 */
package com.selnenix.android.todisk.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.base.BaseActivity;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.network.AbstractRequest;
import com.selnenix.android.todisk.network.IResource;
import com.selnenix.android.todisk.request.AutoLoginRequet;

import java.util.Timer;
import java.util.TimerTask;

public class IntroActivity extends BaseActivity {

	private boolean password_use;
	private String id;
	private String pw;
	private String push_msg;
	private String link_url;

	/**
	 * -1 means no board to open; only other values are forwarded to the next screen.
	 */
	private int board_idx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtils.vv("dw_debug", "[IntroActivity] - onCreate ");
		setContentView(R.layout.activity_intro);

		Intent scheme = getIntent();

		push_msg = getIntent().getStringExtra("push_msg");
		link_url = getIntent().getStringExtra("link_url");
		password_use = Prefs.getBoolean("password_use");

		// Extra-driven launch. A numeric string such as "12" becomes 12, while a non-numeric one
		// such as "abc" becomes -1.
		if (scheme.getStringExtra("boardidx") != null) {
			try {
				board_idx = Integer.parseInt(scheme.getStringExtra("boardidx"));
			} catch (NumberFormatException e) {
				board_idx = -1;
			}
			id = scheme.getStringExtra("userid");
			pw = scheme.getStringExtra("userpw");

			Common.auto_login = Prefs.getBoolean("autologin", true);
			Prefs.put("id", id);
			Prefs.put("pw", pw);
			// The activity finishes before the request is sent. The callback still uses
			// IntroActivity.this as the context to start the next screen.
			finish();

			getRequsetAutoLogin(board_idx);

		} else if (Intent.ACTION_VIEW.equals(scheme.getAction())) {
			LogUtils.vv("dw_debug", "Intent.ACTION_VIEW.equals(scheme.getAction()) = true");
			Uri uri = scheme.getData();
			id = uri.getQueryParameter("userid");
			pw = uri.getQueryParameter("userpw");

			// A missing or non-numeric board_idx query parameter becomes -1.
			if (uri.getQueryParameter("board_idx") != null) {
				try {
					board_idx = Integer.valueOf(uri.getQueryParameter("board_idx"));
				} catch (NumberFormatException e) {
					board_idx = -1;
				}
			} else {
				board_idx = -1;
			}

			Common.auto_login = Prefs.getBoolean("autologin", true);
			Prefs.put("id", id);
			Prefs.put("pw", pw);
			finish();

			getRequsetAutoLogin(board_idx);
		} else {
			LogUtils.vv("dw_debug", "Intent.ACTION_VIEW.equals(scheme.getAction()) = false");
			introCheck();
		}

	}

	/**
	 * Runs on the Timer thread after the 1.5 second delay, or directly from the login callback
	 * when the request fails. Only a non-empty push message and link URL are forwarded, and the
	 * intro finishes after the next screen starts.
	 */
	private TimerTask goMainPage = new TimerTask() {

		@Override
		public void run() {
			cancel();
			synchronized (this) {
				LogUtils.vv("dw_debug", "TimerTask - goMainPage");
				// With the password lock on, PassWordActivity opens first with main_start set;
				// otherwise MainTabActivity opens directly.
				if (password_use) {
					Intent intent = new Intent(IntroActivity.this, PassWordActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("main_start", true);
					if (!TextUtils.isEmpty(push_msg)) {
						intent.putExtra("push_msg", push_msg);
					}
					if (!TextUtils.isEmpty(link_url)) {
						intent.putExtra("link_url", link_url);
					}
					startActivity(intent);
				} else {
					LogUtils.vv("dw_debug", "password_not_use");
					Intent intent = new Intent(IntroActivity.this, MainTabActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					if (!TextUtils.isEmpty(push_msg)) {
						intent.putExtra("push_msg", push_msg);
					}
					if (!TextUtils.isEmpty(link_url)) {
						intent.putExtra("link_url", link_url);
					}
					LogUtils.vv("dw_debug", "start MainTabAcivity");

					startActivity(intent);
				}

				finish();
			}

		}
	};

	public void introCheck() {

		LogUtils.vv("dw_debug", "introCheck");

		// Re-reads the settings from Prefs, so stored values override anything set earlier.
		password_use = Prefs.getBoolean("password_use");
		Common.auto_login = Prefs.getBoolean("autologin", true);
		id = Prefs.getString("id");
		pw = Prefs.getString("pw");

		LogUtils.vv("dw_debug", "request.mPw : " + (TextUtils.isEmpty(pw) ? "empty" : "set"));

		// Auto-login needs a connection, the autologin preference (true by default), and both id
		// and pw non-empty. Any other case clears the new-event mark and waits 1500 ms before
		// leaving.
		if (isOnline() && Common.auto_login && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(pw)) {
			getRequsetAutoLogin(-1);

		} else {
			Prefs.put("event_new_mark", false);
			Timer timer = new Timer();
			LogUtils.vv("dw_debug", "Time.schedule 'goMainPage' ");
			// The same TimerTask is scheduled here and only here; a TimerTask can be scheduled
			// just once.
			timer.schedule(goMainPage, 1500);

		}
	}

	/**
	 * When id or pw is empty, no request is sent and no next screen is started.
	 */
	public void getRequsetAutoLogin(final int board_idx) {

		// Only attempt the login when stored credentials are present
		if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pw)) {
			AutoLoginRequet loginRequest = new AutoLoginRequet(id, pw, Common.getDeviceUniqueId(getApplicationContext()));
			loginRequest.request(new AbstractRequest.Callback() {

				@Override
				public int onResult(IResource rs) {
					if (rs.isSuccessed()) {
						AutoLoginRequet request = (AutoLoginRequet) rs;
						// "0000" is treated as success. A positive event_count sets the new-event
						// mark, and zero or less clears it.
						if (request.result.equals("0000")) {

							if (request.event_count > 0) {
								Prefs.putBoolean("event_new_mark", true);
							} else {
								Prefs.putBoolean("event_new_mark", false);
							}

							if (password_use) {
								Intent intent = new Intent(IntroActivity.this, PassWordActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								// The parameter decides whether the index is forwarded, while the
								// field supplies the value. introCheck passes -1, so its launches
								// never forward an index.
								if (board_idx != -1) {
									intent.putExtra("board_idx", IntroActivity.this.board_idx);
								}
								if (!TextUtils.isEmpty(push_msg)) {
									intent.putExtra("push_msg", push_msg);
								}
								if (!TextUtils.isEmpty(link_url)) {
									intent.putExtra("link_url", link_url);
								}
								intent.putExtra("main_start", true);
								startActivity(intent);
							} else {
								Intent intent = new Intent(IntroActivity.this, MainTabActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								if (board_idx != -1) {
									intent.putExtra("board_idx", IntroActivity.this.board_idx);
								}
								if (!TextUtils.isEmpty(push_msg)) {
									intent.putExtra("push_msg", push_msg);
								}
								if (!TextUtils.isEmpty(link_url)) {
									intent.putExtra("link_url", link_url);
								}

								startActivity(intent);
							}

						} else {
							// A non-success code shows the server's message and sends the user to
							// the login screen.
							String error_msg = request.msg;
							Toast.makeText(IntroActivity.this, error_msg, Toast.LENGTH_SHORT).show();
							startActivity(new Intent(IntroActivity.this, LoginActivity.class));
						}
					} else {
						// 서버에 닿지 못하면 오프라인으로 시작할 때처럼 메인(잠금이면 비밀번호) 화면으로 간다
						Toast.makeText(IntroActivity.this, "연결 실패", Toast.LENGTH_SHORT).show();
						goMainPage.run();
					}
					return 0;
				}
			});
		}
	}

	/**
	 * Counts Wi-Fi first, then mobile, and treats CONNECTED or CONNECTING as online. A null
	 * NetworkInfo for a missing network type throws NullPointerException, which is reported as
	 * offline.
	 */
	private boolean isOnline() {

		boolean result = false;

		try {

			ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) { // wifi
				result = true;
			} else {
				NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) { // mobile
					result = true;
				} else {
					result = false;
				}
			}

		} catch (NullPointerException e) {
			result = false;
		}
		return result;

	}

	/**
	 * Only logs; all routing is done in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.vv("dw_debug", "onResume");
	}
}
