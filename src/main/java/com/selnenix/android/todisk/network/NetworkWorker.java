/*
 * Turns an IResource into a Volley request and adds it to the shared MyVolley queue. excute builds
 * an Execute and runs it on the caller's thread, but only the build and enqueue happen there. The
 * response or error listeners later store the result in the resource and notify the
 * NetworkListener.
 */
package com.selnenix.android.todisk.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.custom.request.MultiPartStringRequest;
import com.selnenix.android.todisk.base.MyVolley;
import com.selnenix.android.todisk.common.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class NetworkWorker {
	public static final int RESULT_OK = 0;
	public static final int RESULT_FAIL = 1;
	
	/**
	 * Initial socket timeout in milliseconds, which is 10 seconds.
	 */
	public static final int TIMEOUT_MS = 10000;


    public static void excute(IResource resource, NetworkListener listener) {
    	
        new Execute(resource, listener).run();
    }

    
	private static class Execute {
		
		private IResource mResource;
		private NetworkListener mListener;
		private int reqType;
		
		private VolleyError mError;
		
		private Execute(IResource resource, NetworkListener listener) {
			
			mResource = resource;
			mListener = listener;
			
			// Fixes the method before run, so the request is built with a known GET or POST.
			getReqType(resource);
			
		}
		
		public void getReqType(IResource resource){
			LogUtils.vv("dw_debug", "getReqType ");
			
			switch(resource.reqType()){
				case Request.Method.GET : 
					LogUtils.vv("dw_debug", "method = GET");
					reqType = Request.Method.GET;
					break;
				case Request.Method.POST : 
					LogUtils.vv("dw_debug", "method = POST");
					reqType = Request.Method.POST;
					break;
				// Any other method, for example Request.Method.PUT, falls back to POST.
				default :
					LogUtils.vv("dw_debug", "method = POST");
					reqType = Request.Method.POST; 
					break;
			}
			
			
		}

		public void run() {

			Request myReq;
			
			// The multipart branch has no getParams override. Its parts come from
			// makeMultiPartParams, which is called after construction and before the request is
			// queued.
			if(mResource.isMultiPart()){
				myReq = new MultiPartStringRequest(
						reqType,
						mResource.getURL(),
						
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
		
							// The resource parses the reply before the listener is told, so
							// listener code sees the parsed state, including a failed parse.
							mResource.setResponseContent(response);
							
							mListener.onResponse(mResource);
							
						}
						
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							
							// Kept only in this object; the error itself is passed on to the
							// listener.
							mError = error;
							
							if (error instanceof TimeoutError) {
								Log.v("DEBUG20", "TimeoutError");
			        	    } else if (error instanceof ServerError) {
			        	    	Log.v("DEBUG20", "ServerError");
			        	    }
							
							Log.v("DEBUG20", error.toString());
							
							mListener.onFialed(error);
						}
					});
				
				mResource.makeMultiPartParams(myReq);
				
			
			}else{
				myReq = new StringRequest(
					reqType,
					mResource.getURL(),
					
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
		
							mResource.setResponseContent(response);
							
							mListener.onResponse(mResource);
							
						}
						
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							
							mError = error;
							
							if (error instanceof TimeoutError) {
								Log.v("DEBUG20", "TimeoutError");
			        	    } else if (error instanceof ServerError) {
			        	    	Log.v("DEBUG20", "ServerError");
			        	    }
							
							Log.v("DEBUG20", error.toString());
							
							mListener.onFialed(error);
						}
					}) {
									
					// Volley calls this when it builds the body, so makeParam fills a new map each
					// time the body is built.
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						
						mResource.makeParam(params);
				
						LogUtils.vv("dw_debug", "getParams "+params);
						
						return params;
					}
				};
			}
			
			// One retry with backoff multiplier 1.0. The first attempt waits 10000 ms, and the
			// retry waits 10000 + 10000 × 1.0 = 20000 ms.
			myReq.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1.0f));
			MyVolley.getRequestQueue().add(myReq);
		}
	}
}
