/*
 * Hosts one WebView for the mobile site and logs in by POST with the stored id and pw when both
 * exist. Page scripts call into the app through AndroidBridge, exposed to JavaScript as "android".
 * Page state survives fragment recreation through the static webViewBundle: onPause saves into it
 * and onCreateView restores from it. A CHANGE_LOGIN preference of "1" instead forces a fresh
 * session with cookies cleared and a new login post. Bridge calls are posted to handler before
 * they touch the activity, and page alerts and confirms appear as native dialogs.
 */
package com.selnenix.android.todisk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.activity.IntroActivity;
import com.selnenix.android.todisk.base.BaseFragment;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;

import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

public class MobileFragment extends BaseFragment {

	/**
	 * The handler is bound to the looper of the thread that constructs the fragment.
	 * JavascriptInterface methods run on a WebView background thread, so each bridge method posts
	 * its work here.
	 */
	private final Handler handler = new Handler();

	/**
	 * Returns true when the back press was used to step back in the page history. Returns false
	 * when there is no history, so the caller should handle the press itself.
	 */
	public boolean Back() {		
		boolean retVal = false;

		if (sWebView.canGoBack() == true){
			sWebView.goBack();
			retVal = true;
		}
		
		return retVal;
	}

	private ViewGroup sOldRootView = null;
	private WebView sWebView = null;

	public WebView getWebView(){
		return sWebView;
	}

	/**
	 * The field is static so the saved page state outlives this fragment instance and reaches the
	 * next one created in the same process.
	 */
	private static Bundle webViewBundle = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Log.d("debug", "onResume");
		getTitleBar().setTitleVisibility(View.GONE);

	};
	

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
    	android.view.View rootView = inflater.inflate(R.layout.fragment_web, container, false);
		View webView = rootView.findViewById(R.id.webview);

		// On the restore path the WebView gets the same settings as a fresh start, but its page
		// and history come from the saved bundle instead of a new request. Cookies and cache are
		// left as they are.
		if(webViewBundle != null && !Prefs.getString("CHANGE_LOGIN").equals("1")){
				sWebView = (WebView) webView;
				sWebView.getSettings().setJavaScriptEnabled(true);
				sWebView.getSettings().setDomStorageEnabled(true);
				sWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				sWebView.getSettings().setSupportMultipleWindows(true);
				sWebView.addJavascriptInterface(new AndroidBridge(), "android");
				String ua = sWebView.getSettings().getUserAgentString();
				// The marker is appended straight onto the default user agent, with no separator,
				// and is sent with every request this WebView makes.
				sWebView.getSettings().setUserAgentString( ua + "TODISK_ANDROID_APP");
				sWebView.restoreState(webViewBundle);
		}else{
			// CHANGE_LOGIN is reset so that only the next view creation after a login change takes
			// this fresh path; later ones restore again.
			Prefs.putString("CHANGE_LOGIN", "0");
			
			sWebView = (WebView) webView;
			sWebView.getSettings().setJavaScriptEnabled(true);
			sWebView.getSettings().setDomStorageEnabled(true);
			sWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			sWebView.getSettings().setSupportMultipleWindows(true);
			sWebView.addJavascriptInterface(new AndroidBridge(), "android");
			
			String ua = sWebView.getSettings().getUserAgentString();
			sWebView.getSettings().setUserAgentString( ua + "TODISK_ANDROID_APP");		
			
			String strPost = "";

			// History, form data, cache and all cookies are cleared before loading, so nothing
			// from an earlier session remains when the new login is posted.
			sWebView.clearHistory();
			sWebView.clearFormData();
			sWebView.clearCache(true);
			
			WebSettings webSettings = sWebView.getSettings();
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			@SuppressWarnings("static-access")
			CookieSyncManager cookieSyncmanager= CookieSyncManager.createInstance(sWebView.getContext());
			CookieManager cookieManager= CookieManager.getInstance();
			// Cookies stay accepted so the login response can set a new session cookie.
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			cookieSyncmanager.sync();
			

			// The login is posted only when both id and pw are stored; otherwise the site root is
			// posted with an empty body.
			if(!TextUtils.isEmpty(Prefs.getString("id")) && !TextUtils.isEmpty(Prefs.getString("pw"))){
				strPost = "app_id="+URLEncoder.encode(Prefs.getString("id"))+"&app_pw="+URLEncoder.encode(Prefs.getString("pw"));
				sWebView.postUrl("http://m.filestore.example/mobile/login_app.php",EncodingUtils.getBytes(strPost, "BASE64"));
				
			}else{
				strPost = "";
				sWebView.postUrl("http://m.filestore.example", EncodingUtils.getBytes(strPost, "BASE64"));
			}
			
		}

		// These clients are set after both paths, so a restored WebView and a fresh one handle
		// links and script dialogs the same way.
		sWebView.setWebViewClient(new WebViewClientClass());
		sWebView.setWebChromeClient(new WebChromeClient(){
		// WebView 와 멀티윈도우 사용시 필요
	        @Override
	        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
	            WebView result = new WebView(view.getContext());
	            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	        }

	        @Override
	        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
	            new AlertDialog.Builder(view.getContext())
	                .setTitle("알림")
	                .setMessage(message)
	                .setPositiveButton(android.R.string.ok,
	                    new AlertDialog.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            result.confirm();
	                        }
	                    })
	                .setCancelable(false)
	                .create()
	                .show();
	            return true;
	        };

	        @Override
	        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
	            new AlertDialog.Builder(view.getContext())
	                .setTitle("알림")
	                .setMessage(message)
	                .setPositiveButton("네",
	                    new AlertDialog.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            result.confirm();
	                        }
	                    })
	                .setNegativeButton("아니오",
	                    new AlertDialog.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            result.cancel();
	                        }
	                    })
	                .setCancelable(false)
	                .create()
	                .show();
	            return true;
	        };
	    });
		sOldRootView = (ViewGroup)rootView;
		
		return rootView;
    }
	
	@Override
	public void onPause() {
		super.onPause();
		// A new Bundle on each pause replaces the earlier saved state instead of merging into it.
		webViewBundle = new Bundle();
		sWebView.saveState(webViewBundle);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// State is also written to outState, separately from the static bundle used by
		// onCreateView.
		sWebView.saveState(outState);
	}

	private static String jsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	private class AndroidBridge { 
		@JavascriptInterface
		public void setFullScreen(final boolean bSet) { // must be final
			handler.post(new Runnable() { 
				public void run() {
					Log.d("dw_debug", "setFullScreen Mode = " + bSet);
					if(bSet) {
					}
				}
			});
		}
		@JavascriptInterface
		public void OpenBrowser(final String url){
			handler.post(new Runnable() { 
				public void run() {
					// The activity may be gone by the time the posted runnable runs, so the bridge
					// methods check getActivity() first.
					if(getActivity() == null) return;
					// javascript: URL that posts the stored login and the target URL to the login page
					String finalUrl = "javascript:var to = 'http://m.filestore.example/mobile/login_app.php';var p = {app_id:'"+jsString(Prefs.getString("id"))+"',app_pw:'"+jsString(Prefs.getString("pw"))+"',app_url:'"+jsString(url)+"'};var myForm = document.createElement('form');myForm.method='post' ;myForm.action = to;for (var k in p) {var myInput = document.createElement('input') ;myInput.setAttribute('type', 'text');myInput.setAttribute('name', k) ;myInput.setAttribute('value', p[k]);myForm.appendChild(myInput) ;}document.body.appendChild(myForm) ;myForm.submit() ;document.body.removeChild(myForm) ;";
					Log.d("dw_debug", " #### " +  url);
					// The javascript: URI goes to an external ACTION_VIEW handler in a new task
					// and does not run in this WebView. The values pass through jsString because
					// they sit inside the single-quoted literals of the script.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			});
		}

		@JavascriptInterface
		public void CreatePopupWindow(final String url){
			Log.d("dw_debug", url);
			handler.post(new Runnable() { 
				public void run() {
					if(getActivity() == null) return;
					// Opens the page-supplied URL in whatever app handles ACTION_VIEW for it,
					// outside this WebView.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(i);
				}
			});
		}
		
		@JavascriptInterface
		public void OpenViewer(final String url,final String id, final String pw){
			LogUtils.vv("dw_debug", "OPEN_VIEWER CALL("+url+")");
			handler.post(new Runnable() { 
				public void run() {
					if(getActivity() == null) return;
					// Unlike OpenBrowser, id and pw come from the page's arguments, not from
					// Prefs. They are URL-encoded into a GET query together with the target url.
					String finalUrl = "http://m.filestore.example/mobile/login_app.php?app_id="+URLEncoder.encode(id)+"&app_pw="+URLEncoder.encode(pw)+"&app_url="+URLEncoder.encode(url);

					Log.d("dw_debug", " #### " +  url + "OPEN_VIEWER");
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(i);
				}
			});
		}		

		
		@JavascriptInterface
		public void OpenVideo(final String arg){
			handler.post(new Runnable() { 
				public void run() {
					if(getActivity() == null) return;
					Intent i = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(arg);
					i.setDataAndType(uri,"video/*");
					startActivity(i);
				}
			});
		}
		
		@JavascriptInterface
		public void DownVideo(final String boardidx, final String userid, final String userpw){
			
			handler.post(new Runnable() { 
				public void run() {
					Log.d("debug", boardidx+ "/ " + userid);
					
					// Without an activity only a log line is written. Otherwise IntroActivity gets
					// the board index and credentials as extras, and SINGLE_TOP means an
					// IntroActivity already on top receives them through onNewIntent.
					if(getActivity() == null){
						Log.d("dw_debug", "getActivity() is null ");
					}
					else{
					    Intent introIntent = new Intent(getActivity(), IntroActivity.class);
					    introIntent.putExtra("boardidx", boardidx);
					    introIntent.putExtra("userid", userid);
					    introIntent.putExtra("userpw", userpw);
					    introIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					    startActivity(introIntent);
													
					}		
					
				}
			});
			
		}
		
	}

	/**
	 * 페이지 안의 링크를 이 WebView 에서 연다
	 */
	private class WebViewClientClass extends WebViewClient {
		/**
		 * Every navigation the page starts is loaded again in this same WebView. Returning true
		 * cancels the WebView's own handling, so only the explicit loadUrl runs.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
