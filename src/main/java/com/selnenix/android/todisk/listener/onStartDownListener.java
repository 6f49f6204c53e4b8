/*
 * Single-method callback that hands a DownItem to onStartDown.
 */
package com.selnenix.android.todisk.listener;

import com.selnenix.android.todisk.data.DownItem;

public interface onStartDownListener {
	public void onStartDown(DownItem item);
}
