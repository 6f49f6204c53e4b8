/*
 * Gathers app-wide constants: a log switch and tag, tab and dialog indices, and string keys.
 * NOTI_CNT is one of these keys; Common.cancelNoti resets it through Prefs.
 */
package com.selnenix.android.todisk.common;

import com.selnenix.android.todisk.base.ToDiskBaseApplication;

public class Constants {

	/**
	 * Every LogUtils method returns at once when this is false, so release builds neither log nor
	 * append to the log file.
	 */
	public static final boolean IS_LOG = ToDiskBaseApplication._DEBUG;
	
	/**
	 * 로그태그
	 */
	public static final String LOG_TAG = "DEBUG13";
	
	
	/******************************************************************************************************************************
	 * 상수 데이터
	 *****************************************************************************************************************************/
	/**
	 * 카테고리 ALL : 전체
	 */
	public static final int CATEGORY_ALL = 0;
	
	/**
	 * The tab indices are distinct ints from 0 to 4, but they are not declared in numeric order:
	 * buy is 2, download 1 and storage 0.
	 */
	public static final int BUY_TAB = 2;
	public static final int DOWNLOAD_TAB = 1;
	public static final int STORAGE_TAB = 0;

	public static final int DIS_ON_SOMETHING_TAB = 3;
	public static final int MOBILE_TAB = 4;

	public static final int DLG_NETWORK_LINK_FAIL = 1;
	
	public static final String ID = "id";
	public static final String PW = "pw";
	
	public static final String CHANGE_LOGIN = "CHANGE_LOGIN";
	
	public static final String BUY_KEY = "buy";
	public static final String DOWNLOAD_KEY = "download";
	public static final String STORAGE_KEY = "storage";

	public static final String DIS_ON_SOMETHING_KEY = "dis_on_something";
	public static final String MOBILE_KEY = "mobile";

	public static final String EVENT_NEW_MARK = "event_new_mark";
	
    public static final String AUTOLOGIN = "autologin";
    public static final String MAIN_START = "main_start";
    public static final String MAINPAGE_CHECK = "mainpage_check";
    
    public final static String PASSWORD = "password";			// 비밀번호 필드
    public final static String PASSWORD_USE = "password_use";	// 비밀번호 사용중
    public final static String PASSWORD_OFF = "password_off";	// 비밀번호 사용안할경우 로그인안되게

    public final static String PUSH_CHECK = "puch_check";			// 푸시알림설정
    public final static String BUY_DATA = "buy_data";				// 구매메뉴 캐시
    public final static String DIS_ON = "dis_on";					// 재업로드 설정

    /************ 버젼 데이터 구입이력, 구입관련, 재업로드, 자동로그인,, ***********************/	
    public final static String BUYDATA_CATEGORY_ADULT_UPDATE_TIME = "buydata_category_adult";
    /**
     * Each group holds seven keys, one per category, including ADULT and ALL; the buy-data group
     * and the dis-on group use the same category suffixes.
     */
    public final static String BUYDATA_CATEGORY_ALL_UPDATE_TIME = "buydata_category_all";
    public final static String BUYDATA_CATEGORY_ANI_UPDATE_TIME = "buydata_category_ani";
    public final static String BUYDATA_CATEGORY_DRAMA_UPDATE_TIME = "buydata_category_drama";
    public final static String BUYDATA_CATEGORY_EDU_UPDATE_TIME = "buydata_category_edu";
    public final static String BUYDATA_CATEGORY_MOVIE_UPDATE_TIME = "buydata_category_movie";
    public final static String BUYDATA_CATEGORY_VIDEO_UPDATE_TIME = "buydata_category_video";

    public final static String DIS_ON_CATEGORY_ADULT_UPDATE_TIME = "dis_on_category_adult";
    public final static String DIS_ON_CATEGORY_ALL_UPDATE_TIME = "dis_on_category_all";
    public final static String DIS_ON_CATEGORY_ANI_UPDATE_TIME = "dis_on_category_ani";
    public final static String DIS_ON_CATEGORY_DRAMA_UPDATE_TIME = "dis_on_category_drama";
    public final static String DIS_ON_CATEGORY_EDU_UPDATE_TIME = "dis_on_category_edu";
    public final static String DIS_ON_CATEGORY_MOVIE_UPDATE_TIME = "dis_on_category_movie";
    public final static String DIS_ON_CATEGORY_VIDEO_UPDATE_TIME = "dis_on_category_video";

    /********** GCM ******************/
    public final static String TELECOM_CHECK = "telecom_check";	// 푸시, 다운로드시 알럿(통신사 관련) 띄웠는지 기억용 변수

    /**
     * Unlike the keys above, these GCM fields, NOTI_CNT and KEY_SHORTCUT_INSTALL are not final, so
     * any code can reassign them at runtime.
     */
    public static String GCM_TYPE = "type";		
    public static String GCM_FID = "fid";		
    public static String GCM_LID = "lid";		
    public static String GCM_SID = "sid";		

    /**
     * Prefs.put stores the count under this string value, not under the field name. Changing the
     * value leaves counts saved under the old key unread.
     */
    public static String NOTI_CNT = "noti_count";
    
    /** 바로가기 추가 */
	public static String KEY_SHORTCUT_INSTALL = "shortcut_install";
	
}
