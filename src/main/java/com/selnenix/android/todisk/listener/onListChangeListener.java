/*
 * Callback that reports a changed DownItem together with an int start value.
 */
package com.selnenix.android.todisk.listener;

import com.selnenix.android.todisk.data.DownItem;

public interface onListChangeListener {
	public void onListChanged(DownItem item, int start);
}
