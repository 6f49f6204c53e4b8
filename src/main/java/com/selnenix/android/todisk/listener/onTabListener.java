/*
 * Single-method callback that passes an int to onChangeTab.
 */
package com.selnenix.android.todisk.listener;

public interface onTabListener {
	public void onChangeTab(int i);
}
