/*
 * Owns the app's SQLite database, whose four tables are described by public String arrays: element
 * 0 is the table name and the rest are column names, so every query indexes these arrays instead
 * of spelling names. onCreate builds all four tables. Reads go through query and toList, which
 * turn each row into a map from column name to string value and close the cursor. getInstance
 * shares one helper built on the application context, though the public constructor can still
 * create others.
 */
package cn.obrinex.lebo.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.entity.EPGInfo;
import cn.obrinex.lebo.entity.Entities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地数据库: 下载、搜索记录、节目预定、自定义频道
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "lebo.db";
	private static final int DB_VERSION = 1;

	/** 下载表: [0]表名 [1]_id [2]视频id [3]名称 [4]总大小 [5]缩略图 [6]下载地址(唯一) [7]集数 [8]是否完成 [9]已下载大小 [10]本地路径 [11]是否正在下载 */
	public static String[] TABLE_DOWNLOAD = { "download", "_id", "video_id",
			"name", "total_size", "thumb", "url", "episode_index", "finished",
			"downloaded_size", "path", "running" };
	/** 搜索记录表: [0]表名 [1]_id [2]内容 */
	public static String[] TABLE_SEARCH_RECORD = { "search_record", "_id",
			"content" };
	/** 预定表: [0]表名 [1]_id [2]日期 [3]频道id [4]节目名 [5]播出时间 [6]频道名 */
	public static String[] TABLE_SCHEDULE = { "schedule", "_id", "date",
			"channel_id", "name", "time", "channel" };
	/** 自定义频道表: [0]表名 [1]_id [2]名称 [3]地址(唯一) */
	public static String[] TABLE_CUSTOM = { "custom", "_id", "name", "url" };

	/**
	 * Created on the first getInstance call from MyApplication's context, so that context must
	 * already be set before any database use.
	 */
	private static MySQLiteOpenHelper instance;

	public MySQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized MySQLiteOpenHelper getInstance() {
		if (instance == null) {
			instance = new MySQLiteOpenHelper(MyApplication.getAppContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// url is UNIQUE, so inserting a second row with the same download address fails and
		// insert() returns -1 instead of throwing. finished, downloaded_size and running default
		// to 0, so a new row starts unfinished and idle.
		db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD[0] + " (" + TABLE_DOWNLOAD[1]
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + TABLE_DOWNLOAD[2] + " TEXT, "
				+ TABLE_DOWNLOAD[3] + " TEXT, " + TABLE_DOWNLOAD[4] + " INTEGER, "
				+ TABLE_DOWNLOAD[5] + " TEXT, " + TABLE_DOWNLOAD[6] + " TEXT UNIQUE, "
				+ TABLE_DOWNLOAD[7] + " INTEGER, " + TABLE_DOWNLOAD[8] + " INTEGER DEFAULT 0, "
				+ TABLE_DOWNLOAD[9] + " INTEGER DEFAULT 0, " + TABLE_DOWNLOAD[10] + " TEXT, "
				+ TABLE_DOWNLOAD[11] + " INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE " + TABLE_SEARCH_RECORD[0] + " ("
				+ TABLE_SEARCH_RECORD[1] + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TABLE_SEARCH_RECORD[2] + " TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_SCHEDULE[0] + " (" + TABLE_SCHEDULE[1]
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + TABLE_SCHEDULE[2] + " TEXT, "
				+ TABLE_SCHEDULE[3] + " TEXT, " + TABLE_SCHEDULE[4] + " TEXT, "
				+ TABLE_SCHEDULE[5] + " TEXT, " + TABLE_SCHEDULE[6] + " TEXT)");
		// The UNIQUE url here is how addToCustom detects a channel that is already saved.
		db.execSQL("CREATE TABLE " + TABLE_CUSTOM[0] + " (" + TABLE_CUSTOM[1]
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + TABLE_CUSTOM[2] + " TEXT, "
				+ TABLE_CUSTOM[3] + " TEXT UNIQUE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 查询结果的每一行转换为 列名 → 值 */
	private ArrayList<HashMap<String, Object>> toList(Cursor cursor) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			// Every column is read with getString, so numbers come back as text (an _id of 7
			// becomes "7") and NULL columns as null; callers parse as needed, as getSchedules
			// does.
			while (cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(map);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private ArrayList<HashMap<String, Object>> query(String[] table,
			String where, String[] args) {
		// null columns selects them all, and ordering by table[1], the AUTOINCREMENT _id, returns
		// rows in insertion order.
		return toList(getReadableDatabase().query(table[0], null, where, args,
				null, null, table[1]));
	}

	// ---------------- 通用 ----------------

	public Cursor select(String table, String[] columns, String where,
			String[] args) {
		// Unlike query, this returns the open cursor, and the caller must close it.
		return getReadableDatabase().query(table, columns, where, args, null,
				null, null);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return getWritableDatabase().insert(table, nullColumnHack, values);
	}

	/**
	 * Returns the number of rows removed; a null where removes every row in the table.
	 */
	public int delete(String table, String where, String[] args) {
		return getWritableDatabase().delete(table, where, args);
	}

	// ---------------- 自定义频道 ----------------

	/** 地址已存在时返回-1 */
	public long addToCustom(HashMap<String, Object> map) {
		ContentValues values = new ContentValues();
		// String.valueOf stores a missing entry as the text "null", not as SQL NULL.
		values.put(TABLE_CUSTOM[2], String.valueOf(map.get(TABLE_CUSTOM[2])));
		values.put(TABLE_CUSTOM[3], String.valueOf(map.get(TABLE_CUSTOM[3])));
		return getWritableDatabase().insert(TABLE_CUSTOM[0], null, values);
	}

	public int deleteCustom(String url) {
		return delete(TABLE_CUSTOM[0], TABLE_CUSTOM[3] + "=?", new String[] { url });
	}

	public ArrayList<HashMap<String, Object>> getCustomList() {
		return query(TABLE_CUSTOM, null, null);
	}

	// ---------------- 下载 ----------------

	public long addToDownload(ContentValues values) {
		return getWritableDatabase().insert(TABLE_DOWNLOAD[0], null, values);
	}

	/** 按下载地址(TABLE_DOWNLOAD[6])更新 */
	public int updateDownload(ContentValues values) {
		// The row is matched by the url inside values itself, so values must include the url
		// column; that column is rewritten with the same value.
		return getWritableDatabase().update(TABLE_DOWNLOAD[0], values,
				TABLE_DOWNLOAD[6] + "=?",
				new String[] { values.getAsString(TABLE_DOWNLOAD[6]) });
	}

	/** 按下载地址查询; 没有时返回空的Map */
	public HashMap<String, Object> getDownload(String url) {
		ArrayList<HashMap<String, Object>> list = query(TABLE_DOWNLOAD,
				TABLE_DOWNLOAD[6] + "=?", new String[] { url });
		// An empty map lets callers call get on the result without a null check, each column then
		// reading as null; getDownloaded below returns null instead.
		return list.isEmpty() ? new HashMap<String, Object>() : list.get(0);
	}

	/** 按名称查询; 没有时返回null */
	public HashMap<String, Object> getDownloaded(String name) {
		ArrayList<HashMap<String, Object>> list = query(TABLE_DOWNLOAD,
				TABLE_DOWNLOAD[3] + "=?", new String[] { name });
		// If several downloads share a name, the one with the lowest _id is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	public ArrayList<HashMap<String, Object>> getDownloads() {
		return query(TABLE_DOWNLOAD, null, null);
	}

	public ArrayList<HashMap<String, Object>> getDownloadsByVideoId(String videoId) {
		if (videoId == null) { // 列表中的视频还没有id: 没有它的下载
			return new ArrayList<HashMap<String, Object>>();
		}
		return query(TABLE_DOWNLOAD, TABLE_DOWNLOAD[2] + "=?",
				new String[] { videoId });
	}

	public int deleteDownload(String url) {
		return delete(TABLE_DOWNLOAD[0], TABLE_DOWNLOAD[6] + "=?", new String[] { url });
	}

	/** 删除已下载完成的记录 */
	public int deleteDownloadeds() {
		// The text "1" compared with the INTEGER column is converted to a number by SQLite's
		// affinity rules, so rows stored as 1 match.
		return delete(TABLE_DOWNLOAD[0], TABLE_DOWNLOAD[8] + "=?", new String[] { "1" });
	}

	/** 删除未下载完成的记录 */
	public int deleteDownloading() {
		// "<>" catches every row whose finished is not 1, including rows still at the default 0.
		return delete(TABLE_DOWNLOAD[0], TABLE_DOWNLOAD[8] + "<>?", new String[] { "1" });
	}

	// ---------------- 节目预定 ----------------

	/** 删除日期/时间早于给定值(yyyyMd, Hms)的预定 */
	public int deleteSchedule(String date, String time) {
		// Both columns are CAST to integers so the comparison is numeric rather than textual: a
		// row goes when its date is smaller, or its date is equal and its time is smaller. With
		// time 1200 and an equal date, a row at "930" is removed and one at "1200" is kept.
		return delete(TABLE_SCHEDULE[0], "CAST(" + TABLE_SCHEDULE[2]
				+ " AS INTEGER)<? OR (CAST(" + TABLE_SCHEDULE[2]
				+ " AS INTEGER)=? AND CAST(" + TABLE_SCHEDULE[5] + " AS INTEGER)<?)",
				new String[] { date, date, time });
	}

	public Entities getSchedules() {
		Entities entities = new Entities();
		for (HashMap<String, Object> map : query(TABLE_SCHEDULE, null, null)) {
			EPGInfo epg = new EPGInfo();
			// _id comes back from toList as a string, hence the parse; the other columns are
			// already strings or null.
			epg.set_id(Integer.parseInt("" + map.get(TABLE_SCHEDULE[1])));
			epg.setDate((String) map.get(TABLE_SCHEDULE[2]));
			epg.setChannelId((String) map.get(TABLE_SCHEDULE[3]));
			epg.setName((String) map.get(TABLE_SCHEDULE[4]));
			epg.setBroadcastTime((String) map.get(TABLE_SCHEDULE[5]));
			epg.setChannel((String) map.get(TABLE_SCHEDULE[6]));
			entities.addEntity(epg);
		}
		return entities;
	}
}
