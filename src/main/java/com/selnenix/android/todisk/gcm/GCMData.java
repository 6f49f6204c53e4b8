/*
 * String constants for push data keys, each value spelled the same as its field name, so code that
 * writes and code that reads a key share one spelling.
 */
package com.selnenix.android.todisk.gcm;

public class GCMData {
	public static final String GCM_DATA_TITLE = "GCM_DATA_TITLE";
	public static final String GCM_DATA_STARTAPP = "GCM_DATA_STARTAPP";
	public static final String GCM_DATA_MESSAGE= "GCM_DATA_MESSAGE";
	public static final String GCM_DATA_LINK_URL= "GCM_DATA_LINK_URL";
	public static final String GCM_DATA_KEY= "GCM_DATA_KEY";
	
	/**
	 * The second group follows the same rule: value equals field name.
	 */
	public static final String GCM_DATA_DATA= "GCM_DATA_DATA";
	public static final String GCM_DATA_VIBRATION= "GCM_DATA_VIBRATION";
	public static final String GCM_DATA_NOTIFIATION= "GCM_DATA_NOTIFIATION";
	public static final String GCM_DATA_MIN_VERSION= "GCM_DATA_MIN_VERSION";
	public static final String GCM_DATA_MAX_VERSION= "GCM_DATA_MAX_VERSION"; 
}
