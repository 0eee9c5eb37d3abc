/*
 * Handles a click on a flash ad in its own activity. The intent built by launch carries no extras,
 * so the controller, clicked rect and next intent pass through static fields that onCreate reads
 * to dispatch the click target. If nothing can be opened, finishAd runs at once. Otherwise the
 * user goes to the target, and the next onResume after returning finishes and starts the next
 * screen. The close broadcast that FlashAd listens for always goes out during onCreate, and
 * closeSent stops finishAd and onDestroy from sending it again in the same instance.
 */
package com.weibo.mobileads.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.mobileads.action.ActionDispatcher;
import com.weibo.mobileads.action.ActionUriBuilder;
import com.weibo.mobileads.controller.AbstractAdController;
import com.weibo.mobileads.controller.RefreshableAdController;
import com.weibo.mobileads.model.AdInfo;

public class FlashAdActivity extends Activity {
    /**
     * Set by launch and cleared by onDestroy; a second launch before the first activity is created
     * overwrites all three.
     */
    private static Intent nextIntent = null;
    private static AbstractAdController adManager = null;
    private static AdInfo.AdClickRects adItem = null;
    private boolean firstResume = true;
    private boolean closeSent = false;

    /**
     * Starts the activity that handles a click on a flash ad.
     *
     * @param context The context from which the activity is started.
     * @param manager The ad controller of the flash ad.
     * @param item    The clicked area of the ad.
     * @param next    The intent started when the ad is closed.
     */
    public static void launch(Context context, AbstractAdController manager, AdInfo.AdClickRects item, Intent next) {
        nextIntent = next;
        adManager = manager;
        adItem = item;
        Intent i = new Intent(context.getApplicationContext(), FlashAdActivity.class);
        context.startActivity(i);
    }

    /**
     * Returns whether an action was dispatched, and never dispatches the close-ad URL. With an
     * empty primary URL, only the backup is tried as a plain URL. Otherwise the primary URL is
     * wrapped according to the ad's URL type, and the backup is the fallback when that dispatch
     * fails; a MAP ad whose map action fails then opens the backup as a URL.
     */
    private boolean openAdTarget() {
        boolean ret = true;
        // adManager must be a RefreshableAdController, which is the type FlashAd passes in.
        AdInfo adModel = ((RefreshableAdController) adManager).getCurrentAd();
        Uri uri = null;
        String url = adItem.getClickUrl();
        String backup_url = adItem.getBackUpClickUrl();
        if (TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(backup_url)) {
                ret = false;
            } else {
                //忽略关闭广告的action的处理
                if ("wbad://closead".equalsIgnoreCase(backup_url)) {
                    ret = false;
                } else {
                    uri = ActionUriBuilder.openUrlUri(backup_url);
                    ret = ActionDispatcher.dispatch(adManager, ActionDispatcher.actionType, uri, adManager.getWebView());
                }
            }
        } else {
            //忽略关闭广告的action的处理
            if (url.equalsIgnoreCase("wbad://closead")) {
                ret = false;
            } else {
                switch (adModel.getAdUrlType()) {
                    case WEBSITE:
                    case HTML5:
                    case CPADOWNLOAD:
                    case WEIBOBROWSER: {
                        uri = ActionUriBuilder.openUrlUri(url);
                        break;
                    }
                    case MAP: {
                        uri = ActionUriBuilder.mapUri(url);
                        break;
                    }
                    case CALL: {
                        uri = ActionUriBuilder.callUri(url);
                        break;
                    }
                    case SEARCH: {
                        uri = ActionUriBuilder.searchUri(url);
                        break;
                    }
                    case MARKET:
                        uri = ActionUriBuilder.appUri(url);
                        break;
                    case DOWNLOAD:
                        uri = ActionUriBuilder.downloadAndRunUri();
                        break;
                    // A URL type with no case leaves uri null, and that null is what gets
                    // dispatched.
                    default:
                        break;
                }
                //先尝试url,失败后，再尝试backupUrl
                ret = ActionDispatcher.dispatch(adManager, ActionDispatcher.actionType, uri, adManager.getWebView());
                if (!ret) {
                    if (TextUtils.isEmpty(backup_url) || "wbad://closead".equalsIgnoreCase(backup_url)) {
                        ret = false;
                    } else {
                        uri = ActionUriBuilder.openUrlUri(backup_url);
                        ret = ActionDispatcher.dispatch(adManager, ActionDispatcher.actionType, uri, adManager.getWebView());
                    }
                }
            }
        }
        return ret;
    }

    /**
     * The next screen starts before finish, and closeSent is left true for onDestroy.
     */
    private void finishAd() {
        if (!closeSent) {
            sendBroadcast(new Intent(FlashAd.CLOSE_FALSH_AD_ACTION));
        }

        if (nextIntent != null) {
            startActivity(nextIntent);
        }

        closeSent = true;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no target could be opened, the activity finishes at once and starts the next
        // screen; so it does when recreated after onDestroy cleared the ad it was given.
        boolean ret = adManager != null && adItem != null && openAdTarget();
        if (!ret) {
            finishAd();
        }

        if (!closeSent) {
            closeSent = true;
            sendBroadcast(new Intent(FlashAd.CLOSE_FALSH_AD_ACTION));
        }
    }

    /**
     * Clearing the statics means a recreated activity finds no ad and finishes straight away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        nextIntent = null;
        adManager = null;
        adItem = null;
        if (!closeSent) {
            sendBroadcast(new Intent(FlashAd.CLOSE_FALSH_AD_ACTION));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate while the target opens elsewhere; any later resume
        // means the user came back.
        if (!firstResume) {
            finishAd();
        }
        firstResume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
