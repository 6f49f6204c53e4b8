/*
 * Downloads one file into the app folder, resuming from whatever part is already saved, and keeps
 * a list row up to date while it runs. onPreExecute opens the target file for appending and takes
 * its current length as the resume offset. doInBackground posts the stored credentials and that
 * offset to a service, reads back JSON with a download URL and a speed, then fetches the rest with
 * a Range header and appends it to the file. The state field moves between 0 (ready), 1
 * (downloading) and 2 (finished), and onPostExecute or onCancelled restore the row and may report
 * to the listeners.
 */
package com.selnenix.android.todisk.todisk;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.adapter.DownloadAdapter;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.common.SDMemoryCheck;
import com.selnenix.android.todisk.data.DownItem;
import com.selnenix.android.todisk.listener.Downloader;
import com.selnenix.android.todisk.listener.NetworkErrorListener;
import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class DownLoadTask extends AsyncTask<Void, String, Boolean> {

	/**
	 * Set in onPreExecute to the expected total size of the item; it is the denominator for
	 * progress percentages and the upper bound that decides whether the read loop runs.
	 */
	public long lenghtOfFile = 0;

	/**
	 * Rebinds the task to a row; without a holder the position becomes -1, which the visibility
	 * checks treat as off screen, so no row is updated.
	 */
	public void setHolder(Context context, DownloadAdapter.ViewHolder viewHolder, Downloader.OnDownloadFileCompletedListener completeListener, DragSortListView listview) {
		this.viewHolder = viewHolder;
		if (this.viewHolder != null) {
			this.position = this.viewHolder.position;
		} else {
			this.position = -1;
		}
		this.completeListener = completeListener;
		this.listview = listview;
		this.mContext=context;
	}

	public int state = 0;
	public static final int IO_BUFFER_SIZE = 8192 * 1;
	public String fileName;
	private static final int HTTP_CONNECT_TIMEOUT = 10 * 1000;
	private static final int HTTP_READ_TIMEOUT = 10 * 1000;

	public BufferedOutputStream bout;
	private Context mContext;
	public DownloadAdapter.ViewHolder viewHolder;
	public DownItem item;
	public InputStream inputStream;
	public HttpURLConnection urlConnection = null;
	private RandomAccessFile output;

	public long fileSize;

	public Downloader.OnDownloadFileCompletedListener completeListener;
	private boolean isCancel;

	private File mFilePath = null;
	/**
	 * Result code passed to the completion listener: -1 by default, 9 when the service answers
	 * 9999, 1 when the content length is zero, 0 when the content type is video/mp4.
	 */
	private int downSuccess = -1;
	public int position;
	private String percent_str;
	public long remains;
	private NetworkErrorListener networkerrorListener;
	public DragSortListView listview;
	private boolean isTelecomCheck;
	public static final String FILE_URL = "http://m.downloads.example/mobile/asp_app/android/dn.php?";
	 
	 public static long VIDEO_FILE_SIZE =0;

	/**
	 * viewHolder is still null at this point, so the position always comes from the argument.
	 */
	public DownLoadTask(Context context, int position, Downloader.OnDownloadFileCompletedListener completeListener, DragSortListView listview, DownItem item) {
		super();
		this.item = item;
		this.fileName = this.item.realname;
		if (this.viewHolder != null) {
			this.position = this.viewHolder.position;
		} else {
			this.position = position;
		}
		this.completeListener = completeListener;
		this.listview = listview;
		this.mContext=context;
		this.isTelecomCheck = Prefs.getBoolean("telecom_check", true);
	}

	public DownLoadTask(Context context, DownloadAdapter.ViewHolder viewHolder, Downloader.OnDownloadFileCompletedListener completeListener, DragSortListView listview, DownItem item) {
		super();
		this.viewHolder = viewHolder;
		this.item = item;
		this.fileName = this.item.realname;
		if (this.viewHolder != null) {
			this.position = this.viewHolder.position;
		} else {
			this.position = -1;
		}
		this.completeListener = completeListener;
		this.listview = listview;
		this.mContext=context;
		this.isTelecomCheck = Prefs.getBoolean("telecom_check", true);
	}

	@Override
	protected void onPreExecute() {
		ready();
		try {
			mFilePath = new File(Common.TODISK_FOLDER_PATH + "/" + item.realname);
			Log.e("bbbb","filepath = " + item.realname);
			// Opened in append mode, so new bytes land after the part already on disk, and the
			// existing length becomes the resume offset. If the file cannot be opened, bout stays
			// null and fileSize stays 0.
			bout = new BufferedOutputStream(new FileOutputStream(mFilePath,true));
			remains = item.fileSize;
			fileSize = mFilePath.length();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		lenghtOfFile = remains;
		if (this.viewHolder != null) {
			// Float division keeps an item size of 0 from throwing; for example, 25 MB saved of
			// 100 MB gives 25.
			int percent = (int) (((float) fileSize / item.fileSize) * 100);
			viewHolder.fileName.setText(item.realname);
			viewHolder.down_item_file_size.setText(item.fileSize2);
			String downStatusStr = "대기 ";
			viewHolder.btn_play.setVisibility(View.INVISIBLE);
			// A partial file shows the "paused" label, an empty file shows "waiting".
			if (fileSize > 0) {
				downStatusStr = "일시정지 ";
			} else if (fileSize == 0) {
				downStatusStr = "대기 ";
			}
			viewHolder.fileSize.setText(downStatusStr + (fileSize > 0 ? SDMemoryCheck.getFormatFileSize(mContext, fileSize) : "0K") + "/" + item.fileSize2 + "(" + percent
					+ "%)");
			viewHolder.btn_play.setVisibility(View.VISIBLE);
			viewHolder.percentProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.custom_progressbar));
			viewHolder.btn_downloadpause.setBackgroundResource(R.drawable.bg_pause_btn);
			viewHolder.fileSize.setTextColor(Color.parseColor("#e75e5e"));
			viewHolder.fileSize.postInvalidate();
			viewHolder.percentProgress.postInvalidate();
		}	
	}



	
	  /**
	   * Builds a form-encoded POST with the stored id in EUC-KR and 5-second timeouts, then
	   * returns the shared static VIDEO_FILE_SIZE.
	   */
	  public long GetUrlFileSize() {

		  HttpClient http = new DefaultHttpClient();
		  try {
			  ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			  nameValuePairs.add(new BasicNameValuePair("id",Prefs.getString("id")));
	
			  HttpParams params = http.getParams();
			  HttpConnectionParams.setConnectionTimeout(params, 5000);
			  HttpConnectionParams.setSoTimeout(params, 5000);

			  HttpPost httpPost = new HttpPost(FILE_URL);
			  UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "EUC-KR");  
			  httpPost.setEntity(entityRequest);
		  } catch (UnsupportedEncodingException e) {
		   e.printStackTrace();
		  } catch (IOException e) { 
		   e.printStackTrace();
		  }

		  return VIDEO_FILE_SIZE;
	  }   
	
	
	@Override
	protected Boolean doInBackground(Void... params) {
		downLoading();
		long uiUpdateTimeMillis = 0l;
		
	
		try {
			// This static default applies to HttpURLConnection instances created later; the
			// download connection below turns redirects back on for itself with
			// setInstanceFollowRedirects(true).
			HttpURLConnection.setFollowRedirects(false);

			
			URL url_used = new URL(FILE_URL);
			URLConnection urlConn = url_used.openConnection();

			HttpURLConnection hurlc = (HttpURLConnection) urlConn;
			hurlc.setRequestMethod("POST");
			hurlc.setDoOutput(true);
			hurlc.setDoInput(true);
			hurlc.setDefaultUseCaches(false);
			OutputStream opstrm = hurlc.getOutputStream();
			
			// sn joins the item hash and size with an underscore, and start carries the resume
			// offset, for example start=1048576 when 1 MB is already saved.
			String param ="id="+URLEncoder.encode(Prefs.getString("id"), "UTF-8")+"&pw="+URLEncoder.encode(Prefs.getString("pw"), "UTF-8")+"&sn="+item.encode_hash+"_"+item.fileSize+"&start="+fileSize
					+"&board_idx="+item.board_idx +"&pwflag="+ 0;
			
			opstrm.write(param.getBytes()); 
			opstrm.flush();
			opstrm.close();
			
			String strRet ="";     
			String buf ="";  
			
			BufferedReader in = new BufferedReader ( new InputStreamReader ( hurlc.getInputStream() ) ); 
			while(( buf = in.readLine() ) != null) { 
				strRet += buf; 
			}
			in.close(); 
			
			JSONObject json = new JSONObject(strRet);
			
			// Code 9999 sets downSuccess to 9, which finish turns into a "no purchase history"
			// toast.
			if (json.getString("result_code").equals("9999"))
			{
				downSuccess = 9;
				return false;
				
			}
			
			
			// The speed value sizes the read buffer in kilobytes: a speed of 64 gives a 65536-byte
			// buffer per read.
			int speed = json.getInt("speed");
			
			URL url = new URL(json.getString("url"));
			Log.e("bbbb","url = " +json.getString("url"));
			
			OkHttpClient client = new OkHttpClient();
			urlConnection = client.open(url);
			// Asks only for the bytes after what is already saved, for example "bytes=1048576-"
			// after 1 MB.
			urlConnection.setRequestProperty("Range", "bytes=" + String.valueOf(fileSize) + "-");
			urlConnection.setRequestProperty("Connection", "close");
			urlConnection.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
			urlConnection.setReadTimeout(HTTP_READ_TIMEOUT);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setDefaultUseCaches(false);
			
			String mimeType = urlConnection.getContentType();
			
			Log.e("aaaa","minmeType = " + mimeType+"/");		
			// A null content type throws here and ends in the generic catch as false. An mp4 type
			// sets downSuccess to 0, which sends a failed run to the ready and network-error
			// branch of onPostExecute.
			if (mimeType.equalsIgnoreCase("video/mp4"))
			{
				downSuccess = 0;
			}
			long fileLength = urlConnection.getContentLength();
			if (fileLength == 0) {//컨텐츠 업로드 않됨
				downSuccess = 1;
				return false;
			} else {
				Log.e("aaaa","파일사이즈 " +fileLength + "/ 디비 사이즈 " + item.fileSize);
				// 이어받기(Range) 응답의 길이는 남은 크기이므로 이미 받은 크기를 더한다
				item.fileSize = fileSize + fileLength;

				// remains holds the expected total read in onPreExecute; when it is zero or
				// already equals the saved length there is nothing to fetch, so the task ends with
				// false.
				if (remains <= 0 || remains == fileSize) {
					return false;
				}

				
				long total = fileSize;

				inputStream = urlConnection.getInputStream();
				
				// Read size comes from the service's speed rather than IO_BUFFER_SIZE.
				byte[] buffer = new byte[speed*1024];
				int count = 0;
				
				if (fileSize < lenghtOfFile) {
					while ((count = inputStream.read(buffer)) != -1) {
						// Cancellation is checked once per buffer; after cancel, AsyncTask calls
						// onCancelled rather than onPostExecute, so this false result is not used.
						if (isCancelled()) {// 해당 작업을 취소하라는 플래그를 띄운 경우 해당 산황
							isCancel = true;
							return false;
						}
						
						long nowTime = System.currentTimeMillis();
						state = 1;
						bout.write(buffer, 0, count);
						total += count;
						// uiUpdateTimeMillis starts at 0, so the first chunk publishes at once and
						// later chunks publish at most once every 1000 ms.
						if (nowTime >= 1000 + uiUpdateTimeMillis) {
							uiUpdateTimeMillis = nowTime;
							if (viewHolder != null && listview != null && viewHolder.percentProgress.isShown()) {
								// Sends the percent and the formatted byte count, read as
								// values[0] and values[1]; for example, 50 MB of 200 MB sends
								// "25".
								publishProgress(String.valueOf((int) (((float) total / lenghtOfFile) * 100)), SDMemoryCheck.getFormatFileSize(mContext, total));
							}
						}
					}
				}
			}
		} 
		catch (SocketTimeoutException e) {
			return false;
		}
		catch (ConnectTimeoutException e) {
			return false;
		}
		catch (Exception e) {
			return false;
		}
	
		
		finally {
			Log.v("DEBUG17", "파이널리");
			// Runs on every return path, including the early ones, so the connection is dropped
			// and the buffered bytes are flushed to the file.
			releaseStream();
		}
		return true;

	}


	@Override
	protected void onPostExecute(Boolean result) {
		LogUtils.vv("DEBUG15", "onPostExecute result:" + result + ", 파일이름 : " + item.realname);
		// On success finish reports whatever downSuccess holds, such as -1 or 0.
		if (result) {
			finish();
		} else {
			// 다운받는 조건에 맞지 않는 경우[다운이 취소되지 않고 예기치못한 상태에서 onPostExecute호출되는경우]
			if (downSuccess == 0) {
				// Code 0 means the response was an mp4 stream that did not complete: the task goes
				// back to ready, the row is reset when visible, and the listeners are told only
				// when a network-error listener is set.
				ready();
				if (listview != null) {
					if (viewHolder != null) {
						// The empty branch leaves rows outside the visible range untouched.
						if (position < listview.getFirstVisiblePosition() || position > listview.getLastVisiblePosition()) {
						} else {
							viewHolder.btn_downloadpause.setBackgroundResource(R.drawable.bg_down_btn);
							viewHolder.percentProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.custom_stop_progressbar));
						}
					}
				}
				
				if (networkerrorListener != null) {
					if (completeListener != null) {
						completeListener.onDownloadCancel();
					}
					networkerrorListener.networError(item);
				}
				
			} else {
				// 예기치 못한 오류인경우에...
				finish();
			}
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// Each update also marks the task as downloading.
		downLoading();
		if (listview != null) {
			if (viewHolder != null) {
				if (position < listview.getFirstVisiblePosition() || position > listview.getLastVisiblePosition()) {
				} else {
					viewHolder.percentProgress.setProgress(Integer.valueOf(values[0]));
					// Kept so onCancelled can show the last reported progress.
					percent_str = values[1] + "/" + item.fileSize2 + "(" + values[0] + "%)";
					viewHolder.fileSize.setText("다운로드 " + percent_str);
				}
			}
		}

	}

	@Override
	protected void onCancelled() {
		// Greys out the row, labels it paused or waiting from the file length on disk, and shows
		// either the last progress text or a percentage recomputed from that length.
		LogUtils.vv("DEBUG22", "cancel  : " + item.realname);
		if (completeListener != null)
			completeListener.onDownloadCancel();

		isCancel = true;
		if (listview != null) {
			if (viewHolder != null) {
				if (position < listview.getFirstVisiblePosition() || position > listview.getLastVisiblePosition()) {
				} else {
					viewHolder.percentProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.custom_stop_progressbar));
					viewHolder.btn_downloadpause.setBackgroundResource(R.drawable.bg_down_btn);
					viewHolder.fileSize.setTextColor(Color.parseColor("#b1b1b1"));
					// The path is rebuilt when onPreExecute has not set it.
					if (mFilePath == null) {
						mFilePath = new File(Common.TODISK_FOLDER_PATH + "/" + item.realname);
					}
					String status = "";
					if (mFilePath.length() > 0) {
						status = "일시정지 ";
						viewHolder.btn_play.setVisibility(View.VISIBLE);
					} else {
						status = "대기 ";
						viewHolder.btn_play.setVisibility(View.INVISIBLE);
					}

					if (TextUtils.isEmpty(percent_str)) {
						int percent = (int) (((float) mFilePath.length() / item.fileSize) * 100);
						viewHolder.fileSize.setText(status + SDMemoryCheck.getFormatFileSize(mContext, mFilePath.length()) + "/" + item.fileSize2 + "(" + percent + "%)");
					} else {
						viewHolder.fileSize.setText(status + percent_str);
					}
				}
			}

		}
		ready();
	}

	/**
	 * Disconnects, then flushes and closes the file, then closes the input; each step has its own
	 * try so one failure does not skip the rest, and nulling each field makes repeat calls skip
	 * it.
	 */
	public void releaseStream() {
		if (urlConnection != null) {
			try {
				urlConnection.disconnect();
				urlConnection = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bout != null) {
			try {
				bout.flush();
				bout.close();
				bout = null;
			} catch (IOException e) {
				e.printStackTrace();

			}
		}
		if (inputStream != null) {
			try {
				inputStream.close();
				inputStream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public int getState() {
		return state;
	}

	public void ready() {
		state = 0;
	}

	public void downLoading() {
		state = 1;
	}

	/**
	 * Marks the task finished and hands the item and its result code to the completion listener,
	 * showing a toast first for code 9.
	 */
	public void finish() {
		LogUtils.vv("dw_debug", "finish!!!! " + "(" + downSuccess + ")");
		state = 2;
		if (downSuccess == 9) {
			Toast.makeText(mContext, "구매내역이 없습니다" , Toast.LENGTH_LONG).show();
		}
		else if (downSuccess == 1) {
		}
		completeListener.onDownloadFileCompleted(item, downSuccess);
	}

	/**
	 * Only with this listener set does a failed mp4 download notify the cancel and network-error
	 * callbacks.
	 */
	public void setNetworkErrorListner(NetworkErrorListener networkerrorListener) {
		this.networkerrorListener = networkerrorListener;
	}



}
