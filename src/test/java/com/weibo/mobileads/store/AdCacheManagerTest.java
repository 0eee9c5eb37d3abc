/*
 * Robolectric tests of AdCacheManager's store for each ad position. The first test checks which
 * saved ads getAds still returns after displays, closes, missing files and no-show times. The
 * second checks that display, click and close counters and request records survive a re-save of
 * the same ads and are cleared only by the three clear calls. setUp calls
 * AppTestSupport.freshProcess before taking the singleton for the test application.
 */
package com.weibo.mobileads.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weibo.mobileads.model.AdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sina.mobile.tianqitongtv.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdCacheManagerTest {

    private AdCacheManager store;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        store = AdCacheManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The offsets are added to the current time, so a negative begin and positive end put the ad
     * inside its window now. The word id is the ad id plus "01", which handleMissingAdFile matches
     * below ("b01" is ad b).
     */
    private static AdInfo ad(String posId, String adId, long beginOffset, long endOffset, int sortNum) {
        AdInfo ad = new AdInfo();
        ad.setPosId(posId);
        ad.setAdId(adId);
        ad.setAdWordId(adId + "01");
        ad.setSortNum(sortNum);
        ad.setBeginTime(System.currentTimeMillis() + beginOffset);
        ad.setEndTime(System.currentTimeMillis() + endOffset);
        return ad;
    }

    private List<String> showable(String posId) {
        List<String> ids = new ArrayList<>();
        for (AdInfo ad : store.getAds(posId, null)) {
            ids.add(ad.getAdId());
        }
        return ids;
    }

    @Test
    public void onlyAdsInTheirWindowAndShownMayBeSelected() {
        // Of the p1 ads, "old" has already ended and "later" has not begun, so only a and b
        // qualify. p2's single ad c is saved in the same call under the list "p1,p2".
        store.saveAds("p1,p2", Arrays.asList(ad("p1", "b", -1000, 100000, 2), ad("p1", "a", -1000, 100000, 1),
                ad("p1", "old", -100000, -1000, 0), ad("p1", "later", 100000, 200000, 0), ad("p2", "c", -1000, 100000, 0)));
        // a has sortNum 1 and b has 2, and the test expects them returned in that order even
        // though b was saved first.
        assertEquals(Arrays.asList("a", "b"), showable("p1"));
        assertEquals(Arrays.asList("c"), showable("p2"));

        AdInfo a = store.getAds("p1", null).get(0);
        // Recording a display of a with 0 hides it, and the next call shows that neither
        // markAdResumed nor saving a with visible 0 brings it back.
        store.saveAdDisplay("p1", a, 0);
        assertEquals(Arrays.asList("b"), showable("p1"));
        store.markAdResumed("p1");
        a.setVisible(0);
        store.saveAdInfo("p1", a);
        assertEquals(Arrays.asList("b"), showable("p1"));
        // A missing file for b's word id removes b as well, leaving p1 with nothing to show.
        store.handleMissingAdFile("p1", "b01");
        assertTrue(showable("p1").isEmpty());
        // Resetting the close state brings back a but not b, whose file is still missing.
        store.resetCloseState("p1");
        assertEquals(Arrays.asList("a"), showable("p1"));
        // A no-show time applies only to its own position: p1 goes empty while p2 still returns c.
        store.setNoShowTime("p1", 10);
        assertTrue(showable("p1").isEmpty());
        assertEquals(Arrays.asList("c"), showable("p2"));
    }

    @Test
    public void countersOutliveARefreshUntilTheirReportIsTaken() {
        store.saveAds("p1", Arrays.asList(ad("p1", "a", -1000, 100000, 0)));
        AdInfo a = store.getAds("p1", null).get(0);
        // One display, click and close of a plus one request record. The test expects one quick
        // close, one display time for a and one record.
        store.recordDisplay("p1", a);
        store.recordClick("p1", a);
        store.recordClose("p1", a);
        store.recordRequest(null, null, "p1", null);
        assertEquals(1, store.getQuickCloseCount("p1", 1));
        assertEquals(1, store.getDisplayTimes("p1").get("a").size());
        assertEquals(1, store.getRecords("p1").size());

        // Saving the same ad again is a refresh. The new entry must keep the counts of 1 rather
        // than start from zero.
        store.saveAds("p1", Arrays.asList(ad("p1", "a", -1000, 100000, 0)));
        AdInfo refreshed = store.getAdInfos().get(0);
        assertEquals(1, refreshed.getCurrentDisplayCount());
        assertEquals(1, refreshed.getCurrentClickCount());
        assertEquals(1, refreshed.getCurrentCloseCount());

        // Only after all three clears are the counters zero and the records and display times
        // empty.
        store.clearNoResponseRecord("p1");
        store.clearFailedRecord("p1");
        store.clearRetryRecord("p1");
        AdInfo reported = store.getAdInfos().get(0);
        assertEquals(0, reported.getCurrentDisplayCount() + reported.getCurrentClickCount() + reported.getCurrentCloseCount());
        assertTrue(store.getRecords("p1").isEmpty() && store.getDisplayTimes("p1").isEmpty());

        // The interval is stored as an entry of 42 seconds. Saving back the list that getItems
        // returned is expected to leave no entries.
        store.setSwitchBackgroundInterval(42);
        assertEquals(42, store.getItems().get(0).getSeconds());
        store.saveItems(store.getItems());
        assertTrue(store.getItems().isEmpty());
    }
}
