/*
 * Drives the main screen under Robolectric and checks the air-quality block, the life-index cards
 * and the image loader against the answers standIn.server gives. Tests that need a city write its
 * code under the locate_citycode default preference before the activity is built. Results arrive
 * asynchronously, so each check first polls with AppTestSupport.await, bounded in seconds, before
 * reading views directly. Reflection reads the trend view's private series. A handler message is
 * posted to the activity to feed it an answer without any request.
 */
package com.weibo.tqt.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sina.mobile.tianqitongtv.AppTestSupport.await;
import static sina.mobile.tianqitongtv.AppTestSupport.text;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.weibo.tqt.image.source.ImageLoader;
import com.weibo.tqt.image.source.LoadCallback;
import com.weibo.tqt.image.source.RecyclingDrawable;
import com.weibo.tqt.model.HomepageRspData;
import com.weibo.tqt.model.ListItemData;
import com.weibo.tqt.ui.lifeindex.model.CardGroup;
import com.weibo.tqt.ui.lifeindex.HomepageLifeIndexViewVersion2;
import com.weibo.tqt.ui.lifeindex.model.LifeIndexCard;
import com.weibo.tqt.ui.view.AirPollutionIndexTrendView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sina.mobile.tianqitongtv.AppTestSupport;
import sina.mobile.tianqitongtv.R;
import sina.mobile.tianqitongtv.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest {

    /**
     * Supplies the server whose requests() list the tests search; each entry is a text line that
     * begins with the method and URL.
     */
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * commit() writes synchronously, unlike apply(), so the city code is stored before setup()
     * creates and resumes the activity.
     */
    private MainActivity start(String code) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("locate_citycode", code).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void airQualityRankingAndTrendComeFromTheServer() throws Exception {
        MainActivity main = start("CHXX0008");
        // Only the ranking is awaited; once it matches, the other air fields are read without
        // waiting.
        assertTrue(await(20, () -> "35/367".equals(text(main, R.id.air_pollution_Ranking))));
        assertEquals("75", text(main, R.id.air_pollution_index));
        assertEquals("良", text(main, R.id.air_pollution_level));
        assertEquals("全国排名", text(main, R.id.air_pollution_Ranking_title));
        // The field is private, so reflection reads the bound series: eight entries, the first of
        // them 0.
        Field values = AirPollutionIndexTrendView.class.getDeclaredField("values");
        values.setAccessible(true);
        assertArrayEquals(new int[] {0, 90, 48, 55, 101, 60, 82, 75},
                (int[]) values.get(main.findViewById(R.id.AirPollution_trend_view)));
        // The ranking request must be a POST to the index method that carries a sign parameter.
        assertTrue(standIn.server.requests().stream().anyMatch(r -> r.startsWith("POST https://weather-api.example/api.php?method=index")
                && r.contains("sign=")));
    }

    @Test
    public void lifeIndexCardsAreBoundWithTheirTextsAndIcons() throws Exception {
        MainActivity main = start("CHXX0008");
        View cards = main.findViewById(R.id.life_index_view);
        // The wait on the cold card text means the cards are bound before the other texts are
        // read.
        assertTrue(await(20, () -> AppTestSupport.texts(cards).contains("感冒 少发")));
        List<String> texts = AppTestSupport.texts(cards);
        assertTrue(texts.contains("穿衣 薄外套") && texts.contains("紫外线 中等"));
        // Either the sunrise text or the sunset text satisfies this check.
        assertTrue(texts.contains("日出 05:10") || texts.contains("日落 19:20"));
        // icons of the card types with images: one, two, and the sun's
        List<ImageView> icons = new ArrayList<>();
        collectIcons(cards, icons);
        // collectIcons keeps only shown image views, so hidden icons of other card types are not
        // counted.
        assertEquals(4, icons.size());
        // Icons load asynchronously; every collected view must end up holding a RecyclingDrawable.
        assertTrue(await(20, () -> icons.stream().allMatch(i -> i.getDrawable() instanceof RecyclingDrawable)));
        assertEquals(48, ((BitmapDrawable) icons.get(0).getDrawable()).getBitmap().getWidth());

        // a second main screen gets cards of its own, not of the first one
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        View moreCards = again.findViewById(R.id.life_index_view);
        assertTrue(await(20, () -> AppTestSupport.texts(moreCards).contains("感冒 少发")));
        List<ImageView> moreIcons = new ArrayList<>();
        collectIcons(moreCards, moreIcons);
        // The icon's context is the second activity, so its cards were inflated for it and not
        // taken from the first.
        assertSame(again, moreIcons.get(0).getContext());

        // a card of no known type, or none, leaves its new cell empty
        CardGroup unknown = new CardGroup();
        unknown.setStyle(2);
        ArrayList<LifeIndexCard> none = new ArrayList<>();
        // A null entry and a card built from a bare ListItemData, in a group of style 2, are the
        // cases bindData must survive.
        none.add(null);
        none.add(new LifeIndexCard(32, new ListItemData()));
        unknown.setCards(none);
        // bindData must still return true, with null as its last argument.
        assertTrue(new HomepageLifeIndexViewVersion2(again).bindData("CHXX0008", "CHXX0008", unknown, null));
    }

    @Test
    public void aLoadReportsItsEndAndAViewShowsOnlyItsLatestImage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> finished = new ArrayList<>();
        // Records each URL reported as finished; progress is ignored.
        LoadCallback callback = new LoadCallback() {
            public void onFinished(String imageUrl) {
                finished.add(imageUrl);
            }

            public void onProgress(String url, int progressPercentage) {
            }
        };
        String icons = "http://forecast.weather.example/icons/";
        // The returned key is what onFinished later reports, so the waits below compare it against
        // the finished list.
        String sunrise = ImageLoader.with(host).setUrl(icons + "sunrise.png").intoWithCallback(new ImageView(host), callback);
        assertTrue(await(20, () -> finished.contains(sunrise)));
        // a missing image ends too
        String missing = ImageLoader.with(host).setUrl(icons + "none.png").intoWithCallback(new ImageView(host), callback);
        assertTrue(await(20, () -> finished.contains(missing)));
        // a view bound again, to a cached image, keeps it when the earlier load ends
        ImageView view = new ImageView(host);
        String sunset = ImageLoader.with(host).setUrl(icons + "sunset.png").intoWithCallback(view, callback);
        // The same view is rebound to an image already loaded above while the sunset load is still
        // running.
        ImageLoader.with(host).setUrl(icons + "sunrise.png").intoWithCallback(view, callback);
        assertTrue(await(20, () -> finished.contains(sunset)));
        // clearPending on the shown drawable returns the sunrise key, so the sunset load that
        // ended later did not replace the newer binding.
        assertEquals(sunrise, ((RecyclingDrawable) view.getDrawable()).clearPending());
    }

    /**
     * Depth-first walk that adds each ImageView whose isShown() is true, meaning it and all its
     * ancestors are visible; only ViewGroups are descended into.
     */
    private static void collectIcons(View view, List<ImageView> icons) {
        if (view instanceof ImageView && view.isShown()) {
            icons.add((ImageView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectIcons(((android.view.ViewGroup) view).getChildAt(i), icons);
            }
        }
    }

    @Test
    public void missingAirQualityOrRankingIsReported() throws Exception {
        MainActivity noAqi = start("CHXX0120");
        assertTrue(await(20, () -> "深圳".equals(text(noAqi, R.id.main_item_cityname_tv))));
        // the error answer of the air quality hides the air and life-index blocks
        assertTrue(await(20, () -> noAqi.findViewById(R.id.air_pollution_ll).getVisibility() == View.INVISIBLE));
        assertEquals(View.INVISIBLE, noAqi.findViewById(R.id.life_index_ll).getVisibility());
        // With the air-quality error, no request is ever sent to the ranking host.
        assertTrue(standIn.server.requests().stream().noneMatch(r -> r.contains("weather-api.example")));

        // Runs between the two cities' starts.
        AppTestSupport.freshProcess();
        MainActivity noRank = start("CHXX0133");
        assertTrue(await(20, () -> "90".equals(text(noRank, R.id.air_pollution_index))));
        // For this city the ranking request is made, and its failure shows the toast awaited next.
        assertTrue(await(20, () -> standIn.server.requests().stream().anyMatch(r -> r.contains("weather-api.example"))));
        assertTrue(await(20, () -> noRank.getString(R.string.add_city_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, noRank.findViewById(R.id.weather_main_framelayout).getVisibility());
        // After the failed ranking the overlay stays gone and the ranking text stays empty.
        assertEquals("", text(noRank, R.id.air_pollution_Ranking));

        // an answer that names no city hides the air and card blocks
        HomepageRspData noCity = new HomepageRspData();
        // An answer whose city list is empty.
        noCity.setCityInfos(new ArrayList<>());
        // Code -3400 is sent straight to the activity's handler with the empty answer.
        noRank.getHandler().obtainMessage(-3400, noCity).sendToTarget();
        // Handles the queued message on the main looper before the visibility checks.
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, noRank.findViewById(R.id.air_pollution_ll).getVisibility());
        assertEquals(View.INVISIBLE, noRank.findViewById(R.id.life_index_view).getVisibility());
    }
}
