/*
 * Contract NetworkWorker uses to run a call: it reads the method, URL and multipart choice, fills
 * the params or parts, and passes the reply text to setResponseContent before reporting.
 */
package com.selnenix.android.todisk.network;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public interface IResource {
	
	/**
	 * Fills the given map in place; NetworkWorker ignores the returned map.
	 */
	public Map makeParam(Map<String, String> params);

	public String getURL();
	
	public void setResponseContent(String response);
	
	List getList();
	
	Object getData();
	
	boolean isSuccessed();
	
	VolleyError getError();
	
	String getErrorMsg();
	
	int getErrorCode();
	
	public int reqType();
	
	public boolean isMultiPart();
	
	public void makeMultiPartParams(Request request);

}
