/*
 * Records each AdListener callback as a short string in one list, so a test can assert which
 * callbacks fired and in what order. A failure entry also carries its error code, as "fail "
 * followed by the code's text.
 */
package com.weibo.mobileads.view;

import com.weibo.mobileads.controller.AdListener;
import com.weibo.mobileads.model.AdRequest;

import java.util.ArrayList;
import java.util.List;

/** A host's ad listener that records each callback by name. */
class RecordingAdListener implements AdListener {

    /**
     * Appended in call order and never cleared.
     */
    final List<String> events = new ArrayList<>();

    public void onReceiveAd(Ad ad) {
        events.add("receive");
    }

    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        events.add("fail " + errorCode);
    }

    public void onPresentScreen(Ad ad) {
        events.add("present");
    }

    public void onDismissScreen(Ad ad) {
        events.add("dismiss");
    }

    public void onLeaveApplication(Ad ad) {
        events.add("leave");
    }

    public void onRefreshCacheSuccess() {
        events.add("cache");
    }

    public void onRefreshCacheFail() {
        events.add("cache fail");
    }
}
