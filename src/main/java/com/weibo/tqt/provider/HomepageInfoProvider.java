/*
 * Serves six homepage tables from the WeatherDatabaseHelper database through the ContentResolver
 * API, choosing the table by matching the URI path to a numeric code. Each call takes a fresh
 * database from the helper that onCreate stores, so onCreate must run before any query or write.
 * Table URIs support query, insert, update and delete with the caller's selection, while row URIs
 * are acted on only by delete. Each write that changes rows posts a change notice, and each
 * returned cursor watches its table's contract URI so that observers see those notices.
 */
package com.weibo.tqt.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class HomepageInfoProvider extends ContentProvider {
	/**
	 * Set once in onCreate; each method asks it for a readable or writable database per call
	 * instead of keeping one open here.
	 */
	private SQLiteOpenHelper dbHelper;
	
	/**
	 * Starts from NO_MATCH, so an unregistered path gives -1. The static block fills it once when
	 * the class loads, before any instance uses it.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	// even codes match a whole table, odd codes a single row of it
	static {
		uriMatcher.addURI("sina.mobile.tianqitongtv.HomepageInfoProvider", "homepage_life", 0);
		// The # wildcard accepts only a numeric segment, so homepage_life/12 gives code 1 while
		// homepage_life/abc gives -1.
		uriMatcher.addURI("sina.mobile.tianqitongtv.HomepageInfoProvider", "homepage_life/#", 1);
		uriMatcher.addURI("sina.mobile.tianqitongtv.HomepageInfoProvider", "homepage_recommend", 2);
		uriMatcher.addURI("sina.mobile.tianqitongtv.HomepageInfoProvider", "homepage_recommend/#", 3);
		uriMatcher.addURI("sina.mobile.tianqitongtv.HomepageInfoProvider", "air_pi_more", 4);
		uriMatcher.addURI("sina.mobile.tianqitongtv.HomepageInfoProvider", "air_pi_more/#", 5);
		uriMatcher.addURI("sina.mobile.tianqitongtv.HomepageInfoProvider", "air_pi_comment", 6);
		uriMatcher.addURI("sina.mobile.tianqitongtv.HomepageInfoProvider", "air_pi_comment/#", 7);
		uriMatcher.addURI("sina.mobile.tianqitongtv.HomepageInfoProvider", "hp_weather_info", 8);
		uriMatcher.addURI("sina.mobile.tianqitongtv.HomepageInfoProvider", "hp_weather_info/#", 9);
		//V2
		uriMatcher.addURI("sina.mobile.tianqitongtv.HomepageInfoProvider", "homepage_lifeV2", 10);
		// The V2 life table adds the pair 10 and 11 after the five original pairs, keeping the
		// rule that a table's code is even and its row code is that number plus one.
		uriMatcher.addURI("sina.mobile.tianqitongtv.HomepageInfoProvider", "homepage_lifeV2/#", 11);
	}

	@Override
	public boolean onCreate() {
		// Uses the same WeatherDatabaseHelper.getInstance call as the other providers here;
		// returning true reports a successful load to the framework.
		dbHelper = WeatherDatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Uri homepageContentUri = null;
		// Only reads happen here; insert, delete and update ask for a writable database instead.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		// NO_MATCH (-1) falls through every case, so an unknown path returns null.
		int uriValue = uriMatcher.match(uri);
		switch (uriValue) {
		case 0:
			// Projection, selection, arguments and sort order go straight to SQLite with no
			// grouping, so a null projection returns every column.
			cursor = db.query("homepage_life", projection, selection, selectionArgs, null, null, sortOrder);
			homepageContentUri = HomepageContract.HomepageLife.contentUri;
			break;
		// Odd row codes only set the notice URI and leave cursor null, so a query on
		// homepage_life/5 returns null rather than that row.
		case 1:
			homepageContentUri = HomepageContract.HomepageLife.contentUri;
			break;
		case 2:
			cursor = db.query("homepage_recommend", projection, selection, selectionArgs, null, null, sortOrder);
			homepageContentUri = HomepageContract.HomepageRecommend.contentUri;
			break;
		case 3:
			homepageContentUri = HomepageContract.HomepageRecommend.contentUri;
			break;
		case 4:
			cursor = db.query("air_pi_more", projection, selection, selectionArgs, null, null, sortOrder);
			homepageContentUri = HomepageContract.AirPiMore.contentUri;
			break;
		case 5:
			homepageContentUri = HomepageContract.AirPiMore.contentUri;
			break;
		case 6:
			cursor = db.query("air_pi_comment", projection, selection, selectionArgs, null, null, sortOrder);
			homepageContentUri = HomepageContract.AirPiComment.contentUri;
			break;
		case 7:
			homepageContentUri = HomepageContract.AirPiComment.contentUri;
			break;
		case 8:
			cursor = db.query("hp_weather_info", projection, selection, selectionArgs, null, null, sortOrder);
			homepageContentUri = HomepageContract.HomepageWeatherInfo.contentUri;
			break;
		case 9:
			homepageContentUri = HomepageContract.HomepageWeatherInfo.contentUri;
			break;
		//V2
		case 10:
			cursor = db.query("homepage_lifeV2", projection, selection, selectionArgs, null, null, sortOrder);
			homepageContentUri = HomepageContract.HomepageLifeV2.contentUri;
			break;
		case 11:
			homepageContentUri = HomepageContract.HomepageLifeV2.contentUri;
			break;
		}
		// Each cursor watches its table URI, so the notices of later writes reach its users.
		if (cursor != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), homepageContentUri);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, matched or not, so no MIME type is reported.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri homepageContentUri = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Context context = getContext();
		// Starts at 0 so that odd and unmatched codes, which skip every case, fail the rowId > 0
		// test below and return null.
		long rowId = 0;
		switch (uriMatcher.match(uri)) {
		case 0:
			rowId = db.insert("homepage_life", null, values);
			homepageContentUri = Uri.parse("content://sina.mobile.tianqitongtv.HomepageInfoProvider/homepage_life/" + rowId);
			break;
		case 2:
			rowId = db.insert("homepage_recommend", null, values);
			homepageContentUri = Uri.parse("content://sina.mobile.tianqitongtv.HomepageInfoProvider/homepage_recommend/" + rowId);
			break;
		case 4:
			rowId = db.insert("air_pi_more", null, values);
			homepageContentUri = Uri.parse("content://sina.mobile.tianqitongtv.HomepageInfoProvider/air_pi_more/" + rowId);
			break;
		case 6:
			rowId = db.insert("air_pi_comment", null, values);
			homepageContentUri = Uri.parse("content://sina.mobile.tianqitongtv.HomepageInfoProvider/air_pi_comment/" + rowId);
			break;
		case 8:
			rowId = db.insert("hp_weather_info", null, values);
			homepageContentUri = Uri.parse("content://sina.mobile.tianqitongtv.HomepageInfoProvider/hp_weather_info/" + rowId);
			break;
		case 10:
			rowId = db.insert("homepage_lifeV2", null, values);
			homepageContentUri = Uri.parse("content://sina.mobile.tianqitongtv.HomepageInfoProvider/homepage_lifeV2/" + rowId);
			break;
		}
		// A failed insert (-1) and a skipped insert (0) both send no notice. The notice goes to
		// the new row's URI, a child path of the table URI that cursors watch.
		if (rowId > 0) {
			context.getContentResolver().notifyChange(homepageContentUri, null);
			return homepageContentUri;
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Uri homepageContentUri = null; 
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Context context = getContext();
		// Stays 0 for an unmatched URI, so nothing is deleted and no notice is sent.
		int deletedRowsNumber = 0;
		// Odd row codes delete only the row whose id the URI names, within the selection.
		switch (uriMatcher.match(uri)) {
		case 0:
			// With a null selection, SQLiteDatabase.delete removes every row of the table and
			// returns that count.
			deletedRowsNumber = db.delete("homepage_life", selection, selectionArgs);
			homepageContentUri = HomepageContract.HomepageLife.contentUri;
			break;
		case 1:
			// A row delete still notifies the table's contract URI, not the row URI, so observers
			// of the whole table refresh.
			deletedRowsNumber = WeatherDatabaseHelper.deleteRow(db, "homepage_life", uri, selection, selectionArgs);
			homepageContentUri = HomepageContract.HomepageLife.contentUri;
			break;
		case 2:
			deletedRowsNumber = db.delete("homepage_recommend", selection, selectionArgs);
			homepageContentUri = HomepageContract.HomepageRecommend.contentUri;
			break;
		case 3:
			deletedRowsNumber = WeatherDatabaseHelper.deleteRow(db, "homepage_recommend", uri, selection, selectionArgs);
			homepageContentUri = HomepageContract.HomepageRecommend.contentUri;
			break;
		case 4:
			deletedRowsNumber = db.delete("air_pi_more", selection, selectionArgs);
			homepageContentUri = HomepageContract.AirPiMore.contentUri;
			break;
		case 5:
			deletedRowsNumber = WeatherDatabaseHelper.deleteRow(db, "air_pi_more", uri, selection, selectionArgs);
			homepageContentUri = HomepageContract.AirPiMore.contentUri;
			break;
		case 6:
			deletedRowsNumber = db.delete("air_pi_comment", selection, selectionArgs);
			homepageContentUri = HomepageContract.AirPiComment.contentUri;
			break;
		case 7:
			deletedRowsNumber = WeatherDatabaseHelper.deleteRow(db, "air_pi_comment", uri, selection, selectionArgs);
			homepageContentUri = HomepageContract.AirPiComment.contentUri;
			break;
		case 8:
			deletedRowsNumber = db.delete("hp_weather_info", selection, selectionArgs);
			homepageContentUri = HomepageContract.HomepageWeatherInfo.contentUri;
			break;
		case 9:
			deletedRowsNumber = WeatherDatabaseHelper.deleteRow(db, "hp_weather_info", uri, selection, selectionArgs);
			homepageContentUri = HomepageContract.HomepageWeatherInfo.contentUri;
			break;
		//V2
		case 10:
			deletedRowsNumber = db.delete("homepage_lifeV2", selection, selectionArgs);
			homepageContentUri = HomepageContract.HomepageLifeV2.contentUri;
			break;
		case 11:
			deletedRowsNumber = WeatherDatabaseHelper.deleteRow(db, "homepage_lifeV2", uri, selection, selectionArgs);
			homepageContentUri = HomepageContract.HomepageLifeV2.contentUri;
			break;
		}
		// When the selection matches nothing, the count is 0 and no notice is posted.
		if (deletedRowsNumber > 0) {
			context.getContentResolver().notifyChange(homepageContentUri, null);
		}
		return deletedRowsNumber;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Uri homepageContentUri = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Row codes leave this at 0, so an update through homepage_recommend/3 changes nothing,
		// returns 0 and posts no notice.
		int updateRowsNumber = 0;
		switch (uriMatcher.match(uri)) {
		case 0:
			// A null selection updates every row of the table; the count returned is the number of
			// rows changed.
			updateRowsNumber = db.update("homepage_life", values, selection, selectionArgs);
			homepageContentUri = HomepageContract.HomepageLife.contentUri;
			break;
		case 1:
			homepageContentUri = HomepageContract.HomepageLife.contentUri;
			break;
		case 2:
			updateRowsNumber = db.update("homepage_recommend", values, selection, selectionArgs);
			homepageContentUri = HomepageContract.HomepageRecommend.contentUri;
			break;
		case 3:
			homepageContentUri = HomepageContract.HomepageRecommend.contentUri;
			break;
		case 4:
			updateRowsNumber = db.update("air_pi_more", values, selection, selectionArgs);
			homepageContentUri = HomepageContract.AirPiMore.contentUri;
			break;
		case 5:
			homepageContentUri = HomepageContract.AirPiMore.contentUri;
			break;
		case 6:
			updateRowsNumber = db.update("air_pi_comment", values, selection, selectionArgs);
			homepageContentUri = HomepageContract.AirPiComment.contentUri;
			break;
		case 7:
			homepageContentUri = HomepageContract.AirPiComment.contentUri;
			break;
		case 8:
			updateRowsNumber = db.update("hp_weather_info", values, selection, selectionArgs);
			homepageContentUri = HomepageContract.HomepageWeatherInfo.contentUri;
			break;
		case 9:
			homepageContentUri = HomepageContract.HomepageWeatherInfo.contentUri;
			break;
		//V2
		case 10:
			updateRowsNumber = db.update("homepage_lifeV2", values, selection, selectionArgs);
			homepageContentUri = HomepageContract.HomepageLifeV2.contentUri;
			break;
		case 11:
			homepageContentUri = HomepageContract.HomepageLifeV2.contentUri;
			break;
		}
		if (updateRowsNumber > 0) {
			// The context is fetched only when a notice is due, unlike insert and delete, which
			// read it up front.
			getContext().getContentResolver().notifyChange(homepageContentUri, null);
		}
		return updateRowsNumber;
	}

}
