package com.weibo.mobileads.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.mobileads.controller.AdListener;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.view.Ad;
import com.weibo.mobileads.view.FlashAd;
import com.weibo.mobileads.view.WeiboBannerAd;

/**
 * The ad SDK's example host (README, "Ad SDK example"): a screen with a banner on position
 * banner_home, and a splash ad on position flash_start shown as soon as it is ready (on a first
 * start, once the ad cache is filled).
 */
public class AdExample extends Activity {

    private FlashAd flash;
    private WeiboBannerAd banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Ad SDK example");
        layout.addView(title);
        banner = new WeiboBannerAd(this, AdSize.BANNER_320X50, "banner_home");
        layout.addView(banner);
        setContentView(layout);
        banner.loadAd();

        flash = new FlashAd(this, "flash_start");
        flash.setAdListener(new AdListener() {
            public void onReceiveAd(Ad ad) {
                // Shows the ad as soon as it is ready; null passes no next screen to start when it
                // closes.
                flash.show(null);
            }

            public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
            }

            public void onPresentScreen(Ad ad) {
            }

            public void onDismissScreen(Ad ad) {
            }

            public void onLeaveApplication(Ad ad) {
            }

            public void onRefreshCacheSuccess() {
                // on a first start the cache was empty: load again once it is filled
                if (!flash.isReady()) {
                    flash.loadAd();
                }
            }

            public void onRefreshCacheFail() {
            }
        });
        // On a first start nothing is cached, so this load fails; the refresh callback above loads
        // again.
        flash.loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        banner.destroy();
    }
}
