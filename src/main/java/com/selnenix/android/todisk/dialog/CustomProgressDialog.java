/*
 * A dialog whose whole content is a bare ProgressBar: the title is removed before setContentView,
 * as Android requires, and the window background is made transparent.
 */
package com.selnenix.android.todisk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 타이틀 없이 가운데 로딩 아이콘만 보이는 프로그레스 다이얼로그
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(new ProgressBar(context));
	}
}
