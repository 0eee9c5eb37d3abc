/*
 * Drives the app's content providers only through the ContentResolver. crud checks a full insert,
 * query, update and delete cycle for each URI; the other tests check that reads send no change
 * notice, that a row URI deletes only its own row, that storing an alarm again updates it in
 * place, and that a failing upgrade step leaves a fresh, empty schema.
 * AppTestSupport.freshProcess() runs before each test.
 */
package com.weibo.tqt.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sina.mobile.tianqitongtv.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
    }

    /**
     * Arguments alternate column and value: row("a", "1", "b", "2") gives {a=1, b=2}. An odd count
     * throws at pairs[i + 1].
     */
    private static ContentValues row(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    private int count(Uri uri, String column, String value) {
        // One bound argument in an equality selection; try-with-resources closes the cursor after
        // counting.
        try (Cursor c = resolver.query(uri, null, column + " = ?", new String[] {value}, null)) {
            return c.getCount();
        }
    }

    /** Insert, query, update and delete one row through the provider that serves the URI. */
    private void crud(Uri uri, String key, ContentValues values, String column) {
        // The URI string is each assertion's message, so a failure names its table. column must
        // differ from key, because the delete after the update still selects by the key's original
        // value.
        resolver.insert(uri, values);
        String value = values.getAsString(key);
        assertEquals(uri.toString(), 1, count(uri, key, value));
        assertEquals(uri.toString(), 1, resolver.update(uri, row(column, "changed"), key + " = ?", new String[] {value}));
        assertEquals(uri.toString(), 1, count(uri, column, "changed"));
        assertEquals(uri.toString(), 1, resolver.delete(uri, key + " = ?", new String[] {value}));
        assertEquals(uri.toString(), 0, count(uri, key, value));
    }

    @Test
    public void eachUriKeepsItsRows() {
        // Each call names the URI, the key column its rows are found by, the inserted row, and the
        // column the update changes.
        crud(WeatherContract.WeatherTable.CONTENT_URI, "city_code", row("city_code", "TEST0001", "location", "北京"), "location");
        crud(WeatherContract.ForecastTable.CONTENT_URI, "city_code", row("city_code", "TEST0001", "date", "2026-05-01"), "text");
        crud(WeatherContract.AirPiTable.CONTENT_URI, "city_code", row("city_code", "TEST0001", "value", "75"), "level");
        crud(HomepageContract.HomepageLife.contentUri, "city_code", row("id", "c1", "city_code", "TEST0001"), "title");
        crud(HomepageContract.HomepageLifeV2.contentUri, "city_code", row("id", "c1", "city_code", "TEST0001"), "title");
        crud(HomepageContract.HomepageRecommend.contentUri, "city_code", row("id", "c1", "city_code", "TEST0001"), "title");
        crud(HomepageContract.AirPiMore.contentUri, "city_code", row("rank", "35", "city_code", "TEST0001"), "rank_url");
        crud(HomepageContract.HomepageWeatherInfo.contentUri, "city_code", row("city_code", "TEST0001"), "sendible_temp");
        crud(HomepageContract.AirPiComment.contentUri, "city_code",
                row("id_str", "1", "wb_id_str", "2", "user_id", "3", "city_code", "TEST0001"), "text");
        crud(AlarmContract.Alarm.contentUri, "id_str", row("id_str", "a1", "intent_action", "tick"), "name");
    }

    @Test
    public void readsSendNoNoticeAndARowUriDeletesItsRowOnly() {
        Uri[] tables = {WeatherContract.WeatherTable.CONTENT_URI, HomepageContract.HomepageLife.contentUri,
                AlarmContract.Alarm.contentUri};
        // Parallel to tables: every column listed for a table gets the same value, so the
        // HomepageLife rows have city_code and id both "1", then both "2".
        String[][] keys = {{"city_code"}, {"city_code", "id"}, {"id_str"}};
        for (int t = 0; t < tables.length; t++) {
            Uri table = tables[t];
            Uri first = null;
            for (String value : new String[] {"1", "2"}) {
                ContentValues values = new ContentValues();
                for (String key : keys[t]) {
                    values.put(key, value);
                }
                Uri inserted = resolver.insert(table, values);
                // Keeps only the URI of the first insert, so the delete below targets one known
                // row out of two.
                first = first == null ? inserted : first;
            }
            // The inserts may already have sent notices; clearing them leaves only what the query
            // sends.
            shadowOf(resolver).getNotifiedUris().clear();
            resolver.query(table, null, null, null, null).close();
            assertTrue(table.toString(), shadowOf(resolver).getNotifiedUris().isEmpty());
            // A row URI with no selection must remove exactly that row, leaving one of the two.
            assertEquals(table.toString(), 1, resolver.delete(first, null, null));
            try (Cursor c = resolver.query(table, null, null, null, null)) {
                assertEquals(table.toString(), 1, c.getCount());
            }
        }
    }

    @Test
    public void anAlarmStoredAgainIsChangedInPlaceAndAnswered() {
        Uri stored = resolver.insert(AlarmContract.Alarm.contentUri, row("id_str", "a1", "name", "first"));
        shadowOf(resolver).getNotifiedUris().clear();
        // Storing the same id_str again must return the first row's URI, send exactly one notice,
        // and replace the name.
        assertEquals(stored, resolver.insert(AlarmContract.Alarm.contentUri, row("id_str", "a1", "name", "second")));
        assertEquals(1, shadowOf(resolver).getNotifiedUris().size());
        assertEquals(1, count(AlarmContract.Alarm.contentUri, "name", "second"));
        assertEquals(0, count(AlarmContract.Alarm.contentUri, "name", "first"));
    }

    @Test
    public void aFailedUpgradeStepFallsBackToAFreshSchema() {
        // a version 2 database that already has forecast.is_history: the 2 -> 3 step fails
        java.io.File file = RuntimeEnvironment.getApplication().getDatabasePath("tqt.db");
        // The database file is made by hand before the provider opens it; mkdirs creates the
        // databases directory if it is missing.
        file.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            db.execSQL("CREATE TABLE forecast (_id INTEGER PRIMARY KEY, city_code TEXT, is_history INTEGER)");
            db.execSQL("INSERT INTO forecast (city_code) VALUES ('OLD')");
            db.setVersion(2);
        }
        // The old row is gone, which shows the table was rebuilt empty instead of upgraded.
        assertEquals(0, count(WeatherContract.ForecastTable.CONTENT_URI, "city_code", "OLD"));
    }
}
