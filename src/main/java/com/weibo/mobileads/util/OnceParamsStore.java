/*
 * Keeps name/value string pairs in a local SQLite table, tbl_onceparams, in a version-2 database
 * opened through the inner ParamsDbHelper. The store is a process-wide singleton bound to the
 * Context from the first getInstance call. Each public method goes through getDatabase, which
 * reopens the database if it was closed. saveParams inserts rows, loadParams reads them all into a
 * map, and clearParams deletes them all; the three are synchronized on the instance.
 */
package com.weibo.mobileads.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OnceParamsStore {
	private static OnceParamsStore instance = null;

	private Context context = null;
	private SQLiteDatabase database = null;

	private OnceParamsStore(Context context) {
		this.context = context;
		// Opens the database at once, creating the table on first use.
		getDatabase();
	}

	public static OnceParamsStore getInstance(Context context) {
		// Contexts passed to getInstance after the first call are ignored.
		if (instance == null) {
			instance = new OnceParamsStore(context);
		}
		return instance;
	}

	private SQLiteDatabase getDatabase() {
		// Reopens when the handle is missing or closed, so callers never work on a closed
		// database.
		if (database == null || !database.isOpen()) {
			ParamsDbHelper weatherDBHelper = new ParamsDbHelper(context);
			database = weatherDBHelper.getWritableDatabase();
		}
		return database;
	}

	public synchronized Map loadParams() {
		Cursor cursor = null;
		Map result = new HashMap();
		try {
			cursor = getDatabase().query("tbl_onceparams",
					new String[] { "paramname", "paramvalue" }, null, null,
					null, null, null);

			while (cursor.moveToNext()) {
				// Rows with the same name overwrite one another in the map; the last row the query
				// returns wins.
				result.put(cursor.getString(0), cursor.getString(1));
			}
		} catch (Exception e) {
			// On an error, the pairs read so far are returned and the cursor is still closed.
			LogUtils.error("clearParams", e);
		} finally {
			// 关闭游标
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public synchronized boolean saveParams(Map params) {
		boolean result = false;
		try {
			if (params != null) {
				Iterator it = params.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					ContentValues cv = new ContentValues();
					cv.put("paramname", (String) entry.getKey());
					cv.put("paramvalue", (String) entry.getValue());
					// A plain insert: saving a name already stored adds a second row rather than
					// replacing the first.
					getDatabase().insert("tbl_onceparams", null, cv);
				}
				// true once a non-null map has been walked, even an empty one; a null map gives
				// false.
				result = true;
			}
		} catch (Exception e) {
			LogUtils.error("saveParams Error." + e.getMessage(), e);
		}
		return result;
	}

	public synchronized void clearParams() {
		try {
			getDatabase().execSQL("delete from tbl_onceparams");
		} catch (Exception e) {
			LogUtils.error("clearParams", e);
		}
	}

	private class ParamsDbHelper extends SQLiteOpenHelper {

		public ParamsDbHelper(Context context) {
			super(context, "examplemobileadparams.db", null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists tbl_onceparams(paramname varchar(50),paramvalue varchar(50))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version rise drops the table with its rows and recreates it empty.
			if (newVersion > oldVersion) {
				// 数据库升级，删除旧数据表
				db.execSQL("DROP TABLE IF EXISTS tbl_onceparams");
				onCreate(db);
			}
		}
	}
}
