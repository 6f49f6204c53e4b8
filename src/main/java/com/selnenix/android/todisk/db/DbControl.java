/*
 * Keeps a local SQLite record of downloads, with one row per file holding its sizes, hash,
 * category, state, owner and queue position. open() must be called before any other method,
 * because it is the only place that sets the database handle; close() releases it. A down_complete
 * value of 2 marks a finished download, and every query treats any other value as still pending.
 * down_seq orders each user's pending queue: insertContent appends at max+1,
 * updateDownLoadState(…, 2) resets it to 0, and updateDownLoadSeq reorders it. fetchAllContent
 * also checks rows against files in Common.TODISK_FOLDER_PATH and marks a row complete when the
 * file on disk has the stored size.
 */
package com.selnenix.android.todisk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.data.DownItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DbControl {

	// 다운로드 컬럼명
	public static final String BOARD_IDX_COLUMN = "board_idx"; // 게시판 인덱스
	public static final String FILE_IDX_COLUMN = "file_idx"; // 파일 인덱스
	public static final String REALNAME_COLUMN = "realname"; // 파일이름
	public static final String SIZE_COLUMN = "size"; // 전체 파일 사이즈
	public static final String SIZE2_COLUMN = "size2"; // 전체 파일 사이즈
	public static final String CATEGORY_COLUMN = "category"; // 카테고리
	public static final String ENCODE_HASH_COLUMN = "encode_hash"; // 암호화 해시 값
	public static final String DOWN_REGDATE_COLUMN = "down_regdate"; // 다운로드 받은 날짜
	public static final String PLAY_TIME_COLUMN = "play_time"; // 재생시간
	public static final String DOWNLOAD_SIZE_COLUMN = "donwload_size"; // 다운로드 사이즈
	/**
	 * Every query in this class splits rows on this column being 2 (finished) or not 2 (pending);
	 * new rows get the default 0.
	 */
	public static final String DOWN_COMPLETE_COLUMN = "down_complete"; // 다운로드 완료 상태
	/**
	 * Position in the owner's pending queue; numbering is per user, so two users can both have a
	 * row at 1.
	 */
	public static final String DOWN_SEQ_COLUMN = "down_seq"; // 순번
	public static final String TITLE_URL_COLUMN = "title_url"; // 타이틀 썸네일
	public static final String REQUEST_FILE_NAME_COLUMN = "request_fileName"; // 요청파일명
	public static final String TOTAL_CNT_COLUMN = "total_cnt"; // 콘텐츠 총 개수
	public static final String USER_ID_COLUMN = "user_id"; // 소유자 아이디

	private static final String DATABASE_NAME = "todisk";
	public static final String DATABASE_TABLE = "todisk_content_down";
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, which deletes every stored
	 * row.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * The fixed-width 14-digit pattern makes text order match time order, which the "down_regdate
	 * desc" sort in fetchCategoryContent relies on.
	 */
	private SimpleDateFormat dateFormat;

	private DatabaseHelper mDbHelper;
	/**
	 * Stays null until open() runs.
	 */
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Columns that are NOT NULL with no default must all be supplied by insertContent. By
		 * SQLite's type-affinity rules the LONG columns get NUMERIC affinity, so they still store
		 * whole numbers.
		 */
		private static final String DATABASE_TODISK_TABLE_CREATE = "CREATE TABLE "
				+ DATABASE_TABLE
				+ " ( "
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ BOARD_IDX_COLUMN
				+ " INTEGER NOT NULL, "
				+ FILE_IDX_COLUMN
				+ " INTEGER NOT NULL, "
				+ REALNAME_COLUMN
				+ " TEXT NOT NULL, "
				+ SIZE_COLUMN
				+ " LONG default 0,"
				+ SIZE2_COLUMN
				+ " TEXT NOT NULL,"
				+ CATEGORY_COLUMN
				+ " INTEGER not null , "
				+ ENCODE_HASH_COLUMN
				+ " TEXT NOT NULL,"
				+ DOWN_REGDATE_COLUMN
				+ " TEXT ,"
				+ PLAY_TIME_COLUMN
				+ " TEXT not null,"
				+ DOWNLOAD_SIZE_COLUMN
				+ " LONG default 0,"
				+ DOWN_COMPLETE_COLUMN
				+ " INTEGER default 0,"
				+ DOWN_SEQ_COLUMN
				+ " INTEGER default 0 ,"
				+ TITLE_URL_COLUMN
				+ " TEXT not null,"
				+ REQUEST_FILE_NAME_COLUMN
				+ " TEXT not null, "
				+ TOTAL_CNT_COLUMN
				+ " INTEGER default 0, "
				+ USER_ID_COLUMN
				+ " TEXT NOT NULL)";

		@Override
		public void onCreate(SQLiteDatabase db) {
			LogUtils.vv("Debug12", DATABASE_TODISK_TABLE_CREATE);
			// Runs only when the database file does not exist yet, triggered from
			// getWritableDatabase in open().
			db.execSQL(DATABASE_TODISK_TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No migration exists: any version increase discards all rows and builds the empty
			// table again.
			if (oldVersion < newVersion) { // 이전버전의 DB 테이블 삭제
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				onCreate(db);
			}
		}

	}

	private final Context mCtx;

	public DbControl(Context con) {
		this.mCtx = con;
		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	}

	/**
	 * getWritableDatabase creates or upgrades the schema if needed, and throws if the file cannot
	 * be opened. Returning this lets callers write new DbControl(ctx).open().
	 */
	public DbControl open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/** 다운로드 항목 추가 **/
	public long insertContent(DownItem downItem) {

		// DownMaxSeq only reads, so calling it here for the log does not change the sequence
		// stored below.
		LogUtils.vv("DEBUG12", "DownMaxSeq() : " + DownMaxSeq(downItem.getUser_id())+", 파일이름 : "+downItem.realname);
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(BOARD_IDX_COLUMN, downItem.board_idx);
		initialValues.put(FILE_IDX_COLUMN, downItem.file_idx);
		initialValues.put(REALNAME_COLUMN, downItem.realname);
		initialValues.put(SIZE_COLUMN, downItem.fileSize);
		initialValues.put(SIZE2_COLUMN, downItem.fileSize2);
		initialValues.put(CATEGORY_COLUMN, downItem.category);
		initialValues.put(ENCODE_HASH_COLUMN, downItem.encode_hash);
		initialValues.put(DOWN_REGDATE_COLUMN,
				dateFormat.format(new Date(System.currentTimeMillis())));
		initialValues.put(PLAY_TIME_COLUMN, downItem.play_time);
		// Appends the row to the end of its owner's queue. For example, if the user has seqs 1, 2
		// and 3, the new row gets 4; if the user has no rows, it gets 1.
		initialValues.put(DOWN_SEQ_COLUMN, DownMaxSeq(downItem.getUser_id()));
		initialValues.put(TITLE_URL_COLUMN, downItem.title_img);
		initialValues.put(REQUEST_FILE_NAME_COLUMN, downItem.requestFileName);
		initialValues.put(TOTAL_CNT_COLUMN, downItem.getTotalCnt());
		initialValues.put(USER_ID_COLUMN, downItem.getUser_id());

		// down_complete and the download size are not set here, so the row starts as pending with
		// size 0. Android's insert returns the new row id, or -1 on failure.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean updateDownloadSize(long file_size, int board_idx) {
		ContentValues args = new ContentValues();
		args.put(DOWNLOAD_SIZE_COLUMN, file_size);
		// Matches on board_idx, so every row of that board gets the same download size; returns
		// true if at least one row changed.
		return mDb.update(DATABASE_TABLE, args, BOARD_IDX_COLUMN + "=" + board_idx, null) > 0;
	}
	
	/**
	 * Moves the rows with this file_idx to a new owner and puts them at the end of that owner's
	 * queue. The sequence is computed from the new owner's rows before the update runs.
	 */
	public boolean updateUserId(int file_idx, String user_id){
		ContentValues args = new ContentValues();
		args.put(USER_ID_COLUMN, user_id);
		args.put(DOWN_SEQ_COLUMN, DownMaxSeq(user_id));
		
		return mDb.update(DATABASE_TABLE, args, FILE_IDX_COLUMN + "=" + file_idx, null)>0;
	}

	/**
	 * The database handle is closed first and then the helper that opened it.
	 */
	public void close() {
		mDb.close();
		SQLiteDatabase.releaseMemory();
		mDbHelper.close();
	}

	/**
	 * Returns one more than the largest down_seq among this user's rows; ifnull turns the
	 * empty-set max into 0, so a user with no rows gets 1.
	 */
	public int DownMaxSeq(String user_id) {
		int result = 0;
		Cursor cursor = mDb.rawQuery(
				"select ifnull(max(" + DOWN_SEQ_COLUMN + "),0)+1 from "
						+ DATABASE_TABLE +" where "+ USER_ID_COLUMN + "= ?",
				new String[] { String.valueOf(user_id) });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		}
		cursor.close();
		return result;
	}

	/** 리스트존재 여부 체크 **/
	public boolean isExist(int file_idx) {
		// True if any row has this file_idx, whatever its state or owner.
		boolean isExist = false;
		Cursor cursor = mDb.rawQuery(
				"select " + FILE_IDX_COLUMN + " from " + DATABASE_TABLE
						+ " where " + FILE_IDX_COLUMN + " =" + file_idx, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				isExist = true;
			}
			cursor.close();
		}
		return isExist;
	}

	/** 리스트존재 여부 체크 **/
	public boolean isDownload(String strName) {
		// True only while a row with this file name exists and is not yet finished; finished rows
		// are ignored.
		boolean isExist = false;
		Cursor cursor = mDb.rawQuery(
				"select " + FILE_IDX_COLUMN + " from " + DATABASE_TABLE
						+ " where " + REALNAME_COLUMN + " =? and "
						+ DOWN_COMPLETE_COLUMN + " != 2",
				new String[] { String.valueOf(strName) });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				isExist = true;
			}
			cursor.close();
		}
		return isExist;
	}

	/** 리스트존재 여부 체크 **/
	public boolean isDownload(int file_idx) {
		// Same test as the name-based overload, keyed by file_idx.
		boolean isExist = false;
		Cursor cursor = mDb.rawQuery(
				"select " + FILE_IDX_COLUMN + " from " + DATABASE_TABLE
						+ " where " + FILE_IDX_COLUMN + " =" + file_idx
						+ " and " + DOWN_COMPLETE_COLUMN + " != 2", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				isExist = true;
			}
			cursor.close();
		}
		return isExist;
	}

	public int downloadCompleteCnt(int board_idx, String user_id) {
		int cnt = 0;
		// Counts finished rows of one board for one user. Because count() aggregates all rows, the
		// bare file_idx column comes from one of the matched rows and is used only in the log.
		Cursor c = mDb.rawQuery(
				"select count(" + FILE_IDX_COLUMN + ")," + FILE_IDX_COLUMN
						+ " from " + DATABASE_TABLE + " where "
						+ BOARD_IDX_COLUMN + " =" + board_idx + " and "
						+ DOWN_COMPLETE_COLUMN + " = 2 and " + USER_ID_COLUMN + " =?",
				new String[] { String.valueOf(user_id) });
		if (c != null) {
			if (c.moveToFirst()) {
				cnt = c.getInt(0);
				Log.e("dw_debug", "Complete board_idx " + board_idx
						+ " file_idx = " + c.getInt(1) + "cnt = " + cnt);

			}
			c.close();
		}
		return cnt;
	}

	/**
	 * Counts the unfinished rows of one board for one user.
	 */
	public int downlodingStandby(int board_idx, String user_id) {
		int cnt = 0;
		Cursor c = mDb.rawQuery("select count(" + FILE_IDX_COLUMN + ") from "
				+ DATABASE_TABLE + " where " + BOARD_IDX_COLUMN + " ="
				+ board_idx + " and " + DOWN_COMPLETE_COLUMN + " != 2 and "+USER_ID_COLUMN+" =?",
				new String[] { String.valueOf(user_id) });
		if (c != null) {
			if (c.moveToFirst()) {
				cnt = c.getInt(0);
			}
			c.close();
		}
		return cnt;
	}
	
	/**
	 * 
	 * @return All Items
	 */

	public ArrayList<DownItem> fetchAllContent(int where_flag, String user_id) {
		ArrayList<DownItem> downlist = new ArrayList<DownItem>();
		String where;
		// A where_flag of 1 selects pending rows; any other value selects finished ones. Both are
		// limited to the given user.
		if (where_flag == 1)
			where = DOWN_COMPLETE_COLUMN + " != 2 and "+USER_ID_COLUMN+" =?";
		else
			where = DOWN_COMPLETE_COLUMN + " = 2 and "+USER_ID_COLUMN+" =?";

		// The numbered comments are the column positions that the getters below read. Adding or
		// reordering a column means updating both.
		Cursor dCursor = mDb.query(DATABASE_TABLE, new String[] { FILE_IDX_COLUMN, // 0
						BOARD_IDX_COLUMN, // 1
						REALNAME_COLUMN, // 2
						SIZE_COLUMN, // 3
						SIZE2_COLUMN, // 4
						CATEGORY_COLUMN, // 5
						ENCODE_HASH_COLUMN, // 6 
						DOWN_REGDATE_COLUMN, // 7
						PLAY_TIME_COLUMN, // 8
						DOWNLOAD_SIZE_COLUMN, // 9
						DOWN_COMPLETE_COLUMN, // 10
						DOWN_SEQ_COLUMN, // 11
						TITLE_URL_COLUMN, // 12
						REQUEST_FILE_NAME_COLUMN, // 13
						TOTAL_CNT_COLUMN,	//14
						USER_ID_COLUMN	//15
				}, where, new String[] { String.valueOf(user_id) }, null, null, DOWN_SEQ_COLUMN + " asc", null);

		if (dCursor != null) {
			while (dCursor.moveToNext()) {
				// 파일이 없거나 크기가 다르면 목록에 추가, 크기가 같으면 완료 처리
				File file = new File(Common.TODISK_FOLDER_PATH+"/"+dCursor.getString(2));
				// A row is listed when its file is missing or its length differs from the stored
				// size. For example, with a stored size of 1000, a 400-byte file keeps the row
				// listed. A 1000-byte file instead marks the row state 2 and leaves it out. For
				// already finished rows (where_flag not 1), that call also rewrites down_regdate
				// to the current time.
				if(file.exists()&&file.length()!=dCursor.getLong(3)||(!file.exists()))
					downlist.add(new DownItem.Builder()
										.setFile_idx(dCursor.getInt(0))
										.setBoard_idx(dCursor.getInt(1))
										.setRealname(dCursor.getString(2))
										.setFileSize(dCursor.getLong(3))
										.setFileSize2(dCursor.getString(4))
										.setCategory(dCursor.getInt(5))
										.setEncode_hash(dCursor.getString(6))
										.setDown_reg_date(dCursor.getString(7))
										.setPlay_time(dCursor.getString(8))
										.setDownload_size(dCursor.getLong(9))
										.setDown_complete(dCursor.getInt(10))
										.setDown_seq(dCursor.getInt(11))
										.setTitle_img(dCursor.getString(12))
										.setRequestFileName(dCursor.getString(13))
										.setTotalCnt(dCursor.getInt(14))
										.setUser_id(dCursor.getString(15))
										.build());
				else if(file.exists() && file.length() == dCursor.getLong(3))
					updateDownLoadState(dCursor.getInt(0), 2);
			}
			dCursor.close();
		}
		return downlist;
	}

	/** 다운로드완료 여부 체크 **/
	public boolean isDownComplete(int file_idx) {
		boolean isExist = false;
		Cursor cursor = mDb.rawQuery(
				"select count(" + FILE_IDX_COLUMN + ") from " + DATABASE_TABLE
						+ " where " + FILE_IDX_COLUMN + " =" + file_idx
						+ " and " + DOWN_COMPLETE_COLUMN + " = 2", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				if (cursor.getInt(0) > 0)
					isExist = true;
				else
					isExist = false;
			}
			cursor.close();
		}
		return isExist;
	}

	/** 사이즈 가져오기 **/
	public long getFileSize(int file_idx) {
		long size = 0;
		Cursor cursor = mDb.rawQuery("select " + SIZE_COLUMN + " from "
				+ DATABASE_TABLE + " where " + FILE_IDX_COLUMN + " =" + file_idx,
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				size = cursor.getLong(0);
			}
			cursor.close();
		}
		return size;
	}
	

	/**
	 * Category 0 selects every finished row; any other value also filters on category. Results are
	 * newest first by down_regdate. total_cnt and user_id are not read, so those fields keep the
	 * builder's defaults.
	 */
	public ArrayList<DownItem> fetchCategoryContent(int category) {
		ArrayList<DownItem> downlist = new ArrayList<DownItem>();
		String where;
		if (category == 0)
			where = DOWN_COMPLETE_COLUMN + " = 2";
		else
			where = DOWN_COMPLETE_COLUMN + " = 2 and " + CATEGORY_COLUMN + " = " +category;

		Cursor dCursor = mDb.query(DATABASE_TABLE, new String[] { FILE_IDX_COLUMN, // 0
						BOARD_IDX_COLUMN, // 1
						REALNAME_COLUMN, // 2
						SIZE_COLUMN, // 3
						SIZE2_COLUMN, // 4
						CATEGORY_COLUMN, // 5
						ENCODE_HASH_COLUMN, // 6 
						DOWN_REGDATE_COLUMN, // 7
						PLAY_TIME_COLUMN, // 8
						DOWNLOAD_SIZE_COLUMN, // 9
						DOWN_COMPLETE_COLUMN, // 10
						DOWN_SEQ_COLUMN, // 11
						TITLE_URL_COLUMN, // 12
						REQUEST_FILE_NAME_COLUMN, // 13
				}, where, null, null, null, DOWN_REGDATE_COLUMN + " desc", null);

		if (dCursor != null) {
			while (dCursor.moveToNext()) {
				Log.e("abcde", "INSERT DOWNLIST file_idx = " + dCursor.getInt(0)
						+ " board_idx = " + dCursor.getInt(1) + " realname = "
						+ dCursor.getString(2));
				DownItem bd = new DownItem.Builder()
						.setFile_idx(dCursor.getInt(0))
						.setBoard_idx(dCursor.getInt(1))
						.setRealname(dCursor.getString(2))
						.setFileSize(dCursor.getLong(3))
						.setFileSize2(dCursor.getString(4))
						.setCategory(dCursor.getInt(5))
						.setEncode_hash(dCursor.getString(6))
						.setDown_reg_date(dCursor.getString(7))
						.setPlay_time(dCursor.getString(8))
						.setDownload_size(dCursor.getLong(9))
						.setDown_complete(dCursor.getInt(10))
						.setDown_seq(dCursor.getInt(11))
						.setTitle_img(dCursor.getString(12))
						.setRequestFileName(dCursor.getString(13)).build();
				downlist.add(bd);
			}
			dCursor.close();
		}
		return downlist;
	}

	/** 다운로드 완료 list **/
	public ArrayList<DownItem> fetchCategoryContent() {
		ArrayList<DownItem> downlist = new ArrayList<DownItem>();
		String where = DOWN_COMPLETE_COLUMN + " = 2";

		Cursor dCursor = mDb.query(DATABASE_TABLE, new String[] { FILE_IDX_COLUMN, // 0
						REALNAME_COLUMN, // 1
						SIZE_COLUMN, // 2
				}, where, null, null, null, null, null);

		if (dCursor != null) {
			while (dCursor.moveToNext()) {
				Log.d("dw_debug", "INSERT DOWNLIST file_idx = " + dCursor.getInt(0)
						+ " board_idx = " + dCursor.getInt(1) + " realname = "
						+ dCursor.getString(2));
				DownItem bd = new DownItem.Builder()
						.setRealname(dCursor.getString(1))
						.setFileSize(dCursor.getLong(2))
						.setFile_idx(dCursor.getInt(0))
						.build();
				downlist.add(bd);
			}
			dCursor.close();
		}
		return downlist;
	}

	/**
	 * Every state change stamps down_regdate with the current time. Setting state 2 also sets
	 * down_seq to 0, below every queue position, so finished rows never raise DownMaxSeq.
	 */
	public boolean updateDownLoadState(int file_idx, int state) {
		ContentValues args = new ContentValues();
		args.put(DOWN_COMPLETE_COLUMN, state);
		args.put(DOWN_REGDATE_COLUMN,
				dateFormat.format(new Date(System.currentTimeMillis())));
		if (state == 2)
			args.put(DOWN_SEQ_COLUMN, 0);

		return mDb.update(DATABASE_TABLE, args,
				FILE_IDX_COLUMN + "=" + file_idx, null) > 0;
	}

	/**
	 * Moves the row to_idx from position from_seq to to_seq and shifts the rows of the same user
	 * between them.
	 * Moving from 2 to 5 turns seqs 3..5 into 2..4, then sets the row to 5; moving from 5 to 2
	 * turns 2..4 into 3..5, then sets the row to 2. Equal values shift nothing.
	 */
	public void updateDownLoadSeq(int from_file_idx, int to_idx, int from_seq,
			int to_seq) {
		// When from_seq equals to_seq, the else branch runs with an empty range (>= to and <
		// from), so only the final assignment changes anything.
		String from_sql = null;

		if (from_seq < to_seq) {
			from_sql = "update " + DATABASE_TABLE + " set " + DOWN_SEQ_COLUMN
					+ " = " + DOWN_SEQ_COLUMN + " - 1 where " + DOWN_SEQ_COLUMN
					+ " <= " + to_seq + " and " + DOWN_SEQ_COLUMN + " > "
					+ from_seq;

		} else {
			from_sql = "update " + DATABASE_TABLE + " set " + DOWN_SEQ_COLUMN
					+ " = " + DOWN_SEQ_COLUMN + " + 1 WHERE " + DOWN_SEQ_COLUMN
					+ " >= " + to_seq + " and " + DOWN_SEQ_COLUMN + " < "
					+ from_seq;
		}
		// 순번은 사용자별이므로 옮기는 행의 사용자 행만 민다
		from_sql += " and " + USER_ID_COLUMN + " = (select " + USER_ID_COLUMN + " from "
				+ DATABASE_TABLE + " where " + FILE_IDX_COLUMN + " = ?)";
		// The shift must run before this assignment. When moving from 2 to 5, the shift range (2,
		// 5] would otherwise catch the row just set to 5 and turn it into 4.
		String to_sql = "update " + DATABASE_TABLE + " set " + DOWN_SEQ_COLUMN
				+ " = " + to_seq + " where " + FILE_IDX_COLUMN + " =" + to_idx;

		LogUtils.vv("DEBUG12", "from_sql : " + from_sql);
		LogUtils.vv("DEBUG12", "to_sql : " + to_sql);
		// The ? in the subquery is bound to to_idx, so only rows of the moved row's owner are
		// shifted.
		mDb.execSQL(from_sql, new Object[] { to_idx });
		mDb.execSQL(to_sql);
	}

	/**
	 * Writes the position directly without shifting other rows, so two rows of one user can end up
	 * with the same seq.
	 */
	public void updateDownLoadSeq(DownItem downItem, int seq) {
		int file_idx = downItem.file_idx;
		String to_sql = "update " + DATABASE_TABLE + " set " + DOWN_SEQ_COLUMN
				+ " = " + seq + " where " + FILE_IDX_COLUMN + " =" + file_idx;
		mDb.execSQL(to_sql);
	}
	

	/**
	 * The string is placed right after "in", so the caller passes a parenthesized list such as
	 * "(3,7,9)". Matching rows are deleted whatever their state.
	 */
	public boolean deleteStorageContent(String file_idx) {
		boolean contents = mDb.delete(DATABASE_TABLE, FILE_IDX_COLUMN + " in "
				+ file_idx, null) > 0;
		return contents;
	}

	public boolean deleteStorageContent(int file_idx) {
		boolean contents = mDb.delete(DATABASE_TABLE, FILE_IDX_COLUMN + " ="
				+ file_idx, null) > 0;
		return contents;

	}
	/**
	 * Deletes only the unfinished rows of the board; finished downloads stay recorded.
	 */
	public boolean deleteContent(int board_idx) {
		boolean contents = mDb.delete(DATABASE_TABLE, BOARD_IDX_COLUMN + " = "
				+ board_idx + " and " + DOWN_COMPLETE_COLUMN + " != 2", null) > 0;
		return contents;

	}
	
	/**
	 * Counts rows with this file name across all users and states.
	 */
	public int isStorageContent(String fileName) {
		int cnt = 0;
		Cursor c = mDb.rawQuery("select count(" + FILE_IDX_COLUMN + ") from "
				+ DATABASE_TABLE + " where " + REALNAME_COLUMN + " = ?",
				new String[] { String.valueOf(fileName) });
		if (c != null) {
			if (c.moveToFirst()) {
				cnt = c.getInt(0);
			}
			c.close();
		}
		return cnt;
	}
	/** 소유자 아이디 가져오기 **/
	public String getUserId(int file_idx) {
		// Stays null when no row has this file_idx.
		String userID = null;
		Cursor cursor = mDb.rawQuery("select " + USER_ID_COLUMN + " from "
				+ DATABASE_TABLE + " where " + FILE_IDX_COLUMN + " =" + file_idx,
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				userID = cursor.getString(0);
			}
			cursor.close();
		}
		return userID;
	}
	

}
