/*
 * Callback that receives the DownItem for which a network error is reported.
 */
package com.selnenix.android.todisk.listener;

import com.selnenix.android.todisk.data.DownItem;

public interface NetworkErrorListener {
	public void networError(DownItem item);
}
