/*
 * Holds the server base URL and the endpoint script names as interface constants, which are
 * implicitly public static final. AbstractRequest implements this interface, so its subclasses can
 * use the names unqualified.
 */
package com.selnenix.android.todisk.network;

public interface IParam {
	
	static final String SERVER_URL = "http://m.filestore.example/mobile/asp_app/android/";

	/**
	 * Endpoint constants are bare script file names, not full URLs.
	 */
	static final String POST_LOGIN = "iphone_login.php";
	static final String POST_AUTO_LOGIN = "iphone_login_auto.php";
	
	static final String POST_FILE_DOWN = "dn2.php";
	static final String POST_PUSH = "push_info_send.php";
	
	static final String POST_FILE_LIST = "file_list.php";
	static final String POST_REPAYMENT_LIST = "purchase.php";
	static final String POST_BUYDATA_LIST = "purchase_list.php";
	static final String POST_DOWNLOAD_CHECK = "purchase_check.php";
	static final String POST_EVENT_NOTICE_NEW_COUNT = "iphone_notice_new_count.php";
	
	static final String POST_DIS_ON_SOMETHING_LIST = "zzim_list.php";
	static final String POST_DIS_ON_PAYMENT_LIST = "zzim_payment.php";
	static final String POST_DIS_ON_PAYMENT_DEL = "purchase_delete.php";
	static final String POST_DIS_ON_SOMETHING_DEL = "zzim_delete.php";
	

}
