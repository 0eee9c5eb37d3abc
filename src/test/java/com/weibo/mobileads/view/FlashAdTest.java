/*
 * Robolectric tests of FlashAd, the splash ad on flash_start, run against StandInRule's server.
 * setUp replays a first start. loadAd is called with nothing cached, then RefreshService.reload(0)
 * fills the cache, and the listener's onRefreshCacheSuccess calls loadAd again, so every test
 * begins with the ad received and ready. The tests check the ad's window in the host's window
 * manager, taps in its click area, the click screen FlashAdActivity, refresh callbacks for several
 * slots, and the timing for showing an ad after a return from the background.
 */
package com.weibo.mobileads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sina.mobile.tianqitongtv.AppTestSupport.await;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.mobileads.controller.RefreshService;
import com.weibo.mobileads.model.AdEntry;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.store.AdCacheManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import sina.mobile.tianqitongtv.AppTestSupport;
import sina.mobile.tianqitongtv.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class FlashAdTest {

    @Rule
    public final StandInRule standIn = new StandInRule();
    private Activity host;
    private FlashAd flash;
    private List<String> events;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        flash = new FlashAd(host, "flash_start");
        // Loading again on each successful cache refresh is what lets the first start end with a
        // ready ad.
        RecordingAdListener listener = new RecordingAdListener() {
            @Override
            public void onRefreshCacheSuccess() {
                super.onRefreshCacheSuccess();
                flash.loadAd();
            }
        };
        events = listener.events;
        flash.setAdListener(listener);
        // a first start: nothing cached yet, the cache is filled, then the ad loads
        flash.loadAd();
        RefreshService.reload(0);
        assertTrue(await(20, () -> events.contains("receive") && flash.isReady()));
        // Checks that the load failure recorded before the refresh comes ahead of the "cache"
        // callback.
        assertTrue(events.indexOf("fail NO_FILL") < events.indexOf("cache"));
    }

    /**
     * The splash ad is added to the host's window manager as its own view, so being shown or
     * closed is read from this list.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews();
    }

    /**
     * Counts the report posts that carry an ad's counts.
     */
    private long reports() {
        return standIn.server.requests().stream().filter(r -> r.startsWith("POST http://app.ads.example/interface/sdk/actionad.php")).count();
    }

    @Test
    public void shownUntilItsDisplayTimeThenTheNextScreenAndTheCloseReport() throws Exception {
        Intent next = new Intent(host, Activity.class);
        // show adds the ad window and sends present. After 3.1 s of main-looper time the ad has
        // ended: its window is gone, dismiss is sent, the given next intent is started, and one
        // report with displaycount 1 for ad 2001 follows.
        flash.show(next);
        assertTrue(windows().contains(flash));
        assertTrue(events.contains("present"));
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertFalse(windows().contains(flash));
        assertTrue(events.contains("dismiss"));
        assertEquals(next, shadowOf(host).getNextStartedActivity());
        assertTrue(await(20, () -> reports() == 1));
        assertTrue(standIn.server.requests().stream().anyMatch(r -> r.contains("actionad.php") && r.contains("%22adid%22%3A%222001%22")
                && r.contains("%22displaycount%22%3A1")));
    }

    /**
     * Depth-first search of the view tree for the first FlashClickView. Returns null if the tree
     * has none.
     */
    private static FlashClickView clickView(View view) {
        if (view instanceof FlashClickView) {
            return (FlashClickView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FlashClickView found = clickView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aTapInTheClickAreaOpensTheTargetAndPings() throws Exception {
        flash.show(null);
        // The click view's first child is the area that takes the touch events.
        View area = ((ViewGroup) clickView(flash)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // a drag to the upper left is no tap
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 60, 80, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 60, 80, 0));
        assertNull(shadowOf(host).getNextStartedActivity());
        // A press and release at the same point within 50 ms is a tap. It starts FlashAdActivity,
        // which opens the target in AdActivity and sends the click ping for ad 2001.
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        Intent clickScreen = shadowOf(host).getNextStartedActivity();
        assertEquals(FlashAdActivity.class.getName(), clickScreen.getComponent().getClassName());
        ActivityController<FlashAdActivity> clickController = Robolectric.buildActivity(FlashAdActivity.class, clickScreen).setup();
        Activity click = clickController.get();
        // no host Weibo client or web delegate: the target opens in the SDK's browser screen
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(await(20, () -> standIn.server.requests().stream().anyMatch(r -> r.startsWith(
                "POST http://click.ads.example/interface/sdk/sdkclick.php") && r.contains("adid=2001")
                && r.contains("adurl=http%3A%2F%2Fwww.portal.example%2Fflash"))));
        // coming back from the target closes the click screen and the ad
        clickController.pause().resume();
        assertTrue(click.isFinishing());
        assertTrue(await(20, () -> !windows().contains(flash)));
    }

    @Test
    public void theClickScreenRecreatedWithoutItsAdClosesAtOnce() {
        // Built without the intent that carries its ad, the click screen finishes during setup.
        ActivityController<FlashAdActivity> recreated = Robolectric.buildActivity(FlashAdActivity.class).setup();
        assertTrue(recreated.get().isFinishing());
    }

    @Test
    public void aFlashAdOfARecreatedScreenTakesTheRefreshesAndItsRequest() throws Exception {
        // A second FlashAd for the same position on another activity gets its own refresh
        // callback. Its request extras, one of them null, still send channel=tv with the fetch.
        Activity again = Robolectric.buildActivity(Activity.class).setup().get();
        FlashAd second = new FlashAd(again, "flash_start");
        RecordingAdListener listener = new RecordingAdListener();
        second.setAdListener(listener);
        AdRequest request = new AdRequest();
        Map<String, Object> extras = new HashMap<>();
        extras.put("campaign", null);
        extras.put("channel", "tv");
        request.setExtras(extras);
        second.loadAd(request);
        RefreshService.reload(0);
        assertTrue(await(20, () -> listener.events.contains("cache")));
        assertTrue(standIn.server.requests().stream().anyMatch(r -> r.contains("sdkad.php") && r.contains("channel=tv")));
    }

    @Test
    public void slotsThatLoadAgainOnEachRefreshAreAllNotified() throws Exception {
        // A second slot that also loads again on each refresh. After this reload both listeners
        // must have a "cache" entry, and the setUp listener must now have two.
        FlashAd other = new FlashAd(host, "flash_other");
        RecordingAdListener listener = new RecordingAdListener() {
            @Override
            public void onRefreshCacheSuccess() {
                super.onRefreshCacheSuccess();
                other.loadAd();
            }
        };
        other.setAdListener(listener);
        other.loadAd();
        RefreshService.reload(0);
        assertTrue(await(20, () -> listener.events.contains("cache") && events.stream().filter("cache"::equals).count() == 2));
    }

    @Test
    public void anAppWithoutNetworkPermissionsGetsAnInertAd() throws Exception {
        // With no requested permissions, constructing a FlashAd must simply not throw.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).requestedPermissions = new String[0];
        new FlashAd(host, "flash_start");
    }

    @Test
    public void comingBackAfterLongerThanTheServersDelayShowsTheSwitchAd() {
        // the server asked for 5 s (background_delay_display_time)
        flash.setEnterBackgroundTime(System.currentTimeMillis() - 2000);
        assertFalse(flash.isSwitchBackgroundTimeout());
        flash.setEnterBackgroundTime(System.currentTimeMillis() - 8000);
        assertTrue(flash.isSwitchBackgroundTimeout());
        // each stay is kept for the next request's background_delay_times
        List<AdEntry> stays = AdCacheManager.getInstance(host).getItems();
        assertEquals(2, stays.get(0).getSeconds());
        assertEquals(8, stays.get(1).getSeconds());
    }
}
