/*
 * Checks what the main screen shows and does for a city: live weather fields, the forecast trend,
 * stored forecast rows and the requests made. It also covers reloading on broadcasts, an offline
 * start, an unknown city and the back key sequence, and it parses a weather record and drives the
 * trend view directly. startWithCity writes the locate_citycode preference, builds MainActivity
 * and waits until the city name appears. Tests that use it therefore begin with the first load
 * bound. Requests are checked as the text lines standIn.server records, each starting with its
 * method and URL.
 */
package com.weibo.tqt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sina.mobile.tianqitongtv.AppTestSupport.await;
import static sina.mobile.tianqitongtv.AppTestSupport.text;

import android.content.Intent;
import android.database.Cursor;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;

import com.weibo.tqt.almanac.WeatherDetail;
import com.weibo.tqt.provider.WeatherContract;
import com.weibo.tqt.ui.view.LocateCountDownActivity;
import com.weibo.tqt.ui.view.WeatherforcastIndexTrendView;
import com.weibo.tqt.weather.parser.WeatherParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import sina.mobile.tianqitongtv.AppTestSupport;
import sina.mobile.tianqitongtv.R;
import sina.mobile.tianqitongtv.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class MainWeatherTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    private MainActivity startWithCity(String code) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("locate_citycode", code).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only after the awaited city name appears, so callers may read the other weather
        // fields without waiting.
        assertTrue(await(20, () -> "北京".equals(text(main, R.id.main_item_cityname_tv))));
        return main;
    }

    @Test
    public void savedCityShowsItsWeatherAndTrend() throws Exception {
        MainActivity main = startWithCity("CHXX0008");
        // The expected date is formatted at assert time from the current clock.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(main, R.id.main_item_date_tv));
        // Two digits, a colon and two digits, followed by the fixed suffix.
        assertTrue(text(main, R.id.main_item_published_time_tv).matches("\\d\\d:\\d\\d发布"));
        assertEquals("25", text(main, R.id.main_item_live_temperature_tv));
        assertEquals("晴", text(main, R.id.main_item_live_weather_tv));
        assertEquals("40%", text(main, R.id.main_item_live_weather_humidity_percent_tv));
        assertEquals("南风3级", text(main, R.id.main_item_live_weather_windpower_tv));
        // The shadow of the drawable shows which resource id it was created from.
        assertEquals(R.drawable.weather_sunny,
                shadowOf(((android.widget.ImageView) main.findViewById(R.id.main_item_live_weather_image_iv)).getDrawable())
                        .getCreatedFromResId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.weather_trend_view_new).getVisibility());
        // The history call is a GET carrying the city code as its first parameter.
        assertTrue(standIn.server.requests().stream().anyMatch(r -> r.startsWith("GET https://forecast.weather.example/app/history.php?city=CHXX0008")));
        // the weather, history and air quality calls, which carry the device id, go over https only
        assertTrue(standIn.server.requests().stream().filter(r -> r.contains("forecast.weather.example/app/"))
                .allMatch(r -> r.contains(" https://")));
        // the fetch is stored in the provider: five past days and six from today
        try (Cursor c = main.getContentResolver().query(WeatherContract.ForecastTable.CONTENT_URI, null,
                "city_code = ?", new String[] {"CHXX0008"}, null)) {
            // The query is limited by city_code, so rows of any other city do not count toward the
            // 11.
            assertEquals(11, c.getCount());
        }
    }

    @Test
    public void aConditionWithNoCodeKeepsTheRestOfTheWeather() throws Exception {
        // A condition whose ycode and code attributes are both empty, with a temperature of 25.
        WeatherDetail detail = WeatherParser.parse(new ByteArrayInputStream(
                "<weather citycode=\"CHXX0008\"><condition ycode=\"\" code=\"\" temp=\"25\"/></weather>"
                        .getBytes(StandardCharsets.UTF_8)));
        assertEquals(25f, detail.getTemperature(), 0f);
        // The empty ycode is read as 48, and the empty code as -1, while the temperature is still
        // parsed.
        assertEquals(48, detail.getYCode());
        assertEquals(-1, detail.getCode());
    }

    @Test
    public void aWeekOfEqualTemperaturesIsDrawnFlat() throws Exception {
        MainActivity main = startWithCity("CHXX0008");
        WeatherforcastIndexTrendView trend = main.findViewById(R.id.weather_trend_view_new);
        // the shown city's own drawing ends first: new data must not change under it
        AppTestSupport.awaitAppThreads(10);
        // One-slot array so the handler lambda can store the exception while the local stays
        // effectively final.
        Throwable[] crash = new Throwable[1];
        // The previous handler is kept and restored in finally, so other tests see it unchanged.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Catches exceptions thrown on any thread, including work started by the trend view.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // Eight equal values: for this input the maximum minus the minimum is 0, and the test
            // expects no exception.
            int[] equal = {20, 20, 20, 20, 20, 20, 20, 20};
            trend.setTrendData(equal, equal, null);
            // Clears the flag, so only an invalidation that follows this measure counts.
            shadowOf(trend).clearWasInvalidated();
            // at the width the layout gives it, so the next layout pass draws no second time over this one
            trend.measure(View.MeasureSpec.makeMeasureSpec(trend.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            // The wait ends on either a crash or an invalidation; its result is not used, because
            // the two asserts that follow decide.
            await(10, () -> crash[0] != null || shadowOf(trend).wasInvalidated());
            assertNull(crash[0]);
            assertTrue(shadowOf(trend).wasInvalidated());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void anOfflineStartLoadsOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the offline start.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the start run with no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While offline, no activity is started for a result.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The connectivity broadcast after the network returns is what triggers the load.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Once back online, the location countdown screen is started for a result and an upgrade
        // request follows.
        assertTrue(await(20, () -> shadowOf(main).peekNextStartedActivityForResult() != null));
        assertEquals(LocateCountDownActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(await(20, () -> standIn.server.requests().stream().anyMatch(r -> r.contains("upgrade.example/app/upgrade.php"))));
    }

    @Test
    public void unknownCityToastsAndOpensTheCitySelector() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("locate_citycode", "CHXX9999").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The toast may come from either failing call; the separate wait that follows is what
        // shows the selector opening.
        assertTrue(await(20, () -> main.getString(R.string.add_city_fail).equals(ShadowToast.getTextOfLatestToast())));
        // the air quality error may toast first; the weather error opens the selector
        assertTrue(await(20, () -> shadowOf(main).peekNextStartedActivity() != null));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CitySelector.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void connectivityChangeAndBackgroundRefreshReloadTheCity() throws Exception {
        // The name is cleared before each broadcast, so the name reappearing proves a reload
        // happened.
        MainActivity main = startWithCity("CHXX0008");
        ((android.widget.TextView) main.findViewById(R.id.main_item_cityname_tv)).setText("");
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(await(20, () -> "北京".equals(text(main, R.id.main_item_cityname_tv))));

        ((android.widget.TextView) main.findViewById(R.id.main_item_cityname_tv)).setText("");
        // The refresh signal goes through LocalBroadcastManager, not a system broadcast.
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("sina.mobile.tianqitongtv.ACTION_BACKGROUND_REFRESH_WEATHER_SUCCESS"));
        assertTrue(await(20, () -> "北京".equals(text(main, R.id.main_item_cityname_tv))));
    }

    /**
     * A full press, with a down event followed by an up event through dispatchKeyEvent.
     */
    private static void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backHidesTheOverlayThenAsksOnceThenExits() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View overlay = main.findViewById(R.id.weather_main_framelayout);
        // The overlay is forced visible, so the first press has something to hide.
        overlay.setVisibility(View.VISIBLE);
        pressBack(main);
        // The first press only hides the overlay and keeps the activity running.
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(main.isFinishing());

        pressBack(main);
        // The second press shows the confirm toast without finishing; the third press finishes.
        assertEquals("再按一次退出天气通", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }
}
