/*
 * Serves the weather, forecast and air_pi tables from the WeatherDatabaseHelper database, mapping
 * each URI path to a table through numeric matcher codes. Table URIs support query, insert, update
 * and delete, while row URIs are acted on only by delete, which passes them to
 * WeatherDatabaseHelper.deleteRow. Each write that changes rows posts a change notice, and cursors
 * watch their table's WeatherContract URI to receive those notices.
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

public class WeatherInfoProvider extends ContentProvider {
	/**
	 * Set in onCreate; each call asks it for a database instead of keeping one open here.
	 */
	private SQLiteOpenHelper dbHelper;
	
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	// even codes match a whole table, odd codes a single row of it
	static {
		uriMatcher.addURI("sina.mobile.tianqitongtv.WeatherInfoProvider", "weather", 0);
		// The # wildcard matches only digits, so weather/3 gives 1 and weather/x gives -1, which
		// reaches no case in any method.
		uriMatcher.addURI("sina.mobile.tianqitongtv.WeatherInfoProvider", "weather/#", 1);
		uriMatcher.addURI("sina.mobile.tianqitongtv.WeatherInfoProvider", "forecast", 2);
		uriMatcher.addURI("sina.mobile.tianqitongtv.WeatherInfoProvider", "forecast/#", 3);
		uriMatcher.addURI("sina.mobile.tianqitongtv.WeatherInfoProvider", "air_pi", 4);
		uriMatcher.addURI("sina.mobile.tianqitongtv.WeatherInfoProvider", "air_pi/#", 5);
	}

	@Override
	public boolean onCreate() {
		// Uses the same getInstance call as the homepage and alarm providers; returning true
		// reports a successful load.
		dbHelper = WeatherDatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Uri weatherContentUri = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		// An unmatched URI gives -1, so cursor stays null and null is returned.
		int uriValue = uriMatcher.match(uri);
		switch (uriValue) {
		case 0:
			// The caller's projection, selection, arguments and sort order go straight to SQLite
			// with no grouping.
			cursor = db.query("weather", projection, selection, selectionArgs, null, null, sortOrder);
			weatherContentUri = WeatherContract.WeatherTable.CONTENT_URI;
			break;
		// Row URIs run no query; they return null.
		case 1:
			weatherContentUri = WeatherContract.WeatherTable.CONTENT_URI;
			break;
		case 2:
			cursor = db.query("forecast", projection, selection, selectionArgs, null, null, sortOrder);
			weatherContentUri = WeatherContract.ForecastTable.CONTENT_URI;
			break;
		case 3:
			weatherContentUri = WeatherContract.ForecastTable.CONTENT_URI;
			break;
		case 4:
			cursor = db.query("air_pi", projection, selection, selectionArgs, null, null, sortOrder);
			weatherContentUri = WeatherContract.AirPiTable.CONTENT_URI;
			break;
		case 5:
			weatherContentUri = WeatherContract.AirPiTable.CONTENT_URI;
			break;
		}
		// Every cursor watches its table URI, so the notices of later writes reach its users.
		if (cursor != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), weatherContentUri);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, so no MIME type is reported.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri weatherContentUri = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Context context = getContext();
		// Stays 0 for row and unknown codes, which then fail the rowId > 0 test and return null.
		long rowId = 0;
		switch (uriMatcher.match(uri)) {
		case 0:
			rowId = db.insert("weather", null, values);
			weatherContentUri = Uri.parse("content://sina.mobile.tianqitongtv.WeatherInfoProvider/weather/" + rowId);
			break;
		case 2:
			rowId = db.insert("forecast", null, values);
			weatherContentUri = Uri.parse("content://sina.mobile.tianqitongtv.WeatherInfoProvider/forecast/" + rowId);
			break;
		case 4:
			rowId = db.insert("air_pi", null, values);
			weatherContentUri = Uri.parse("content://sina.mobile.tianqitongtv.WeatherInfoProvider/air_pi/" + rowId);
			break;
		}
		// Only a real new row is announced, and the notice goes to its row URI.
		if (rowId > 0) {
			context.getContentResolver().notifyChange(weatherContentUri, null);
			return weatherContentUri;
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Uri weatherContentUri = null; 
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Context context = getContext();
		// Stays 0 for an unmatched URI, so no rows are deleted and no notice is sent.
		int deletedRowsNumber = 0;
		switch (uriMatcher.match(uri)) {
		case 0:
			// A null selection deletes every row of the table.
			deletedRowsNumber = db.delete("weather", selection, selectionArgs);
			weatherContentUri = WeatherContract.WeatherTable.CONTENT_URI;
			break;
		// Row URIs delete only the row they name, within the caller's selection.
		case 1:
			deletedRowsNumber = WeatherDatabaseHelper.deleteRow(db, "weather", uri, selection, selectionArgs);
			weatherContentUri = WeatherContract.WeatherTable.CONTENT_URI;
			break;
		case 2:
			deletedRowsNumber = db.delete("forecast", selection, selectionArgs);
			weatherContentUri = WeatherContract.ForecastTable.CONTENT_URI;
			break;
		case 3:
			deletedRowsNumber = WeatherDatabaseHelper.deleteRow(db, "forecast", uri, selection, selectionArgs);
			weatherContentUri = WeatherContract.ForecastTable.CONTENT_URI;
			break;
		case 4:
			deletedRowsNumber = db.delete("air_pi", selection, selectionArgs);
			weatherContentUri = WeatherContract.AirPiTable.CONTENT_URI;
			break;
		case 5:
			deletedRowsNumber = WeatherDatabaseHelper.deleteRow(db, "air_pi", uri, selection, selectionArgs);
			weatherContentUri = WeatherContract.AirPiTable.CONTENT_URI;
			break;
		}
		// A delete that matches nothing posts no notice.
		if (deletedRowsNumber > 0) {
			context.getContentResolver().notifyChange(weatherContentUri, null);
		}
		return deletedRowsNumber;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Uri weatherContentUri = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Row codes leave this at 0, so an update through forecast/3 changes nothing and posts no
		// notice.
		int updateRowsNumber = 0;
		switch (uriMatcher.match(uri)) {
		case 0:
			// A null selection updates every row, and the count of changed rows is returned.
			updateRowsNumber = db.update("weather", values, selection, selectionArgs);
			weatherContentUri = WeatherContract.WeatherTable.CONTENT_URI;
			break;
		case 1:
			weatherContentUri = WeatherContract.WeatherTable.CONTENT_URI;
			break;
		case 2:
			updateRowsNumber = db.update("forecast", values, selection, selectionArgs);
			weatherContentUri = WeatherContract.ForecastTable.CONTENT_URI;
			break;
		case 3:
			weatherContentUri = WeatherContract.ForecastTable.CONTENT_URI;
			break;
		case 4:
			updateRowsNumber = db.update("air_pi", values, selection, selectionArgs);
			weatherContentUri = WeatherContract.AirPiTable.CONTENT_URI;
			break;
		case 5:
			weatherContentUri = WeatherContract.AirPiTable.CONTENT_URI;
			break;
		}
		if (updateRowsNumber > 0) {
			getContext().getContentResolver().notifyChange(weatherContentUri, null);
		}
		return updateRowsNumber;
	}

}
