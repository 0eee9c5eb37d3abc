/*
 * Shows an ad's target. The controller and params are handed over through static fields that
 * launch sets before starting the activity. Intent mode starts a view intent and closes at once.
 * Other modes build a full-screen ad web view with a centered progress bar and report the screen
 * as presented. finish reports dismissal and onDestroy destroys the web view.
 */
package com.weibo.mobileads.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.weibo.mobileads.action.ActionDispatcher;
import com.weibo.mobileads.controller.AbstractAdController;
import com.weibo.mobileads.model.AdActivityParams;
import com.weibo.mobileads.util.LogUtils;
import com.weibo.mobileads.webview.AdWebView;
import com.weibo.mobileads.webview.AdWebViewClient;

/**
 * Opens an ad's target: "intent" hands the url to the app that views it (dialer, market, map,
 * browser) and leaves; "browser" and "webapp" show the page in an ad web view with a progress bar
 * until it has loaded, where a /close action ends the screen.
 */
public class AdActivity extends Activity implements AdFinishListener {

    /** Passed from launch to the new screen, like FlashAdActivity's. */
    private static AbstractAdController controller = null;
    /**
     * Static, so a second launch before the first screen is created overwrites both fields.
     */
    private static AdActivityParams params = null;

    int loadProgress = 0;
    View progressBar;
    private AdWebView webView;

    public static void launch(AbstractAdController adController, AdActivityParams activityParams) {
        Activity activity = adController.getActivity();
        // Without an activity nothing starts, and both static fields keep their previous values.
        if (activity == null) {
            LogUtils.warning("No activity to open the ad from.");
            return;
        }
        controller = adController;
        params = activityParams;
        activity.startActivity(new Intent(activity, AdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // params is null when this screen starts without going through launch, and then it closes
        // at once.
        String url = params == null ? null : (String) params.getParams().get("u");
        if (url == null) {
            super.finish();
            return;
        }
        if ("intent".equals(params.getAction())) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Reported only when startActivity did not throw; when no app can view the url,
                // the error is logged and the screen still closes.
                controller.notifyLeaveApplication();
            } catch (Exception e) {
                LogUtils.error("No app opens " + url, e);
            }
            super.finish();
            return;
        }
        FrameLayout layout = new FrameLayout(this);
        webView = new AdWebView(this, null);
        webView.setContainer(this);
        AdWebViewClient client = new AdWebViewClient(controller, ActionDispatcher.actionType, true, true);
        client.setLoadListener(new AdActivityListener(this));
        webView.setWebViewClient(client);
        layout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        layout.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);
        // Paired with notifyDismissScreen in finish, which fires only when webView was built, so
        // intent mode and a missing url never report a dismissal.
        controller.notifyPresentScreen();
        webView.loadUrl(url);
    }

    @Override
    public void finish() {
        super.finish();
        if (webView != null) {
            controller.notifyDismissScreen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is null on the paths that closed early in onCreate, so it is only destroyed when
        // it was created.
        if (webView != null) {
            webView.destroy();
        }
    }
}
