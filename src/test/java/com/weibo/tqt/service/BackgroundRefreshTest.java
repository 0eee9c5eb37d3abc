package com.weibo.tqt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sina.mobile.tianqitongtv.AppTestSupport.await;
import static sina.mobile.tianqitongtv.AppTestSupport.text;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.weibo.tqt.provider.AlarmContract;
import com.weibo.tqt.provider.WeatherContract;
import com.weibo.tqt.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import sina.mobile.tianqitongtv.AppTestSupport;
import sina.mobile.tianqitongtv.R;
import sina.mobile.tianqitongtv.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class BackgroundRefreshTest {

    @Rule
    public final StandInRule standIn = new StandInRule();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("locate_citycode", "CHXX0008").commit();
    }

    private int alarmRows(String action) {
        try (Cursor c = app.getContentResolver().query(AlarmContract.Alarm.contentUri, null,
                "intent_action = ?", new String[] {action}, null)) {
            return c.getCount();
        }
    }

    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        // Looks at the earliest scheduled alarm without removing it; null when none is scheduled.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    private long timelineRequests() {
        // Counts request-log entries that are exactly a CONNECT to that host on port 443.
        return standIn.server.requests().stream().filter("CONNECT api.weibo.com:443"::equals).count();
    }

    private int updates() {
        // Counts update requests for the saved city, whatever follows the city parameter.
        return (int) standIn.server.requests().stream().filter(r -> r.contains("/app/update.php?city=CHXX0008")).count();
    }

    @Test
    public void bootFetchesTheCityAndSchedulesTheHourlyTick() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // One update request and a scheduled alarm must both appear before the alarm's details are
        // checked.
        assertTrue(await(20, () -> updates() == 1 && nextAlarm() != null));
        assertEquals(1, alarmRows("sina.mobile.tianqitongtv.ACTION_HOURLY_TICK"));
        Intent tick = shadowOf(nextAlarm().operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), tick.getComponent().getClassName());
        assertEquals("sina.mobile.tianqitongtv.ACTION_HOURLY_TICK", tick.getAction());
        assertEquals(AlarmManager.RTC_WAKEUP, nextAlarm().type);
        // 50 * 60 * 1000 = 3,000,000 ms: the tick must be more than 50 minutes from now.
        assertTrue(nextAlarm().triggerAtTime > System.currentTimeMillis() + 50 * 60 * 1000L);
    }

    @Test
    public void hourlyTickReplacesItsAlarmAndTheShownCityGetsTheFreshData() throws Exception {
        // the screen shows stored data two hours old
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(await(20, () -> "北京".equals(text(first, R.id.main_item_cityname_tv))));
        // Formats the time two hours earlier, so if it is now 14:30 this gives "12:30", the text
        // the screen should show before "发布".
        String old = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() - 7200000L));
        ContentValues stale = new ContentValues();
        // Today's date, a space, then the old time, written into the stored row for the shown
        // city.
        stale.put("pub_date", new SimpleDateFormat("yyyy-MM-dd ").format(new Date()) + old);
        app.getContentResolver().update(WeatherContract.WeatherTable.CONTENT_URI, stale, "city_code = ?", new String[] {"CHXX0008"});
        // Only after freshProcess() does the new activity load the changed stored row, which shows
        // the two-hour-old time.
        AppTestSupport.freshProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(await(20, () -> (old + "发布").equals(text(main, R.id.main_item_published_time_tv))));
        // Baseline, so the tick is proved to add at least one more update request.
        int fetched = updates();

        // The alarm id "gone" has no row; the tick must still refetch and leave exactly one hourly
        // row.
        Robolectric.buildService(AlarmService.class,
                new Intent("sina.mobile.tianqitongtv.ACTION_HOURLY_TICK").putExtra("extra_alarm_id", "gone")).create().startCommand(0, 1);
        // Both conditions must hold: a new update request, and a published time that differs from
        // the stale one.
        assertTrue(await(20, () -> updates() > fetched && !(old + "发布").equals(text(main, R.id.main_item_published_time_tv))));
        assertTrue(await(20, () -> alarmRows("sina.mobile.tianqitongtv.ACTION_HOURLY_TICK") == 1));
    }

    @Test
    public void minutelyAndDailyTicks() throws Exception {
        Robolectric.buildService(AlarmService.class, new Intent("sina.mobile.tianqitongtv.ACTION_MINUTELY_TICK")).create().startCommand(0, 1);
        assertTrue(await(20, () -> alarmRows("sina.mobile.tianqitongtv.ACTION_MINUTELY_TICK") == 1 && nextAlarm() != null));
        // Must be more than 50,000 ms and at most 60,000 ms ahead of now.
        long inAMinute = nextAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(inAMinute > 50000 && inAMinute <= 60000);

        // signed in (as a guest) by the start, whose login refreshes the timeline once
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(await(20, () -> timelineRequests() == 1));
        Robolectric.buildService(AlarmService.class,
                new Intent("sina.mobile.tianqitongtv.ACTION_DAILY_SCHEDULE_REFRESH_TIMELINE")).create().startCommand(0, 1);
        // The daily action must add exactly one timeline request to the one from login.
        assertTrue(await(20, () -> timelineRequests() == 2));
        // the count is kept once the answer is in
        assertTrue(await(20, () -> PreferenceManager.getDefaultSharedPreferences(app)
                .getLong("spkey_long_daily_schedule_refresh_timeline_count", 0) != 0));
    }
}
