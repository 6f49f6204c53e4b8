package com.selnenix.android.todisk.listener;

/**
 * 파일 다운로드 리스너
 */
public interface Downloader {

	public interface OnDownloadFileCompletedListener {
		/**
		 * @param item 다운로드한 DownItem
		 * @param downSuccess 0 성공, 1 불량, 2 취소, 9 구매내역 없음
		 */
		public void onDownloadFileCompleted(Object item, int downSuccess);

		public void onDownloadCancel();
	}
}
