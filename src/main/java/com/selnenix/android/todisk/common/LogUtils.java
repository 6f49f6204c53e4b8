package com.selnenix.android.todisk.common;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Every method returns at once when Constants.IS_LOG is false. Except for vv, all methods log
 * under the shared LOG_TAG, with any given tag folded into the message in brackets.
 */
public class LogUtils {
	/**
	 * 로그태그
	 */
	private static final String LOG_TAG = Constants.LOG_TAG;
	
	/**
	 * 로그 제네릭 v <description>
	 * 
	 * @param str 로그할 스트링
	 */
	public static void v(String str) {
		if (!Constants.IS_LOG) {
			return;
		}
		Log.v(LOG_TAG, str);
	}

	/**
	 * 로그 제네릭 v [tag] <description>
	 * 
	 * @param tag 로그에 찍을 태그
	 * @param str 로그할 스트링
	 */
	public static void v(String tag, String str) {
		if (!Constants.IS_LOG) {
			return;
		}
		Log.v(LOG_TAG, "[" + tag + "] " + str);
	}
	
	/**
	 * Uses the given tag as the logcat tag. Only the tag "DEBUG19" is also appended to the log
	 * file.
	 */
	public static void vv(String tag, String str) {
		if (!Constants.IS_LOG) {
			return;
		}
		
		Log.v(tag, str);
		
		// DEBUG19 태그는 파일에도 기록
		if(tag.equals("DEBUG19")) {
			FileWriteLog(tag, str, "디버그");
		}
	}
	
	/**
	 * 로그 제네릭 d <description>
	 * 
	 * @param str 로그할 스트링
	 */
	public static void d(String str) {
		if (!Constants.IS_LOG) {
			return;
		}
		Log.d(LOG_TAG, str);
	}

	/**
	 * 로그 제네릭 d [tag] <description>
	 * 
	 * @param tag 로그에 찍을 태그
	 * @param str 로그할 스트링
	 */
	public static void d(String tag, String str) {
		if (!Constants.IS_LOG) {
			return;
		}
		Log.d(LOG_TAG, "[" + tag + "] " + str);
	}

	/**
	 * 로그 제네릭 i <description>
	 * 
	 * @param str 로그할 스트링
	 */
	public static void i(String str) {
		if (!Constants.IS_LOG) {
			return;
		}
		Log.i(LOG_TAG, str);
	}

	/**
	 * 로그 제네릭 i [tag] <description>
	 * 
	 * @param tag 로그에 찍을 태그
	 * @param str 로그할 스트링
	 */
	public static void i(String tag, String str) {
		if (!Constants.IS_LOG) {
			return;
		}
		Log.i(LOG_TAG, "[" + tag + "] " + str);
	}

	/**
	 * 로그 제네릭 w <description>
	 * 
	 * @param str 로그할 스트링
	 */
	public static void w(String str) {
		if (!Constants.IS_LOG) {
			return;
		}
		Log.w(LOG_TAG, str);
	}

	/**
	 * 로그 제네릭 w [tag] <description>
	 * 
	 * @param tag 로그에 찍을 태그
	 * @param str 로그할 스트링
	 */
	public static void w(String tag, String str) {
		if (!Constants.IS_LOG) {
			return;
		}
		Log.w(LOG_TAG, "[" + tag + "] " + str);
	}

	/**
	 * 로그 제네릭 e <description>
	 * 
	 * @param str 로그할 스트링
	 */
	public static void e(String str) {
		if (!Constants.IS_LOG) {
			return;
		}
		Log.e(LOG_TAG, str);
	}

	/**
	 * 로그 제네릭 e <description>
	 * 
	 * @param str 로그할 스트링
	 * @param tr Throwable
	 */
	public static void e(String str, Throwable tr) {
		if (!Constants.IS_LOG) {
			return;
		}
		Log.e(LOG_TAG, str, tr);
	}

	/**
	 * 로그 제네릭 e [tag]<description>
	 * 
	 * @param tag 로그에 찍을 태그
	 * @param str 로그할 스트링
	 */
	public static void e(String tag, String str) {
		if (!Constants.IS_LOG) {
			return;
		}
		Log.e(LOG_TAG, "[" + tag + "] " + str);
	}

	/**
	 * 로그 제네릭 e [tag] <description>
	 * 
	 * @param tag 로그에 찍을 태그
	 * @param str 로그할 스트링
	 * @param tr 오류가능있는 개체 Throwable
	 */
	public static void e(String tag, String str, Throwable tr) {
		if (!Constants.IS_LOG) {
			return;
		}
		Log.e(LOG_TAG, "[" + tag + "] " + str, tr);
	}

	/**
	 * 로그 제네릭 [tag] <description>
	 * 
	 * @param priority 로그에 등급
	 * @param tag 로그에 찍을 태그
	 * @param str 로그할 스트링
	 */
	public static void log(int priority, String tag, String str) {
		if (!Constants.IS_LOG) {
			return;
		}
		Log.println(priority, LOG_TAG, "[" + tag + "]" + str);
	}
	
	private static void FileWriteLog(String Tag, String Msg, String LogLevel)
	{
		BufferedWriter bfw = null;
		try {
			if (mLogFilePath != null)
			{
				// The file is opened in append mode and closed after each line, so each call adds
				// exactly one line. Any IOException is dropped; the file is closed even then.
				bfw = new BufferedWriter(new FileWriter(mLogFilePath, true));
				// Line format: "MM-dd HH:mm:ss.SSS: level/tag(pid): message", where vv passes the
				// level "디버그".
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.KOREA);
				Date currentTime = new Date();
				String dTime = formatter.format(currentTime);

				bfw.write(dTime + ": ");
				bfw.write(LogLevel + "/");
				bfw.write(Tag + "(");
				bfw.write(android.os.Process.myPid() + "): ");
				bfw.write(Msg);
				bfw.newLine();
			}

		} catch (IOException e) {

		} finally {
			// 쓰다가 실패해도 파일은 닫는다
			if (bfw != null) {
				try {
					bfw.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Computed once, when LogUtils is first used, from TODISK_FOLDER_PATH at that moment. Later
	 * changes to that folder path are not seen.
	 */
	private static String mLogFilePath = Common.TODISK_FOLDER_PATH + "/log.txt";
}
