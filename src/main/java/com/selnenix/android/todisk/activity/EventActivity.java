/*
 * Shows the notice list web page in a WebView under a title bar. The title bar's left button
 * closes the screen. When a user id is stored in Prefs, it is added to the page URL as the id
 * query parameter, so the server can tailor the list.
 */
package com.selnenix.android.todisk.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.base.BaseActivity;
import com.selnenix.android.todisk.common.Prefs;

public class EventActivity extends BaseActivity implements View.OnClickListener {

	private WebView webview;
	private WebSettings setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		bindTitleBar(R.id.event_titlebar);

		localResource();
	}

	/**
	 * Sets up the title bar, enables JavaScript and wide viewport with zoom off, then loads the
	 * notice URL chosen by the stored id.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void localResource() {

		titlebar.setLeftText(getResources().getString(R.string.setting));
		titlebar.setRightVisibility(View.INVISIBLE);
		titlebar.setTitle(getResources().getString(R.string.notice));
		titlebar.setOnClickListener(this);

		webview = (WebView) findViewById(R.id.event_web);
		setting = webview.getSettings();
		setting.setUseWideViewPort(true);
		setting.setSupportZoom(false);
		setting.setBuiltInZoomControls(false);
		setting.setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webview.setWebViewClient(new WebViewClient());
		// A null or empty stored id loads the list without the id parameter.
		if (TextUtils.isEmpty(Prefs.getString("id"))) {
			webview.loadUrl("http://m.service.example/mobile/asp_app/android/notice_list.php");
		} else {
			webview.loadUrl("http://m.service.example/mobile/asp_app/android/notice_list.php?id=" + Prefs.getString("id"));
		}

	}

	/**
	 * Loads every requested URL into the activity's WebView and reports it as handled.
	 */
	class WebBrowserClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			webview.loadUrl(url);
			return true;
		}
	}

	/**
	 * Only the title bar's left button does anything; every other click is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;

		default:
			break;
		}

	}
}
