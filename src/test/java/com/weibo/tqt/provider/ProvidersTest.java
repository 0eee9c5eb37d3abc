package com.weibo.tqt.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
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

    private static ContentValues row(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    private int count(Uri uri, String column, String value) {
        try (Cursor c = resolver.query(uri, null, column + " = ?", new String[] {value}, null)) {
            return c.getCount();
        }
    }

    /** Insert, query, update and delete one row through the provider that serves the URI. */
    private void crud(Uri uri, String key, ContentValues values, String column) {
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
}
