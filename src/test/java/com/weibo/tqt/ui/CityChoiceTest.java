/*
 * Covers how a city is chosen. With no saved city MainActivity opens the locate screen; when a fix
 * is given through the amap.location system property, that screen saves the matching code, and
 * when there is no fix or back is pressed, the main screen opens CitySelector. CitySelector and
 * CitySelectorCity return a city code that MainActivity saves and loads, and the selector's menu
 * shows an about dialog. Results between activities are handed over by hand with receiveResult,
 * using the result code and intent the finishing activity set.
 */
package com.weibo.tqt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sina.mobile.tianqitongtv.AppTestSupport.await;
import static sina.mobile.tianqitongtv.AppTestSupport.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.weibo.tqt.location.LocateManager;
import com.weibo.tqt.ui.view.LocateCountDownActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import sina.mobile.tianqitongtv.AppTestSupport;
import sina.mobile.tianqitongtv.R;
import sina.mobile.tianqitongtv.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class CityChoiceTest {

    @Rule
    public final StandInRule standIn = new StandInRule();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // System properties live for the whole JVM, so a fix set by one test would otherwise reach
        // the next.
        System.clearProperty("amap.location");
    }

    /** Starts MainActivity with no city saved and runs the locate screen it opens. */
    private LocateCountDownActivity locate(MainActivity main) {
        // Takes the locate request MainActivity started, which must use request code 1001, and
        // builds the locate screen from that same intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        return Robolectric.buildActivity(LocateCountDownActivity.class, started.intent).setup().get();
    }

    @Test
    public void locatedCityIsSavedAndShownWithTheLocateIcon() throws Exception {
        System.setProperty("amap.location", "39.90,116.40,北京市东城区");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocateCountDownActivity countDown = locate(main);
        // With a fix available the locate screen finishes by itself, and has already saved the
        // city code before it does.
        assertTrue(await(10, countDown::isFinishing));
        assertEquals("CHXX0008", prefs.getString("locate_citycode", ""));

        // receiveResult delivers the locate screen's own result code and intent to MainActivity.
        shadowOf(main).receiveResult(countDown.getIntent(), shadowOf(countDown).getResultCode(),
                shadowOf(countDown).getResultIntent());
        assertTrue(await(20, () -> "北京".equals(text(main, R.id.main_item_cityname_tv))));
        // Once the result is handled, the code is also saved as the auto-located city and the
        // locate icon shows.
        assertEquals("CHXX0008", prefs.getString("auto_locate_citycode", ""));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_item_locate_iv).getVisibility());
    }

    @Test
    public void noFixOrBackOnTheLocateScreenOpensTheSelector() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocateCountDownActivity countDown = locate(main);
        // No property is set, so there is no fix; idling 21 seconds of main-looper time lets the
        // countdown run out.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertTrue(countDown.isFinishing());
        shadowOf(main).receiveResult(countDown.getIntent(), shadowOf(countDown).getResultCode(),
                shadowOf(countDown).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The toast tells the no-fix case apart from the cancelled case below; both then open the
        // selector.
        assertEquals("自动定位城市失败,请手动添加", ShadowToast.getTextOfLatestToast());
        assertEquals(CitySelector.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocateCountDownActivity cancelled = locate(again);
        // Back on the locate screen must set RESULT_CANCELED.
        cancelled.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        shadowOf(again).receiveResult(cancelled.getIntent(), shadowOf(cancelled).getResultCode(),
                shadowOf(cancelled).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("已取消自动定位,请手动添加", ShadowToast.getTextOfLatestToast());
        assertEquals(CitySelector.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    private static LocateManager.LocateResult locateBlocking() throws Exception {
        // Runs the blocking locate off the test thread; await bounds the wait at 25, and get
        // returns the result or rethrows what the call threw.
        FutureTask<LocateManager.LocateResult> locate = new FutureTask<>(() -> LocateManager.locateBlocking(false));
        new Thread(locate).start();
        assertTrue(await(25, locate::isDone));
        return locate.get();
    }

    @Test
    public void aLocateAfterAFixEndsAtTheTimeoutWhenNoFixComes() throws Exception {
        System.setProperty("amap.location", "39.90,116.40,北京市东城区");
        assertEquals("CHXX0008", locateBlocking().tqtCityCode);
        System.clearProperty("amap.location");
        // After the property is cleared, a second locate must report failure rather than reuse the
        // earlier fix.
        assertFalse(locateBlocking().success);
    }

    private static void click(GridView grid, int position) {
        // Idling first lets the grid lay out its children; before layout getChildAt returns null.
        // The position doubles as the item id.
        ShadowLooper.idleMainLooper();
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void chosenHotCityOrDistrictIsSavedAndLoaded() throws Exception {
        // The current city is CHXX0116, so the selector treats the second hot city as already
        // added.
        prefs.edit().putString("locate_citycode", "CHXX0116").commit();
        CitySelector selector = Robolectric.buildActivity(CitySelector.class).setup().get();
        GridView hot = selector.findViewById(R.id.cityselector_hot_city_gridview);
        click(hot, 1); // 上海, the city shown now
        assertEquals("当前城市已添加", ShadowToast.getTextOfLatestToast());
        // Picking the current city only shows a toast and leaves the selector open.
        assertFalse(selector.isFinishing());
        click(hot, 0); // 北京
        assertEquals("CHXX0008", shadowOf(selector).getResultIntent().getStringExtra("cityCode"));

        // a province, then its city, then the city's district
        CitySelector byProvince = Robolectric.buildActivity(CitySelector.class).setup().get();
        GridView provinces = byProvince.findViewById(R.id.cityselector_province_gridview);
        assertEquals("广东", ((TextView) provinces.getChildAt(5)).getText().toString());
        click(provinces, 5);
        // Choosing a province opens CitySelectorCity for a result; its intent is reused to build
        // that screen.
        ShadowActivity.IntentForResult cityScreen = shadowOf(byProvince).getNextStartedActivityForResult();
        CitySelectorCity city = Robolectric.buildActivity(CitySelectorCity.class, cityScreen.intent).setup().get();
        assertEquals("广东省", text(city, R.id.cityselector_hot_city_title));
        click(city.findViewById(R.id.cityselector_hot_city_gridview), 1); // 深圳
        GridView districts = city.findViewById(R.id.cityselector_province_gridview);
        // Picking the city fills the lower grid with its districts, so the looper is idled again
        // before the second child is read.
        ShadowLooper.idleMainLooper();
        assertEquals("南山", ((TextView) districts.getChildAt(1)).getText().toString());
        click(districts, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        // The province selector passes the district's code on as its own result.
        shadowOf(byProvince).receiveResult(cityScreen.intent, Activity.RESULT_OK, shadowOf(city).getResultIntent());
        Intent chosen = shadowOf(byProvince).getResultIntent();
        assertEquals("CHXX0205", chosen.getStringExtra("cityCode"));

        // the main screen saves and loads the chosen code
        prefs.edit().putString("locate_citycode", "CHXX0116").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(await(20, () -> "上海".equals(text(main, R.id.main_item_cityname_tv))));
        // The center key is pressed only once that frame is hidden.
        assertTrue(await(20, () -> main.findViewById(R.id.weather_main_framelayout).getVisibility() == View.GONE));
        main.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CitySelector.class.getName(), opened.intent.getComponent().getClassName());
        // The result code is RESULT_CANCELED, yet the main screen still loads and saves the
        // cityCode extra.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, new Intent().putExtra("cityCode", "CHXX0008"));
        assertTrue(await(20, () -> "北京".equals(text(main, R.id.main_item_cityname_tv))));
        assertEquals("CHXX0008", prefs.getString("locate_citycode", ""));
    }

    @Test
    public void menuShowsTheAboutDialog() throws Exception {
        CitySelector selector = Robolectric.buildActivity(CitySelector.class).setup().get();
        selector.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(selector.getString(R.string.apk_info_title), shadowOf(dialog).getTitle().toString());
        CharSequence message = shadowOf(dialog).getMessage();
        // The message must contain both "2.009" and "S7000" and carry exactly one ImageSpan.
        assertTrue(message.toString().contains("2.009") && message.toString().contains("S7000"));
        assertEquals(1, ((Spanned) message).getSpans(0, message.length(), ImageSpan.class).length);
    }
}
