/*
 * Static holder for one Volley RequestQueue; getRequestQueue returns null until init runs, and a
 * second init replaces the queue.
 */
package com.selnenix.android.todisk.base;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 앱 전체에서 하나만 쓰는 Volley 요청 큐
 */
public class MyVolley {

	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
