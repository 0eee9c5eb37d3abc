package com.weibo.mobileads.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 关闭广告广播接收器
 */
class FlashAdCloseReceiver extends BroadcastReceiver {
    final FlashAd flashAd;

    FlashAdCloseReceiver(FlashAd flashAd) {
        super();
        this.flashAd = flashAd;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // One-shot: the receiver unregisters before checking the action, so a mismatched broadcast
        // also ends listening.
        context.unregisterReceiver(this);

        // A null action would throw here, since equals is called on it.
        if (intent == null || intent.getAction().equals("weibo_close_falshad") == false) {
            return;
        }

        flashAd.dismiss();
        flashAd.adManagerWithCache.notifyDismissScreen();
        // false is passed to the flash ad's ReportSkipTask: the skip did not come from a click.
        flashAd.new ReportSkipTask().execute(false);
    }
}
