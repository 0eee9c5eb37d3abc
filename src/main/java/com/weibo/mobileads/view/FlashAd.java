/*
 * Shows a full-screen splash ad in an overlay window added through WindowManager. The public
 * constructor builds a RefreshableAdController, makes its container view the child layout and adds
 * a skip progress bar to it. loadAd asks the controller for an ad, and show(Intent) adds the
 * overlay and schedules DismissTask for the ad's display time. The ad ends on timeout
 * (DismissTask), on skip (onSkip) or on a click that hands over to FlashAdActivity
 * (onFlashAdClick). isSkiped keeps the timeout from starting nextIntent a second time after skip
 * or click has taken over.
 */
package com.weibo.mobileads.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.weibo.mobileads.controller.AdListener;
import com.weibo.mobileads.controller.RefreshableAdController;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.store.AdCacheManager;
import com.weibo.mobileads.task.BaseTask;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.LogUtils;
import com.weibo.mobileads.weibo.IAdWebviewDelegate;
import com.weibo.mobileads.weibo.IWeibo;

public class FlashAd extends RelativeLayout implements Ad, FlashClickView.ClickListener, SkipListener {
    /**
     * Action of the broadcast FlashAdActivity sends when its click handling ends; init builds the
     * filter for it, and onFlashAdClick registers receiver with that filter.
     */
    public static final String CLOSE_FALSH_AD_ACTION = "weibo_close_falshad";

    /**
     * Screen started when the ad ends, set by each show call that passes the ready check; when
     * null, no screen is started on any path.
     */
    private Intent nextIntent;

    private RelativeLayout adLayout;

    private WeiboSkipProgressBar skipBar;
    /**
     * Stays null when the permission check fails, and most methods here use it without a check, so
     * they need an instance built with permissions.
     */
    RefreshableAdController adManagerWithCache = null;
    private boolean mAllowSkip; // 是否允许跳过
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    /**
     * Set once skip, click or the no-ad branch of show has started the next screen; DismissTask
     * then does nothing, so nothing is started or closed twice.
     */
    private boolean isSkiped;
    private boolean mSwithBackground;
    /**
     * Epoch millis from setEnterBackgroundTime; 0 means never set, which makes
     * isSwitchBackgroundTimeout return true.
     */
    private long lastEnterBackgroundTime = 0;

    private IAdWebviewDelegate mAdWebviewDelegate;

    /**
     * 背景延时展示时间
     * <p/>
     * 单位：毫秒
     */
    private int realSwitchBackgroundInterval;

    /**
     * 控件可展示方向
     *
     * @see Orientation
     * @see #setOrientation(Orientation)
     */
    private Orientation orientation;

    /**
     * Bound to the looper of the constructing thread; show posts DismissTask to it and destroy
     * removes it.
     */
    private Handler handler = new Handler();
    private DismissTask dismissRunnable = null;
    private IWeibo iWeibo = null;

    /**
     * 方向.
     */
    public enum Orientation {

        /**
         * 横竖屏自适应
         */
        Auto,

        /**
         * 竖屏
         */
        Portrait,

        /**
         * 横屏
         */
        Landscape

    }

    private WindowManager manager;
    /**
     * Built once in the private constructor and passed to WindowManager.addView by show, so
     * setWindowAnimations has to be called before show to affect that window.
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * Timeout path posted by show. Unless skip or click took over, it starts the next screen,
     * removes the overlay and reports closeAd(false); onSkip instead passes its own flag through
     * ReportSkipTask.
     */
    private class DismissTask implements Runnable {
        public void run() {
            if (!isSkiped) {
                if (nextIntent != null) {
                    Activity activity = adManagerWithCache.getActivity();
                    if (activity != null) {
                        activity.startActivity(nextIntent);
                    }
                }
                dismiss();
                adManagerWithCache.notifyDismissScreen();
                adManagerWithCache.closeAd(false);
            }
        }
    }

    public FlashAd(Activity activity, String positionId) {
        this(activity, positionId, false);

    }

    public FlashAd(Activity activity, String positionId, boolean useCookies) {
        this(activity, positionId, null, useCookies);
    }

    /**
     * iWeibo is stored before init because init passes it to the controller. The two shorter
     * constructors end here with a null IWeibo.
     */
    public FlashAd(Activity activity, String positionId, IWeibo iWeibo, boolean mSwithBackground) {
        this(activity);
        this.iWeibo = iWeibo;

        // Without the permissions, adManagerWithCache and adLayout stay null, and no clock is set.
        if (hasPermission(activity)) {
            init(activity, positionId);
            enableClock();
        }

        this.mSwithBackground = mSwithBackground;
    }

    /**
     * Sets only defaults and the overlay window parameters; the controller, layout and clock come
     * from the public constructor.
     */
    private FlashAd(Context context) {
        super(context);
        mSwithBackground = false;
        skipBar = null;
        mAllowSkip = true;
        isSkiped = false;

        iWeibo = null;
        realSwitchBackgroundInterval = 0;

        // 默认支持任何方向
        orientation = Orientation.Auto;

        receiver = new FlashAdCloseReceiver(this);
        mAdWebviewDelegate = null;

        AdUtil.initContext(context.getApplicationContext());
        manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.format = PixelFormat.RGBA_8888; // 背景透明
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // TYPE_PHONE places the overlay above application windows instead of inside the activity's
        // own window.
        windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    /**
     * Reads the stored delay in seconds and converts it to millis; a zero or missing value, or no
     * activity, gives 600000 ms. For example, a stored 30 gives 30000.
     */
    private int getServerSwitchbackgroundinterval() {
        Activity activity = adManagerWithCache.getActivity();
        int switchBackgroundInterval = 0;

        if (activity != null) {
            switchBackgroundInterval = AdUtil.readIntSharePreferences(activity, "background_delay_display_time", 0);
        }

        switchBackgroundInterval *= 1000;
        return switchBackgroundInterval == 0 ? 600 * 1000
                : switchBackgroundInterval;
    }

    private boolean hasPermission(Activity activity) {
        boolean bSuccess = true;
        if (!AdUtil.checkPermission(activity)) {
            bSuccess = false;
            LogUtils.error(
                    "You must have INTERNET and ACCESS_NETWORK_STATE " +
                            "permissions in AndroidManifest.xml.");
        }
        return bSuccess;
    }

    /**
     * Builds the controller with unsetInterval and adds its container, which must be a
     * RelativeLayout or the cast throws. dismissRunnable and filter exist only when this runs,
     * that is when the permission check passed.
     */
    private void init(Activity activity, String positionId) {
        new FlashAdThread(this, activity).start();

        adManagerWithCache = new RefreshableAdController(activity, this, null, positionId, iWeibo, RefreshableAdController.unsetInterval);
        adLayout = (RelativeLayout) adManagerWithCache.getContainer();

        addView(adLayout);

        dismissRunnable = new DismissTask();
        filter = new IntentFilter(CLOSE_FALSH_AD_ACTION);

        LogUtils.debug("FlashAd->create [" + positionId + "]:" + System.currentTimeMillis());
    }

    /**
     * Rounds millis to the nearest whole second before storing it: 1499 ms gives 1 and 1500 ms
     * gives 2.
     */
    private void setUserSwitchbackgroundinterval(int interval) {
        Activity activity = adManagerWithCache.getActivity();

        int time = Math.round(interval / 1000f);

        AdCacheManager adCacheManager = AdCacheManager.getInstance(activity);
        adCacheManager.setSwitchBackgroundInterval(time);
    }

    /**
     * Tears down the controller and cancels a pending timeout; when an activity is still known, it
     * then posts FlashAdCacheTask to run 500 ms later.
     */
    @Override
    public void destroy() {
        if (adManagerWithCache != null) {
            adManagerWithCache.destroy();
        }

        if (handler != null && dismissRunnable != null) {
            handler.removeCallbacks(dismissRunnable);
        }

        if (adManagerWithCache.getActivity() != null) {
            handler.postDelayed(new FlashAdCacheTask(this), 500);
        }
    }

    /**
     * Destroys first, then removes the root view from WindowManager; a removal error, such as when
     * show never added the window, is caught and only logged.
     */
    public void dismiss() {
        LogUtils.debug("FlashAd->dismiss [" + adManagerWithCache.getPosId() + "]:" + System.currentTimeMillis());
        destroy();
        try {
            manager.removeView(FlashAd.this.getRootView());
        } catch (Exception ex) {
            LogUtils.error(ex.toString());
        }
    }

    /**
     * skipBar stays non-null, so a later enableClock only changes its visibility and does not add
     * it back to adLayout.
     */
    public void dismissClock() {
        if (skipBar != null && adLayout != null) {
            skipBar.setVisibility(View.GONE);
            adLayout.removeView(skipBar);
        }
    }

    /**
     * The second argument of addView is the child index, and FILL_PARENT's value of -1 appends the
     * bar after the ad view. It needs adLayout and the controller, which exist only after init.
     */
    public void enableClock() {
        if (skipBar == null) {
            skipBar = AdViewFactory.getInstance(adManagerWithCache.getActivity()).createSkipProgressBar();
            skipBar.setSkipListener(this);
            adLayout.addView(skipBar, ViewGroup.LayoutParams.FILL_PARENT);
        }
        skipBar.setVisibility(View.VISIBLE);
    }

    /**
     * 获得当前支持的展示方向.
     *
     * @return 展示方向
     * @see FlashAd.Orientation
     */
    public Orientation getOrientation() {
        return orientation;
    }

    @Override
    public IAdWebviewDelegate getmAdWebviewDelegate() {
        return mAdWebviewDelegate;
    }

    @Override
    public void hideCloseButton() {
    }

    /**
     * show clears the received flag, so each successful load allows one show.
     */
    @Override
    public boolean isReady() {
        return adManagerWithCache.isAdReceived();
    }

    public boolean isSwitchBackground() {
        return mSwithBackground;
    }

    /**
     * Measures the millis since setEnterBackgroundTime and stores that gap in seconds. It returns
     * false only when a time was set and the gap is below the server interval: entering 120000 ms
     * ago against the default 600000 ms gives false.
     */
    public boolean isSwitchBackgroundTimeout() {
        boolean isbackground = true;
        int timeOut = getServerSwitchbackgroundinterval();
        realSwitchBackgroundInterval = (int) (System.currentTimeMillis() - lastEnterBackgroundTime);
        if (realSwitchBackgroundInterval > 0) {
            setUserSwitchbackgroundinterval(realSwitchBackgroundInterval);
        }

        if (lastEnterBackgroundTime != 0
                && realSwitchBackgroundInterval < timeOut) {
            isbackground = false;
        }

        return isbackground;
    }

    @Override
    public void loadAd() {
        loadAd(null);
    }

    /**
     * A null request becomes a default AdRequest. Loading needs both the controller and its
     * activity; otherwise the call only logs a warning.
     */
    @Override
    public void loadAd(AdRequest adRequest) {
        if (adRequest == null) {
            adRequest = new AdRequest();
        }
        if (adManagerWithCache == null) {
            LogUtils.warning("init error.");
        } else if (adManagerWithCache.getActivity() == null) {
            LogUtils.warning("activity was null while checking permissions.");
        } else {
            LogUtils.debug("FlashAd->loadAd [" + adManagerWithCache.getPosId() + "]:" + System.currentTimeMillis());
            adManagerWithCache.loadAd(adRequest);
        }
    }

    /**
     * Registers the close receiver, then starts FlashAdActivity with the clicked rect and
     * nextIntent. Setting isSkiped makes the pending timeout do nothing. ClearCacheTask reports
     * the click. Without an activity nothing happens.
     */
    @Override
    public void onFlashAdClick(AdInfo.AdClickRects rects) {
        if (adManagerWithCache.getActivity() != null) {
            adManagerWithCache.getActivity().registerReceiver(receiver, filter);
            FlashAdActivity.launch(adManagerWithCache.getActivity(), adManagerWithCache, rects, nextIntent);

            isSkiped = true;
            adManagerWithCache.setFlashInfo(rects);
            new ClearCacheTask().execute();
        }
    }

    @Override
    public void onPause() {
        adManagerWithCache.pauseRefresh();
    }

    @Override
    public void onResume() {
        adManagerWithCache.resumeRefresh();
    }

    /**
     * Called by the skip bar. Setting isSkiped first turns the pending DismissTask into a no-op.
     * The next screen starts before the overlay is removed, and isClick goes to closeAd through
     * ReportSkipTask.
     */
    @Override
    public void onSkip(boolean isClick) {
        isSkiped = true;
        if (nextIntent != null) {
            Activity activity = adManagerWithCache.getActivity();
            if (activity != null) {
                activity.startActivity(nextIntent);
            }
        }
        dismiss();
        adManagerWithCache.notifyDismissScreen();

        new ReportSkipTask().execute(isClick);
    }

    @Override
    public void onViewClick() {
    }

    @Override
    public void resetAdtempVisible() {
        adManagerWithCache.clearCache();
    }

    @Override
    public void setAdListener(AdListener listener) {
        adManagerWithCache.setListener(listener);
    }

    public void setAdRequest(AdRequest adRequest) {
        adManagerWithCache.setAdRequest(adRequest);
    }

    public void setAdWebviewDelegate(IAdWebviewDelegate adWebviewDelegate) {
        mAdWebviewDelegate = adWebviewDelegate;
    }

    /**
     * Expects System.currentTimeMillis() values, since isSwitchBackgroundTimeout subtracts this
     * from that clock.
     */
    public void setEnterBackgroundTime(long backgroundTime) {
        lastEnterBackgroundTime = backgroundTime;
    }

    /**
     * 设置展示方向.
     *
     * @param orientation 展示方向
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setSwitchBackground(boolean switchBackground) {
        this.mSwithBackground = switchBackground;

    }

    public void setWindowAnimations(int anim) {
        windowParams.windowAnimations = anim;
    }

    public void show(Intent intent) {
        LogUtils.debug("FlashAd->show [" + adManagerWithCache.getPosId() + "]:" + System.currentTimeMillis());
        if (!isReady()) {
            LogUtils.info("Cannot show interstitial because it is not loaded and ready.");
        } else {
            // The received flag is cleared before the show limit is checked, so a limited ad is
            // also used up.
            adManagerWithCache.clearAdReceived();
            nextIntent = intent;

            if (!adManagerWithCache.isShowLimitReached()) {//展示控制
                Activity activity = adManagerWithCache.getActivity();
                if (activity != null) {
                    //固定屏幕方向
                    Configuration mConfiguration = activity.getResources().getConfiguration();
                    // Locks the activity to its current orientation; any value other than
                    // landscape, including undefined, becomes portrait.
                    int ori = mConfiguration.orientation;

                    if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    // With no current ad this stays 0 and the timeout runs at once. A non-positive
                    // ad value becomes 3, so getDisplayTime 0 gives a 3000 ms delay. mAllowSkip
                    // keeps its previous value when there is no ad.
                    int displayTimeSeconds = 0;
                    AdInfo adInfo = adManagerWithCache.getCurrentAd();
                    if (adInfo != null) {
                        displayTimeSeconds = adInfo.getDisplayTime();

                        if (displayTimeSeconds <= 0) {
                            displayTimeSeconds = 3;
                        }

                        mAllowSkip = adInfo.getAllowSkip() == 1;
                    }

                    if (skipBar != null) {
                        if (!mAllowSkip) {
                            dismissClock();
                        }

                        adManagerWithCache.notifyPresentScreen();
                        // The container's first child is the ad view, and a tag on it marks a
                        // rendered ad; only then is the window added. Otherwise the next screen
                        // starts at once and isSkiped makes the later timeout do nothing.
                        View adView = adLayout.getChildAt(0);

                        if ((adView != null) && (adView.getTag() != null)) {//有广告展示
                            manager.addView(this, windowParams);
                        } else {//无广告展示
                            if (nextIntent != null && activity != null) {
                                isSkiped = true;
                                activity.startActivity(nextIntent);
                            }
                        }
                    }

                    //展示超时
                    handler.postDelayed(dismissRunnable, (displayTimeSeconds * 1000));
                }
            }
        }
    }

    @Override
    public void showCloseButton() {
    }

    @Override
    public void stopLoading() {
    }

    /**
     * Runs the controller's click handling through BaseTask's doInBackground, away from
     * onFlashAdClick's caller.
     */
    class ClearCacheTask extends BaseTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            FlashAd.this.adManagerWithCache.onAdClicked();
            return null;
        }
    }

    /**
     * params[0] is the isClick flag from onSkip; the timeout path passes false to closeAd directly
     * instead.
     */
    class ReportSkipTask extends BaseTask<Boolean, Void, Void> {
        @Override
        protected Void doInBackground(Boolean... params) {
            FlashAd.this.adManagerWithCache.closeAd(params[0].booleanValue());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
