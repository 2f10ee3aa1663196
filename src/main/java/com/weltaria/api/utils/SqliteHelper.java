/*
 * Local SQLite store for the SDK with two tables. api_data holds ad payloads keyed by platform id
 * and ad type, and each payload is handed out once: it is read, then deleted. track_data counts
 * report events per platform, ad type, report type and calendar day. The instance methods reach
 * the database through the static instance, so getInstance must run before them; releaseInstance
 * closes that instance and clears it. insertTrackData uses queryAll to find today's row, then
 * either increments its count or inserts a new row with count 1, and exportDB copies the database
 * file to the app's external downloads directory.
 */
package com.weltaria.api.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqliteHelper extends SQLiteOpenHelper {

	private static final String LOCAL_TRACK_DATA = "track_data";
	private static final String TABLE_API = "api_data";
	private static final String DB_NAME = "api.db";
	private static final int DB_VERSION = 1;
	/**
	 * Reads address columns by position, so this order matters: getAdData takes _id from index 0
	 * and ad_data from the last index.
	 */
	private static final String[] api_table_field = { "_id", "api_id",
			"ad_type", "ad_data" };
	private static final String[] track_table_field = { "_id", "api_id",
			"ad_type", "track_type", "count", "day" };
	private static final String sql_create_table_api = "create table "
			+ TABLE_API + "(" + api_table_field[0]
			+ " INTEGER PRIMARY KEY autoincrement," + api_table_field[1]
			+ " INTEGER not null, " + api_table_field[2]
			+ " VARCHAR(40) not null, " + api_table_field[3] + " TEXT);";

	/**
	 * count starts at 1 when a row is inserted, and day holds yyyy-MM-dd text from getDay, so rows
	 * are split per calendar day.
	 */
	private static final String sql_create_table_track = "create table "
			+ LOCAL_TRACK_DATA + "(" + track_table_field[0]
			+ " INTEGER PRIMARY KEY autoincrement," + track_table_field[1]
			+ " INTEGER not null, " + track_table_field[2]
			+ " VARCHAR(40) not null, " + track_table_field[3]
			+ " VARCHAR(40) not null," + track_table_field[4]
			+ " INTEGER DEFAULT 1, " + track_table_field[5]
			+ " VARCHAR(40) );";

	private static SqliteHelper instence = null;

	/**
	 * Builds the shared helper only once, so the context from the first call is the one kept;
	 * later contexts are ignored.
	 */
	public synchronized static SqliteHelper getInstance(Context ctx) {
		if (instence == null) {
			synchronized (SqliteHelper.class) {
				if (instence == null) {
					instence = new SqliteHelper(ctx);
				}
			}
		}	
		return instence;
	}
	/**
	 * Nulling the field after close lets the next getInstance build a new helper; any exception
	 * from close is swallowed.
	 */
	public static void releaseInstance(){
		try {
			if (instence != null ){
				instence.close();
				instence=null;
			}	
		} catch (Exception e) {
		}
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sql_create_table_api);
		db.execSQL(sql_create_table_track);
	}

	/**
	 * With the version fixed at 1, an existing database is never migrated here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public SqliteHelper(Context ctx) {
		this(ctx, DB_NAME, null, DB_VERSION);
	}

	public SqliteHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(ctx, name, factory, version);
	}

	/**
	 * 从本地获取广告数据
	 * 
	 * @param api_id
	 *            平台id
	 * @param ad_type
	 *            广告类型（BANNER等等）
	 */
	public String getAdData(int api_id, String ad_type) {
		// Only the first matching row is used. It is deleted by its _id right after reading, so
		// two stored payloads for the same platform and type are returned on two successive calls.
		// The result is null when no row matches or on any error.
		String whereLeft = api_table_field[1] + "=? and " + api_table_field[2]
				+ "=?";
		String[] whereRight = new String[] { Integer.toString(api_id), ad_type };
		String ad_data = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = instence.getReadableDatabase();
			cursor = db.query(TABLE_API, api_table_field, whereLeft,
					whereRight, null, null, null);
			if (cursor.moveToFirst()) {
				// The last index is 3, the ad_data column.
				ad_data = cursor.getString(api_table_field.length - 1);
				int id = cursor.getInt(0);
				cursor.close();
				//数据只用一次，删除数据
				db.delete(TABLE_API, api_table_field[0] + "=?",
						new String[] { Integer.toString(id) });
			}
		} catch (Exception e) {
			Logger.LogD("API", "getAdData e:" + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ad_data;
	}

	/**
	 * Each call adds a new row with no check for existing ones, so payloads for the same key pile
	 * up until getAdData takes them out one at a time.
	 */
	public void insertAdData(int api_id, String ad_type, String ad_data) {
		try {
			SQLiteDatabase db = instence.getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(api_table_field[1], api_id);
			cv.put(api_table_field[2], ad_type);
			cv.put(api_table_field[3], ad_data);
			db.insert(TABLE_API, null, cv);
			Logger.LogD("API", "API数据插入成功");

		} catch (Exception e) {
			Logger.LogD("API", "insertAdData e:" + e.getMessage());
		}
	}

	/**
	 * 上报数据本地缓存，按平台、广告类型、上报类型和日期累计数量。
	 */
	public void insertTrackData(int api_id, String ad_type, String track_type) {
		try {
			SQLiteDatabase database = instence.getReadableDatabase();
			// Matches only rows dated today, so yesterday's counts are left alone and today's
			// first event goes to the insert branch.
			List<Track> list = queryAll(api_id, ad_type, track_type);
			if (list.size() > 0) {
				//当天已有记录，数量累加一次。
				Track track = list.get(0);
				database.beginTransaction();
				ContentValues values = new ContentValues();
				// The pre-increment makes the stored value and the logged value the same new
				// count; for example, 3 becomes 4 in both.
				values.put(track_table_field[4], ++track.count);
				database.update(LOCAL_TRACK_DATA, values, "_id=?",
						new String[] { Integer.toString(track._id) });
				database.setTransactionSuccessful();
				database.endTransaction();
				Logger.LogD(
						"API",
						String.format(
								"更新上报数据-平台%d,广告类型(%s),上报类型(%s),数量(%d),时间(%s)",
								track.api_id, track.ad_type, track.track_type,
								track.count, track.day));
			} else {
				database.beginTransaction();
				ContentValues cv = new ContentValues();
				cv.put(track_table_field[1], api_id);
				cv.put(track_table_field[2], ad_type);
				cv.put(track_table_field[3], track_type);
				cv.put(track_table_field[4], 1);
				// The date comes from the device clock in the default time zone; after midnight
				// the lookup misses, and a fresh row starts at 1.
				cv.put(track_table_field[5], getDay(System.currentTimeMillis()));
				database.insert(LOCAL_TRACK_DATA, "", cv);
				database.setTransactionSuccessful();
				database.endTransaction();
				Logger.LogD("API", "插入上报数据成功。");
			}

		} catch (Exception e) {
			Logger.LogD("API", "insertTrackData e:" + e.getMessage());
		}
	}

	public List<Track> queryAll(int api_id, String ad_type, String track_type) {
		List<Track> list = new ArrayList<>();
		try {
			SQLiteDatabase database = instence.getReadableDatabase();
			database.beginTransaction();
			// api_id is joined into the SQL as an int, while the string keys are bound as
			// arguments. String.valueOf turns a null type into the text "null", which only matches
			// rows that store that literal text.
			String sql = "select * from " + LOCAL_TRACK_DATA + " where "
					+ track_table_field[1] + " = " + api_id + " and "
					+ track_table_field[2] + " = ? and "
					+ track_table_field[3] + " = ? and "
					+ track_table_field[5] + "= ?";
			Cursor result = database.rawQuery(sql, new String[] {
					String.valueOf(ad_type), String.valueOf(track_type),
					getDay(System.currentTimeMillis()) });
			// On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
			// skipped and an empty list is returned.
			result.moveToFirst();
			while (!result.isAfterLast()) {
				Track track = new Track();
				track._id = result.getInt(result
						.getColumnIndex(track_table_field[0]));
				track.api_id = result.getInt(result
						.getColumnIndex(track_table_field[1]));
				track.ad_type = result.getString(result
						.getColumnIndex(track_table_field[2]));
				track.track_type = result.getString(result
						.getColumnIndex(track_table_field[3]));
				track.count = result.getInt(result
						.getColumnIndex(track_table_field[4]));
				track.day = result.getString(result
						.getColumnIndex(track_table_field[5]));
				list.add(track);
				result.moveToNext();
			}
			database.setTransactionSuccessful();
			database.endTransaction();
			result.close();
			return list;
		} catch (Exception e) {
			// After an error the list is returned as built so far, which may be empty or partly
			// filled.
			Logger.LogD("API", "queryAll e:" + e.getMessage());
		}
		return list;
	}

	/**
	 * Formats with the default time zone, for example as "2000-01-31"; a new formatter is created
	 * on each call.
	 */
	private String getDay(long lt) {
		// 创建一个SimpleDateFormat对象，并指定转换的格式。
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// 将时间戳转换为时间
		Date date = new Date(lt);
		// 将时间格式化为yyyy-MM-dd
		String res = simpleDateFormat.format(date);
		return res;
	}

	public static void exportDB(Context ctx) {
		if (ctx == null) {
			return;
		}
		// Copies only when the database file exists. FileOutputStream truncates any earlier copy
		// before the transfer, and on failure the stack trace is printed and no toast is shown.
		File source = ctx.getDatabasePath(DB_NAME);
		if (source.exists()) {
			File desDir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			File des = new File(desDir, DB_NAME);
			FileChannel inChannel = null;
			FileChannel outChannel = null;
			try {
				des.createNewFile();
				inChannel = new FileInputStream(source).getChannel();
				outChannel = new FileOutputStream(des).getChannel();
				inChannel.transferTo(0, inChannel.size(), outChannel);
				SDKCommonFunc.showToast(ctx, String.format(
						"广告数据库导出成功:%s", des.getAbsoluteFile()));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (inChannel != null)
						inChannel.close();
					if (outChannel != null)
						outChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
