/*
 * Shows a non-cancelable progress dialog held in one static field, so dismissProgressDialog closes
 * only the most recently shown one.
 */
package com.selnenix.android.todisk.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class SimpleDialogs {
	static ProgressDialog dialog;
	public static void showProgressDialog(Context context, String msg){
		dialog=new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage(msg);
		dialog.show();
	}

	public static void dismissProgressDialog(){
		dialog.dismiss();
	}
	
}
