/*
 * Result callback from NetworkWorker: onResponse runs after setResponseContent, and onFialed
 * receives Volley's error.
 */
package com.selnenix.android.todisk.network;

import com.android.volley.VolleyError;

public interface NetworkListener {
	void onResponse(IResource resource);
	
	void onFialed(VolleyError error);
}
