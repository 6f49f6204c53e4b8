/*
 * Shows a message popup that can appear over the lock screen and turn the display on. The HTML
 * message from the "msg" extra is rendered in a text view. Tapping the text opens link_url in a
 * viewer when it is non-empty, or the app's launch activity otherwise, and then closes the popup.
 * The close button reopens the app only when start_flag is "1".
 */
package com.selnenix.android.todisk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.common.LogUtils;

public class PopupActivity extends Activity implements View.OnClickListener {

	TextView strMessage;
	String start_flag;
	String link_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 타이틀바 제거
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON

		// 다른 화면위에 나타나게 하는데
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED

				// 화면 DIM해제
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.activity_popup);

		LogUtils.vv("dw_debug", "popup on create");

		final String msg = getIntent().getStringExtra("msg");
		start_flag = getIntent().getStringExtra("start_flag");
		link_url = getIntent().getStringExtra("link_url");

		LogUtils.vv("dw_debug", "<< " + start_flag + " >>");

		strMessage = (TextView) findViewById(R.id.textView);

		// Html.fromHtml turns the markup into styled text, and LinkMovementMethod makes any links
		// in it clickable.
		strMessage.setText(Html.fromHtml(msg));
		strMessage.setMovementMethod(LinkMovementMethod.getInstance());
		Button buttonClose = (Button) findViewById(R.id.btnClose);
		buttonClose.setOnClickListener(this);

		// 텍스트 클릭 시 캐치
		strMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				LogUtils.vv("dw_debug", "[[ " + start_flag + " ]]");
				if (!link_url.isEmpty()) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
					startActivity(intent);

				} else {
					// getLaunchIntentForPackage returns the same intent the launcher uses to start
					// this package.
					Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
					startActivity(intent);

				}
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnClose:
			// Any other start_flag value only closes the popup.
			if (start_flag.equals("1")) {
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				startActivity(intent);
			}
			finish();
			break;
		}
	}

}
