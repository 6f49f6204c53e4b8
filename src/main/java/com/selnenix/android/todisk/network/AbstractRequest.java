/*
 * Base class for server calls. Subclasses supply getURL, parse, and makeParam from IResource.
 * request stores the callback and hands this object to NetworkWorker, which sends it through
 * Volley. On a reply, setResponseContent parses the JSON and records success before the callback
 * fires; on a Volley error, the error is kept and success is cleared. The default is a
 * non-multipart POST. Multipart text fields and file paths gathered with the add methods are
 * copied into the request by makeMultiPartParams.
 */
package com.selnenix.android.todisk.network;

import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.custom.request.MultiPartStringRequest;
import com.selnenix.android.todisk.common.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract  class AbstractRequest implements IResource, IParam{
	public interface Callback {
		/**
		 * notiResult ignores the returned int.
		 */
		int onResult(IResource resource);
	}
	
	private Callback mCallback;
	
	private VolleyError mError;
	private String mErrorMsg = null;
	private boolean mSucceed;
	private int mErrorCode;
	
	
	/**
	 * This variant always notifies the callback, on success and on failure.
	 */
	public void request(Callback callback) {
		this.mCallback =callback;
		LogUtils.vv("dw_debug", "--- request ---");
		NetworkWorker.excute(this, new NetworkListener() {
				@Override
				public void onResponse(IResource resource) {
					notiResult();
				}
				
				@Override
				public void onFialed(VolleyError error) {
					mError = error;
					mSucceed = false;
					notiResult();
				}
			});
	}
	/**
	 * A successful reply reaches the callback only if the fragment is non-null and visible at that
	 * moment, so a hidden fragment drops it silently. Failures are always delivered.
	 */
	public void request(Callback callback, final Fragment frament) {
		this.mCallback = callback;
		
		NetworkWorker.excute(this, new NetworkListener() {
				@Override
				public void onResponse(IResource resource) {
					if(frament != null && frament.isVisible()){
						notiResult();
					}
				}
				
				@Override
				public void onFialed(VolleyError error) {
					mError = error;
					mSucceed = false;
					notiResult();
				}
			});
	}

	protected abstract void parse(JSONObject json) throws JSONException;
	
	private void notiResult() {
		if(mCallback != null){
			mCallback.onResult(this);
		}
	}

	/**
	 * Always null here, whatever is stored; a subclass must override this to report a message.
	 */
	@Override
	public String getErrorMsg() {
		return null;
	}

	@Override
	public int getErrorCode() {
		return 0;
	}

	@Override
	public VolleyError getError() {
		return mError;
	}
	
	@Override
	public void setResponseContent(String response) {

		// Both malformed JSON and a JSONException thrown by parse leave mSucceed false. The
		// success listener still fires afterwards, so callers must check isSuccessed rather than
		// assume success.
		try {
			LogUtils.vv("dw_debug", getURL()+" SetRerspnseContent [ " + response +" ] ");
			JSONObject jObj = new JSONObject(response);
			parse(jObj);
			mSucceed = true;
		} catch (JSONException e) {
			mSucceed = false;
			e.printStackTrace();
		}
	}

	@Override
	abstract public String getURL();

	@Override
	public List getList() {
		return null;
	}

	@Override
	public Object getData() {
		return null;
	}

	@Override
	public boolean isSuccessed() {
		return mSucceed;
	}

	@Override
	public int reqType() {
		
		return Request.Method.POST;
	}
	
	/**
	 * Subclasses return true to make NetworkWorker build a MultiPartStringRequest and call
	 * makeMultiPartParams instead of using makeParam.
	 */
	public boolean isMultiPart(){
		
		return false;
	}
	
	/**
	 * Both maps are keyed by name, so adding the same key twice keeps only the last value or path.
	 */
	private Map<String, String> mMultipartParams = new HashMap<String, String>();
	private Map<String, String> mFileUploads = new HashMap<String, String>();
	
	public void addMultiPartParam(String key, String param){
		mMultipartParams.put(key, param);
	}
	public void addFileUpload(String key, String filePath){
		mFileUploads.put(key, filePath);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void makeMultiPartParams(Request request) {
		LogUtils.vv("dw_debug", "makeMultiPartParams");
		
		// Any other request type gets nothing added. Each text field is sent as text/plain, and
		// each file is added by its path.
		if(request instanceof MultiPartStringRequest){
			MultiPartStringRequest multiPartRequest = (MultiPartStringRequest)request;
			if(mMultipartParams != null && mMultipartParams.size() > 0){
				Set<String> keySet = mMultipartParams.keySet();
				Iterator<String> iterator = keySet.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					multiPartRequest.addMultipartParam(key, "text/plain", mMultipartParams.get(key));
				}
			}
			if(mFileUploads != null && mFileUploads.size() > 0){
				Set<String> keySet = mFileUploads.keySet();
				Iterator<String> iterator = keySet.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					multiPartRequest.addFile(key, mFileUploads.get(key));
				}
			}
		}
	}
}
