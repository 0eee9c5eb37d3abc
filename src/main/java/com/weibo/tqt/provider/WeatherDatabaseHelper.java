/*
 * Creates and migrates the SQLite schema behind the weather provider: the weather, forecast and
 * air_pi tables, an alarm table, and several homepage and comment tables. One lazily built
 * instance is shared through getInstance. onCreate builds every table in a single transaction.
 * onUpgrade applies step-by-step changes for old versions 1 and 2 and otherwise drops and rebuilds
 * everything. deleteRow is a static helper that narrows a caller's delete to the row id carried in
 * a URI.
 */
package com.weibo.tqt.provider;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

public class WeatherDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "tqt.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so each bump
	 * needs a matching step in the switch there.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Shared across callers; the first context passed to getInstance is the one the helper keeps,
	 * and later contexts are ignored.
	 */
	private static WeatherDatabaseHelper instance = null;

	static synchronized WeatherDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new WeatherDatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * Deletes the row a row URI names (its id is the row id the insert returned), within the
	 * caller's selection.
	 */
	static int deleteRow(SQLiteDatabase db, String table, Uri uri, String selection, String[] selectionArgs) {
		// concatenateWhere ANDs the caller's selection with the rowid test, or uses the rowid test
		// alone when selection is empty; the id is appended after the caller's arguments so the
		// placeholders line up. Example: a URI ending in /forecast/5 with selection "city_code =
		// ?" and args ["X"] becomes "(city_code = ?) AND (rowid = ?)" with ["X", "5"]. In
		// forecast, rowid equals _id; in weather and air_pi, _id is a plain column, so rowid there
		// is not _id.
		return db.delete(table, DatabaseUtils.concatenateWhere(selection, "rowid = ?"),
				DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }));
	}

	private WeatherDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A throw skips setTransactionSuccessful, so endTransaction rolls back every table created
		// so far.
		db.beginTransaction();
		try {
			createTables(db);

			createExtras(db);

			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}

	private void createTables(SQLiteDatabase database) {
		createAlarmTable(database);
		createWeatherTables(database);
		createHomepageTables(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The schema changes only when the version rises; an equal or lower new version leaves the
		// database untouched.
		if (newVersion <= oldVersion) {
			return;
		}

		db.beginTransaction();
		try {
			// Case 1 has no break and falls into case 2, so a version 1 database first gains
			// homepage_lifeV2 and then the is_history column. A version 2 database gets only the
			// column.
			switch (oldVersion) {
			case 1: /* upgrade from 1 to 2 */
				createHomepageLifeV2Table(db);
			case 2: /* upgrade from 2 to 3 */
				addIsHistoryColumn(db);
				break;
			// Any other stored version gets all tables dropped and recreated, so its rows are
			// lost.
			default: /* rebuild database */
				rebuildDatabase(db);
				break;
			}
			db.setTransactionSuccessful();
		} catch (Throwable ex) {
			// Any error during the steps falls back to a full rebuild inside the same transaction,
			// which is then committed.
			rebuildDatabase(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The create steps use plain CREATE TABLE, which fails if the table exists, so the drops must
	 * run first.
	 */
	private void rebuildDatabase(SQLiteDatabase database) {
		dropAllTables(database);
		createTables(database);
		createExtras(database);
	}

	/**
	 * Shared by fresh creation and the upgrade from version 1, so both paths end with the same
	 * table definition.
	 */
	private void createHomepageLifeV2Table(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE homepage_lifeV2"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id TEXT NOT NULL,type INTEGER DEFAULT 0,"
				+ "title TEXT,intro TEXT,intro2 TEXT,"
				+ "icon_url TEXT,icon_url2 TEXT,"
				+ "url TEXT,city_code TEXT NOT NULL,layout INTEGER DEFAULT "
				+ "2"
				+ ",time_stamp TEXT" + ");");
	}

	/**
	 * Fresh databases already create forecast with is_history, so this runs only on the upgrade
	 * path, where running it twice would fail on the duplicate column.
	 */
	private void addIsHistoryColumn(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE " + "forecast"
				+ " ADD " + "is_history"
				+ " INTEGER DEFAULT 0;");
	}

	/**
	 * dropTable uses IF EXISTS, so tables absent from older versions, such as homepage_lifeV2
	 * before version 2, do not stop the rebuild.
	 */
	private void dropAllTables(SQLiteDatabase database) {
		dropTable(database, "homepage_lifeV2");
		dropTable(database, "air_pi_comment");
		dropTable(database, "air_pi_more");
		dropTable(database, "homepage_recommend");
		dropTable(database, "homepage_life");
		dropTable(database, "hp_weather_info");
		dropTable(database, "air_pi");
		dropTable(database, "forecast");
		dropTable(database, "weather");
		dropTable(database, "alarm");
	}

	/**
	 * One row per scheduled alarm: an intent action with up to four key/value extras, plus trigger
	 * time, repeat settings, time of day, days-of-week and an enabled flag.
	 */
	private void createAlarmTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE " + "alarm" + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id_str" + " TEXT," + "name" + " TEXT,"
				+ "type" + " INTEGER DEFAULT 0,"
				+ "intent_action" + " TEXT,"
				+ "intent_extra_key1" + " TEXT,"
				+ "intent_extra1" + " TEXT,"
				+ "intent_extra_key2" + " TEXT,"
				+ "intent_extra2" + " TEXT,"
				+ "intent_extra_key3" + " TEXT,"
				+ "intent_extra3" + " TEXT,"
				+ "intent_extra_key4" + " TEXT,"
				+ "intent_extra4" + " TEXT,"
				+ "trigger_at_time" + " INTEGER DEFAULT 0,"
				+ "is_repeated" + " INTEGER DEFAULT 0,"
				+ "repeated_interval_time" + " INTEGER DEFAULT 0,"
				+ "hour" + " INTEGER DEFAULT 0,"
				+ "minutes" + " INTEGER DEFAULT 0,"
				+ "seconds" + " INTEGER DEFAULT 0,"
				+ "daysofweek" + " INTEGER DEFAULT 0,"
				+ "enabled" + " INTEGER DEFAULT 0" + ");");
	}

	private void createWeatherTables(SQLiteDatabase database) {
		// city_code is the primary key, so each city has at most one current-conditions row; _id
		// here is an ordinary column, not the rowid.
		database.execSQL("CREATE TABLE " + "weather" + " ("
				+ BaseColumns._ID + " INTEGER,"
				+ "city_code"
				+ " TEXT NOT NULL PRIMARY KEY,"
				+ "gmt" + " TEXT,"
				+ "valid" + " INTEGER DEFAULT 1,"
				+ "location" + " TEXT,"
				+ "pub_date" + " TEXT,"
				+ "current_ycode" + " INTEGER DEFAULT 0,"
				+ "current_code" + " INTEGER DEFAULT 0,"
				+ "current_temp" + " INTEGER DEFAULT 0,"
				+ "current_wind" + " TEXT,"
				+ "current_humidity" + " INTEGER DEFAULT 0,"
				+ "has_pm2_5" + " INTEGER DEFAULT 0,"
				+ "sun_set" + " TEXT,"
				+ "sun_rise" + " TEXT,"
				+ "life_sport" + " TEXT,"
				+ "life_comfort" + " TEXT,"
				+ "life_uv" + " TEXT,"
				+ "life_umbrella" + " TEXT,"
				+ "life_cold" + " TEXT,"
				+ "life_cwash" + " TEXT,"
				+ "life_cloth" + " TEXT,"
				+ "life_insolate" + " TEXT,"
				+ "life_car" + " TEXT,"
				+ "life_car2" + " TEXT,"
				+ "use_cache" + " INTEGER DEFAULT 1,"
				+ "utime" + " TEXT,"
				+ "weight" + " INTEGER DEFAULT 0" + ");");

		database.execSQL("CREATE INDEX weather_IDX ON " + "weather"
				+ " (" + "city_code" + ");");

		// _id INTEGER PRIMARY KEY aliases rowid, and city_code is not unique, so a city can hold
		// many forecast rows. is_history is included so new databases match upgraded ones.
		database.execSQL("CREATE TABLE " + "forecast" + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY,"
				+ "code2" + " INTEGER DEFAULT 0,"
				+ "wind" + " TEXT,"
				+ "code" + " INTEGER DEFAULT 0,"
				+ "high" + " INTEGER DEFAULT 0,"
				+ "date" + " TEXT," + "text" + " TEXT,"
				+ "low" + " INTEGER DEFAULT 0,"
				+ "city_code" + " TEXT,"
				+ "type" + "  INTEGER DEFAULT 0,"
				+ "is_history" + "  INTEGER DEFAULT 0" + ");");

		database.execSQL("CREATE INDEX forecast_IDX ON " + "forecast"
				+ " (" + "city_code" + ");");

		// Like weather, keyed by city_code, giving one air-quality row per city.
		database.execSQL("CREATE TABLE " + "air_pi" + " ("
				+ BaseColumns._ID + " INTEGER,"
				+ "city_code"
				+ " TEXT NOT NULL PRIMARY KEY,"
				+ "value" + " INTEGER DEFAULT 0,"
				+ "critical_pollutants" + " TEXT,"
				+ "level" + " INTEGER DEFAULT 0,"
				+ "description" + " TEXT,"
				+ "brief" + " TEXT," + "detail" + " TEXT,"
				+ "source" + " TEXT," + "time" + " TEXT,"
				+ "pm25" + " INTEGER DEFAULT 0," + "pm10"
				+ " INTEGER DEFAULT 0," + "so2"
				+ " INTEGER DEFAULT 0," + "no2" + "  INTEGER DEFAULT 0" + ");");

		database.execSQL("CREATE INDEX air_pi_IDX ON " + "air_pi"
				+ " (" + "city_code" + ");");
	}

	private void createHomepageTables(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE homepage_life"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id TEXT NOT NULL,"
				+ "title TEXT,introduction TEXT,"
				+ "icon_url TEXT,icon_url2 TEXT,"
				+ "city_code TEXT NOT NULL,time_stamp TEXT" + ");");

		createHomepageLifeV2Table(database);

		database.execSQL("CREATE TABLE "
				+ "homepage_recommend" + "("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id" + " TEXT NOT NULL,"
				+ "style" + " INTEGER DEFAULT 0,"
				+ "style_detail" + " INTEGER DEFAULT 0,"
				+ "title" + " TEXT,"
				+ "icon_url" + " TEXT,"
				+ "pic_url" + " TEXT,"
				+ "detail" + " TEXT," + "stars" + " INTEGER DEFAULT 0,"
				+ "new_count" + " INTEGER DEFAULT 0,"
				+ "uri" + " TEXT," + "status_id" + " TEXT,"
				+ "city_code" + " TEXT NOT NULL,"
				+ "time_stamp" + " TEXT" + ");");

		database.execSQL("CREATE TABLE "
				+ "air_pi_more" + "("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "rank" + " INTEGER DEFAULT 0,"
				+ "rank_city_count" + " INTEGER DEFAULT 0,"
				+ "rank_url" + " TEXT," + "status_id" + " TEXT,"
				+ "daily_date" + " TEXT," + "daily_value" + " INTEGER DEFAULT 0,"
				+ "city_code" + " TEXT NOT NULL,"
				+ "time_stamp" + " TEXT" + ");");

		database.execSQL("CREATE TABLE "
				+ "air_pi_comment" + "("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id_str" + " TEXT NOT NULL,"
				+ "wb_id_str" + " TEXT NOT NULL,"
				+ "cm_wb_id_str" + " TEXT NULL,"
				+ "text" + " TEXT NULL,"
				+ "user_id" + " TEXT NOT NULL," + "user_name" + " TEXT NULL,"
				+ "user_pic" + " TEXT NULL," + "total" + " INTEGER DEFAULT 0,"
				+ "city_code" + " TEXT NOT NULL," + "time_stamp" + " TEXT" + ");");

		database.execSQL("CREATE TABLE "
				+ "hp_weather_info" + "(" + BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + "sendible_temp"
				+ " INTEGER DEFAULT 0," + "city_code" + " TEXT NOT NULL,"
				+ "time_stamp" + " TEXT" + ");");
	}

	private void createExtras(SQLiteDatabase database) {
	}

	private static void dropTable(SQLiteDatabase database, String tableName) {
		database.execSQL("DROP TABLE IF EXISTS " + tableName + ";");
	}
}
