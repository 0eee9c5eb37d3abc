package com.weibo.mobileads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sina.mobile.tianqitongtv.AppTestSupport.await;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.os.Environment;

import com.weibo.mobileads.action.ActionDispatcher;
import com.weibo.mobileads.action.ActionUriBuilder;
import com.weibo.mobileads.controller.RefreshService;
import com.weibo.mobileads.model.AdActivityParams;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.store.AdCacheManager;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.LogUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import sina.mobile.tianqitongtv.AppTestSupport;
import sina.mobile.tianqitongtv.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    @Rule
    public final StandInRule standIn = new StandInRule();
    private Activity host;
    private WeiboBannerAd banner;
    private final RecordingAdListener listener = new RecordingAdListener();
    /**
     * This is the listener's own list, so any callback it records, such as "receive", "cache",
     * "present", "dismiss" or "leave", is visible here in order.
     */
    private final List<String> events = listener.events;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new WeiboBannerAd(host, AdSize.BANNER_320X50, "banner_home");
        banner.setAdListener(listener);
        host.setContentView(banner);
        banner.loadAd();
    }

    /**
     * Counts recorded requests that start with the given method and URL, so a test can wait for an
     * exact number of calls to one endpoint.
     */
    private long requests(String prefix) {
        return standIn.server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Test
    public void refreshCachesTheServedAdsAndShowsOneForThisNetwork() throws Exception {
        AdCacheManager store = AdCacheManager.getInstance(host);
        // The refresh served two ads for this position. Each one must be stored in the ad cache
        // with an image of more than 10 bytes in the position's cache directory.
        assertTrue(await(20, () -> store.getAdInfos().size() == 2));
        List<AdInfo> ads = store.getAdInfos();
        assertEquals("banner_home", ads.get(0).getPosId());
        assertTrue(new File(AdUtil.getPosCacheDir("banner_home"), "100101.png").length() > 10);
        assertTrue(new File(AdUtil.getPosCacheDir("banner_home"), "100201.png").length() > 10);
        // the second ad is for wifi only, and the device is on a mobile network
        assertTrue(await(20, () -> banner.adManager.getCurrentAd() != null));
        // Of the two cached ads, only 1001 may be shown on the mobile network, so it becomes the
        // current ad.
        assertEquals("1001", banner.adManager.getCurrentAd().getAdId());
        // Checks for at least one fetch, not exactly one, because the refresh may call the ad
        // endpoint more than once.
        assertTrue(requests("POST http://app.ads.example/interface/sdk/sdkad.php") >= 1);
    }

    @Test
    public void clickPingsMonitorsAndReportsTheClick() throws Exception {
        assertTrue(await(20, () -> banner.adManager.getCurrentAd() != null));
        // Clicking the shown ad starts a browser screen, sends one click ping and one monitor
        // ping, and later sends a report.
        banner.onViewClick();
        // no host Weibo client or web delegate: the target opens in the SDK's browser screen
        Intent target = shadowOf(host).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), target.getComponent().getClassName());
        // Both pings are expected exactly once, so a click must not be counted twice.
        assertTrue(await(20, () -> requests("POST http://click.ads.example/interface/sdk/sdkclick.php") == 1
                && requests("POST http://click.ads.example/monitor") == 1));
        String ping = standIn.server.requests().stream().filter(r -> r.contains("sdkclick.php")).findFirst().get();
        // The click ping carries the ad id, its token and the target URL in URL-encoded form.
        assertTrue(ping.contains("adid=1001") && ping.contains("tokenid=t1001")
                && ping.contains("adurl=http%3A%2F%2Fwww.portal.example%2Fvip"));
        // The report is URL-encoded JSON, so %22clickcount%22%3A1 is "clickcount":1.
        assertTrue(await(20, () -> standIn.server.requests().stream().anyMatch(r -> r.startsWith(
                "POST http://app.ads.example/interface/sdk/actionad.php") && r.contains("%22clickcount%22%3A1"))));
        // the server took the report: the counts start again
        assertTrue(await(20, () -> AdCacheManager.getInstance(host).getAdInfos().get(0).getCurrentClickCount() == 0));
    }

    /**
     * Counts the "receive" callbacks, one for each ad the banner loads.
     */
    private long received() {
        return events.stream().filter("receive"::equals).count();
    }

    @Test
    public void aRotationDueWhilePausedRunsOnResume() throws Exception {
        assertTrue(await(20, () -> received() == 1));
        // The banner is paused after its first ad. Idling the main looper 6 s goes past the 5 s
        // display time, and no loader may start while paused.
        banner.onPause();
        // the ad's display time (5 s) passes: no next ad is loaded while paused
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(banner.adManager.getAdLoader() == null);
        // Resuming runs the rotation that fell due during the pause, so a second ad is received.
        banner.onResume();
        assertTrue(await(20, () -> received() > 1));
    }

    @Test
    public void onceParamsGoWithTheNextFetchOnly() throws Exception {
        // Once parameters are stored ahead of the first fetch. reload(0) forces a second fetch,
        // and only the first one may carry campaign=spring.
        new AdRequest().addOnceParams(host, Collections.singletonMap("campaign", "spring"));
        String fetch = "POST http://app.ads.example/interface/sdk/sdkad.php";
        assertTrue(await(20, () -> banner.adManager.getCurrentAd() != null));
        RefreshService.reload(0);
        assertTrue(await(20, () -> requests(fetch) == 2));
        List<String> fetches = standIn.server.requests().stream().filter(r -> r.startsWith(fetch)).collect(Collectors.toList());
        assertTrue(fetches.get(0).contains("campaign=spring"));
        assertFalse(fetches.get(1).contains("campaign"));
    }

    @Test
    public void debugLogsGoToLogcatAndTheLogFile() throws Exception {
        // Debug logging is switched on just for one line. That line must reach logcat under tag
        // WBAd and a log file named after today's date in yyyy-MM-dd form under external storage.
        // The file is checked with await because it may be written later.
        LogUtils.setDebug(true);
        LogUtils.debug("debug line");
        LogUtils.setDebug(false);
        assertTrue(ShadowLog.getLogsForTag("WBAd").stream().anyMatch(l -> l.msg.equals("debug line")));
        File log = new File(Environment.getExternalStorageDirectory(), "example/app/adlog/WBAd/"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
        assertTrue(await(10, () -> log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("debug line")));
    }

    @Test
    public void closeButtonHidesTheAdUntilTheHostResumesIt() throws Exception {
        // The close button is shown together with the ad, and by then the listener has seen both a
        // receive and a cache refresh.
        assertTrue(await(20, () -> banner.adManager.getCurrentAd() != null && banner.btnClose.isShown()));
        assertTrue(events.contains("receive") && events.contains("cache"));
        // Closing counts as one quick close and removes 1001 from the ads the store returns.
        // resetAdtempVisible brings it back.
        banner.btnClose.performClick();
        AdCacheManager store = AdCacheManager.getInstance(host);
        assertEquals(1, store.getQuickCloseCount("banner_home", 1));
        assertFalse(store.getAds("banner_home", null).stream().anyMatch(ad -> ad.getAdId().equals("1001")));
        banner.resetAdtempVisible();
        assertTrue(store.getAds("banner_home", null).stream().anyMatch(ad -> ad.getAdId().equals("1001")));
    }

    @Test
    public void theAdScreenOpensPagesAndIntentsAndClosesOnItsAction() throws Exception {
        assertTrue(await(20, () -> banner.adManager.getCurrentAd() != null));
        HashMap<String, String> page = new HashMap<>();
        page.put("u", "http://www.portal.example/vip");
        // Opens the ad screen with a "webapp" action whose u is the page. The started intent is
        // then built into a real AdActivity.
        AdActivity.launch(banner.adManager, new AdActivityParams("webapp", page));
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        AdActivity webapp = screen.get();
        assertEquals(View.VISIBLE, webapp.progressBar.getVisibility());
        assertTrue(events.contains("present"));
        // The WebView is taken as the first child of the progress bar's parent. Finishing the page
        // load hides the progress bar.
        WebView web = (WebView) ((ViewGroup) webapp.progressBar.getParent()).getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.portal.example/vip");
        assertEquals(View.GONE, webapp.progressBar.getVisibility());
        // A dxmsg close URI is handled: it returns true, finishes the screen and sends dismiss to
        // the listener.
        assertTrue(ActionDispatcher.dispatch(banner.adManager, ActionDispatcher.actionType,
                Uri.parse("dxmsg://mobileads.example/close"), web));
        assertTrue(webapp.isFinishing());
        assertTrue(events.contains("dismiss"));

        // An "open" action with a=call and u set to a tel: URI starts a second AdActivity. That
        // screen starts an ACTION_VIEW intent for the number, finishes itself and sends leave.
        HashMap<String, String> call = new HashMap<>();
        call.put("a", "call");
        call.put("u", "tel:95588");
        assertTrue(ActionDispatcher.dispatch(banner.adManager, ActionDispatcher.actionType,
                ActionUriBuilder.buildUri("open", new HashMap<String, Object>(call)), null));
        AdActivity intentScreen = Robolectric.buildActivity(AdActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Intent dial = shadowOf(intentScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:95588", dial.getDataString());
        assertTrue(intentScreen.isFinishing());
        assertTrue(events.contains("leave"));
        // A null URI is not handled, so dispatch returns false.
        assertFalse(ActionDispatcher.dispatch(banner.adManager, ActionDispatcher.actionType, null, null));
    }
}
