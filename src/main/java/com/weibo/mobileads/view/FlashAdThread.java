/*
 * A background thread that asks CloseButtonLoader to create the close button bitmap for the given
 * activity, passing -1, so the work runs on the new thread and not the caller's.
 */
package com.weibo.mobileads.view;

import android.app.Activity;
import com.weibo.mobileads.util.CloseButtonLoader;

class FlashAdThread extends Thread {
    final FlashAd flashAd;
    final Activity activity;

    FlashAdThread(FlashAd flashAd, Activity activity) {
        super();
        this.flashAd = flashAd;
        this.activity = activity;
    }

    @Override
    public void run() {
        CloseButtonLoader.createCloseButtonBitmap(activity, -1);
    }
}
