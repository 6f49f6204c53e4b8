/*
 * Callback that passes the View of the pressed title bar button.
 */
package com.selnenix.android.todisk.listener;

import android.view.View;

public interface onTitleBarButtonClickListener {
	public void onTitleBarButtonClick(View v);
}
