package com.weibo.tqt.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the single "alarm" table through the shared WeatherDatabaseHelper; every write that
 * changes rows sends a change notice on the table URI.
 */
public class AlarmInfoProvider extends ContentProvider {
	private SQLiteOpenHelper dbHelper;
	
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	// code 0 matches the whole table, code 1 a single row
	static {
		uriMatcher.addURI("sina.mobile.tianqitongtv.AlarmInfoProvider", "alarm", 0);
		uriMatcher.addURI("sina.mobile.tianqitongtv.AlarmInfoProvider", "alarm/#", 1);
	}


	@Override
	public boolean onCreate() {
		// All three providers take the same helper instance, so they share one database and its
		// connection.
		dbHelper = WeatherDatabaseHelper.getInstance(getContext());
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Uri alarmContentUri = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		// An unmatched URI gives NO_MATCH (-1), hits no case, and leaves the cursor null, so the
		// caller gets null.
		int uriValue = uriMatcher.match(uri);
		switch (uriValue) {
		case 0:
			cursor = db.query("alarm", projection, selection, selectionArgs, null, null, sortOrder);
			alarmContentUri = AlarmContract.Alarm.contentUri;
			break;
		// A single-row URI only picks the notice URI; no query runs, so the result is null.
		case 1:
			alarmContentUri = AlarmContract.Alarm.contentUri;
			break;
		}
		if (cursor != null) {
			// The cursor watches the table URI, so the notices of later writes reach its users.
			cursor.setNotificationUri(getContext().getContentResolver(), alarmContentUri);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri alarmContentUri = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Context context = getContext();
		long rowId = 0;
		// Only the whole-table URI is handled; a row URI or unmatched URI returns null without
		// writing.
		switch (uriMatcher.match(uri)) {
		case 0:
			String idStr = values.getAsString("id_str");
			// the id is bound as an argument; a missing id is matched as the text "null"
			String selection = "id_str = ?";
			String[] idArgs = new String[] { String.valueOf(idStr) };
			// Acts as an upsert keyed on "id_str": a row with the same id is overwritten instead
			// of a second one being added.
			Cursor cursor = db.query("alarm", 
					new String[] {
				"id_str", "_id"
			}, selection, idArgs, null, null, null);
			if (cursor != null) {
				if (!cursor.moveToFirst()) {
					rowId = db.insert("alarm", null, values);
					alarmContentUri = Uri.parse("content://sina.mobile.tianqitongtv.AlarmInfoProvider/alarm/" + rowId);
				} else {
					// An existing alarm is changed in place and answered with its own row URI.
					if (db.update("alarm", values, selection, idArgs) > 0) {
						rowId = cursor.getLong(1);
						alarmContentUri = Uri.parse("content://sina.mobile.tianqitongtv.AlarmInfoProvider/alarm/" + rowId);
					}
				}
				cursor.close();
			}
			break;
		}
		// db.insert gives -1 on failure, so this test drops failed writes.
		if (rowId > 0) {
			context.getContentResolver().notifyChange(alarmContentUri, null);
			return alarmContentUri;
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Uri alarmContentUri = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Context context = getContext();
		int deletedRowsNumber = 0;
		switch (uriMatcher.match(uri)) {
		case 0:
			deletedRowsNumber = db.delete("alarm", selection, selectionArgs);
			alarmContentUri = AlarmContract.Alarm.contentUri;
			break;
		// Only the row the URI names is deleted, within the caller's selection.
		case 1:
			deletedRowsNumber = WeatherDatabaseHelper.deleteRow(db, "alarm", uri, selection, selectionArgs);
			alarmContentUri = AlarmContract.Alarm.contentUri;
			break;
		}
		if (deletedRowsNumber > 0) {
			context.getContentResolver().notifyChange(alarmContentUri, null);
		}
		return deletedRowsNumber;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Uri alarmContentUri = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int updateRowsNumber = 0;
		switch (uriMatcher.match(uri)) {
		case 0:
			updateRowsNumber = db.update("alarm", values, selection, selectionArgs);
			alarmContentUri = AlarmContract.Alarm.contentUri;
			break;
		// Updates through a row URI change nothing and report 0 rows.
		case 1:
			alarmContentUri = AlarmContract.Alarm.contentUri;
			break;
		}
		if (updateRowsNumber > 0) {
			getContext().getContentResolver().notifyChange(alarmContentUri, null);
		}
		return updateRowsNumber;
	}
}
