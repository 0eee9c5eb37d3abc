/*
 * Runs one banner ad slot. The constructor binds the shared RefreshService to this controller, and
 * loadCache registers a BannerCacheRefreshListener whose first success clears firstLoad; until
 * then refreshAd loads nothing. Each refresh creates a loader. When an ad arrives, onAdReceived
 * checks the ad's persisted per-user show count against its cap, then builds or rebinds its view
 * and schedules the next rotation from the ad's display time. Shows, clicks and closes are
 * recorded in AdCacheManager and shared preferences, and startActionRequest sends them as an
 * "action" JSON report. rotationEnabled, refreshPending, clicked and currentAd are the shared
 * state, guarded by the controller's monitor in nearly every method.
 */
package com.weibo.mobileads.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.weibo.mobileads.cache.CacheRefreshListener;
import com.weibo.mobileads.cache.CacheRefreshTask;
import com.weibo.mobileads.loader.AdLoaderFactory;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.action.PingTask;
import com.weibo.mobileads.store.AdCacheManager;
import com.weibo.mobileads.task.BaseTask;
import com.weibo.mobileads.util.AdUrls;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.LogUtils;
import com.weibo.mobileads.view.Ad;
import com.weibo.mobileads.view.AdViewFactory;
import com.weibo.mobileads.view.FlashAd;
import com.weibo.mobileads.view.WeiboBannerAd;
import com.weibo.mobileads.weibo.IWeibo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告展现控制器。
 */
public class BannerAdController extends AbstractAdController implements AdActionHandler, CacheRefreshListener {
    public static int requestTimeoutMs = 15000;

    public static int defaultBannerMode = 0;

    /** 当前显示的广告信息对象 */
    volatile AdInfo currentAd = null;

    /** 广告是否第一次加载 */
    boolean firstLoad = true;

    /** 缓存刷新失败后的重试间隔，单位毫秒 */
    long refreshInterval;

    /**
     * When true, refreshAd loads even if the banner is not shown or the app is not visible. The
     * first load that passes clears it, and setRefreshPending can set it again.
     */
    private boolean refreshPending = true;

    /**
     * Set true by scheduleRefresh and false by cancelRefresh, onLoadFailed, a refused refreshAd
     * and a shown ad; shouldRefresh reads it together with currentAd.
     */
    private boolean rotationEnabled = true;

    /**
     * Per-activity cache manager holding ad infos and their display, click, close and refresh
     * records; every record call below goes through it.
     */
    private AdCacheManager adManager;

    /**
     * Created on the first loadCache call only, so later calls do not register a second listener
     * with RefreshService.
     */
    private CacheRefreshListener cacheListener;

    private Hashtable pendingCache = new Hashtable();

    /**
     * The last action report task, kept so startActionRequest can cancel it while running and at
     * most one report from this controller is in flight.
     */
    private CacheRefreshTask actionTask = null;

    /**
     * Set by onAdClicked, cleared by setCurrentAd and by refreshAd when it goes on to load, and
     * read by isClicked.
     */
    private boolean clicked = false;

    /** 上一次展现广告的时间戳，单位毫秒 */
    private static long lastShowTime = 0L;

    /**
     * The super call must come first; after it the refresh service is bound to this controller and
     * request before the cache manager is fetched. fetchInterval is stored as refreshInterval,
     * which the cache listener prints when a refresh fails.
     */
    public BannerAdController(Activity activity, Ad ad, AdSize adSize, String posId, IWeibo weibo, int fetchInterval,
            AdRequest request) {
        super(activity, ad, adSize, posId, weibo);
        this.weibo = weibo;
        adRequest = request;

        // Called for its effect of binding the service to this controller; the returned instance
        // is not kept.
        RefreshService.getInstance(this, request);

        adManager = AdCacheManager.getInstance(activity);

        getUid2();

        refreshInterval = fetchInterval;
        initWebView();
        // 注册用户活动广播receiver
        AdUtil.registerUserActivityReceiver(activity.getApplicationContext());
        AdUtil.getDisplayMetrics(activity);
    }

    /**
     * 构建记录广告展现和点击操作结果的action的json对象。
     * 
     * @return the string
     */
    private synchronized String buildActionJson() {
        // Returns null when the cache holds no ads or none for this posId, and buildCommonParams
        // then leaves out the "action" key. Example: two cached ads for this posId, one shown 3
        // times and one never touched, give an array with one object whose displaycount is 3.
        List<AdInfo> adList = adManager.getAdInfos();
        if (adList.isEmpty()) {
            return null;
        }
        List<AdInfo> adInfoList = new ArrayList<AdInfo>();
        for (AdInfo adInfo : adList) {
            if (posId.equals(adInfo.getPosId())) {
                adInfoList.add(adInfo);
            }
        }
        if (adInfoList.isEmpty()) {
            return null;
        }
        // Display timestamps keyed by ad id; an ad with an entry gets them as its displaytimes
        // array.
        Map map = adManager.getDisplayTimes(posId);
        JSONArray jsonArray = new JSONArray();
        try {
            // Written by closeAd when quick closes reach their limit. While it is nonzero it is
            // attached to every reported ad, and upload_quickly_close is set to 1.
            long closeQuicklyTime = AdUtil.readLongSharePreferences(getActivity(), "closequicklytime", 0L);
            for (AdInfo adInfo : adInfoList) {
                // An ad is reported only if it has at least one click, display or close since its
                // counts were last reset.
                if (adInfo.getCurrentClickCount() > 0 || adInfo.getCurrentDisplayCount() > 0
                        || adInfo.getCurrentCloseCount() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("adid", adInfo.getAdId());
                    jsonObject.put("posid", adInfo.getPosId());
                    jsonObject.put("adwordid", adInfo.getAdWordId());

                    jsonObject.put("close", adInfo.getCurrentCloseCount());
                    jsonObject.put("displaycount", adInfo.getCurrentDisplayCount());
                    jsonObject.put("clickcount", adInfo.getCurrentClickCount());
                    jsonObject.put("format", AdUrls.cache.get(adInfo.getPosId()));

                    // A showAttention or showForward value of 2 is reported as 1; any other value
                    // leaves the key out.
                    if (adInfo.getShowAttention() == 2) {
                        jsonObject.put("attention", 1);
                    }

                    if (adInfo.getShowForward() == 2) {
                        jsonObject.put("forward", 1);
                    }

                    if (map.containsKey(adInfo.getAdId())) {
                        jsonObject.put("displaytimes", new JSONArray((Collection) map.get(adInfo.getAdId())));
                    }
                    if (closeQuicklyTime > 0) {
                        jsonObject.put("closequicklytime", closeQuicklyTime);
                        AdUtil.writeIntSharePreferences(getActivity(), "upload_quickly_close", 1);
                    }
                    jsonArray.put(jsonObject);
                }
            }
        } catch (Exception e) {
        }
        return jsonArray.toString();
    }

    /**
     * Adds one to the persisted counter under show_times_<userId>_<adId>. Once the counter reaches
     * the cap it hides the ad through recordAdAction(currentAd, 0). The cap is the current time
     * slot's allowDisplayCount, or displayNum when there is no slot. Example: stored 2 and cap 3
     * writes 3, and 3 >= 3 hides the ad. With an empty ad id, the in-memory display count is
     * compared without being increased.
     */
    private void updateShowCount() {
        String adKey = currentAd.getAdId();
        int showTimes = currentAd.getCurrentDisplayCount();
        if (!TextUtils.isEmpty(adKey)) {
            int times = AdUtil.readIntSharePreferences(getActivity(), "show_times_" + adManager.getUserId() + "_" + adKey, 0);
            showTimes = times;
            showTimes++;
            AdUtil.writeIntSharePreferences(getActivity(), "show_times_" + adManager.getUserId() + "_" + adKey, showTimes);
        }
        AdInfo.AdTime adTime = currentAd.getCurrentAdTime();
        int currentMaxAdCount = adTime == null ? currentAd.getDisplayNum() : adTime.getAllowDisplayCount();
        if (showTimes >= currentMaxAdCount) {
            recordAdAction(currentAd, 0);
        }
    }

    /**
     * Flash ads only set clicked and return. Other ads send a click ping, start third-party click
     * monitoring when both its URL and its code are set, and record the click. For WeiboBannerAd
     * the handler also stops rotation and resets the page's isClicked script variable. A closable
     * ad (BANNERAD_CAN) is then hidden and saved as not displayed, and the next ad is requested at
     * once; an action report follows in every WeiboBannerAd case.
     */
    @Override
    public synchronized void onAdClicked() {
        clicked = true;

        Activity activity = getActivity();
        if (currentAd == null || activity == null) {
            return;
        }
        if (ad instanceof FlashAd) {
            return;
        }
        LogUtils.debug("clickAd:" + posId + "," + currentAd.getAdId());
        String ping_click_url = null;
        try {
            // --------------ping
            // click------------------------
            PingTask ping = new PingTask(AdUrls.AdUrlEndpoints.getClickUrl(), buildAdRequestMap(posId, currentAd, activity), activity, null);
            // The ping runs on its own thread, so this synchronized handler does not wait on the
            // network.
            new Thread(ping).start();
        } catch (Exception e) {
            LogUtils.error("ping click url[" + ping_click_url + "] error.errormsg:" + e.getMessage(), e);
        }

        // 点击监测地址和参数都不为空时，进行点击监测
        if (!TextUtils.isEmpty(currentAd.getMonitorClickUrl()) && !TextUtils.isEmpty(currentAd.getMonitorClickCode())) {
            // The thread reads controller.currentAd when it runs, not when it is started.
            ClickMonitorThread thread = new ClickMonitorThread(this, activity);
            thread.start();
        }
        adManager.recordClick(posId, currentAd);

        int closeButtontype = currentAd.getShowCloseButtonType().getValue();
        if (ad instanceof WeiboBannerAd) {
            // 手动广告停止掉刷新广告
            cancelRefresh();
            getWebView().loadUrl("javascript:isClicked=false;");
            LogUtils.debug("isClicked=false");
            if (closeButtontype == AdInfo.ShowCloseButtonType.BANNERAD_CAN.getValue()) {
                LogUtils.debug("当前广告为可关闭，今日不显示。" + posId + "," + currentAd.getAdId());
                recordAdAction(currentAd, 0);
                saveAdDisplay(currentAd, 0);
                // cancelRefresh above cleared rotationEnabled; this call sets it again and loads
                // the next ad now unless a load is in progress.
                scheduleRefresh(0);
            }
            // 刷新action
            startActionRequest();
        }
    }

    /**
     * Records the display in the cache manager only. Unlike showCurrentAd, it neither increases
     * the per-user show counter nor sends a report.
     */
    @Override
    public synchronized void onAdShown() {
        Activity activity = getActivity();
        if (currentAd == null || activity == null) {
            return;
        }
        adManager.recordDisplay(posId, currentAd);
    }

    public synchronized String getUid2() {
        return this.getUid();
    }

    /**
     * Records the close. For WeiboBannerAd it also applies the quick-close rule from preferences:
     * if getQuickCloseCount(posId, quick_click_time) reaches quick_click_times and
     * quick_click_noshow_time is positive, setNoShowTime gets that value and the current time is
     * stored as closequicklytime for buildActionJson to report. Example: quick_click_times 3,
     * quick_click_noshow_time 3600000 and a returned count of 3 give setNoShowTime(posId,
     * 3600000).
     */
    public synchronized void closeAd() {
        Activity activity = getActivity();
        if (currentAd == null || activity == null) {
            return;
        }
        LogUtils.debug("closeAd." + posId + "," + currentAd.getAdId());
        adManager.recordClose(posId, currentAd);

        if (ad instanceof WeiboBannerAd) {
            // 读取快速关闭的配置
            long closeQuicklyTime = AdUtil.readLongSharePreferences(activity, "quick_click_time", 0L);
            int closeQuicklyCount = AdUtil.readIntSharePreferences(activity, "quick_click_times", 0);
            long quickLyHideCount = AdUtil.readLongSharePreferences(activity, "quick_click_noshow_time", 0);
            // Both the window value and the count limit must be positive, or the rule is skipped.
            if (closeQuicklyTime > 0 && closeQuicklyCount > 0) {
                // 查询当前时间快速点击次数
                int currentQuicklyCloseCount = adManager.getQuickCloseCount(posId, closeQuicklyTime);
                LogUtils.debug("closeAd.currentQuicklyCloseCount" + currentQuicklyCloseCount);
                if (currentQuicklyCloseCount >= closeQuicklyCount && quickLyHideCount > 0) {
                    adManager.setNoShowTime(posId, quickLyHideCount);
                    AdUtil.writeLongSharePreferences(activity, "closequicklytime", System.currentTimeMillis());
                }
            }

            LogUtils.debug("关闭在本次显示。" + posId + "," + currentAd.getAdId());
            saveAdDisplay(currentAd, 0);
            // With currentAd null, shouldRefresh returns false and later click, show and close
            // calls return early until a new ad is set.
            currentAd = null;
            scheduleRefresh(0);
        }
    }

    @Override
    public final synchronized void notifyRefreshSuccess() {
    }

    /**
     * Gets the current ad info.
     * 
     * @return the current ad info
     */
    @Override
    public synchronized AdInfo getCurrentAd() {
        return this.currentAd;
    }

    @Override
    public synchronized boolean isClicked() {
        return this.clicked;
    }

    @Override
    public void onRefreshSuccess() {
        notifyRefreshSuccess();
    }

    public synchronized void resetCloseState() {
        adManager.resetCloseState(posId);
    }

    /**
     * Shows the ad container once loading completes.
     */
    @Override
    public void onComplete() {
        getContainer().setVisibility(View.VISIBLE);
    }

    /**
     * Mark ad resumed.
     */
    public final synchronized void markAdResumed() {
        adManager.markAdResumed(posId);
    }

    /**
     * 停止刷新广告
     */
    public final synchronized void cancelRefresh() {
        // Clearing the flag before removing the pending refreshTask means shouldRefresh stays true
        // afterwards only for an ad with display time 0 and the BANNERAD_UNLIMITED close type.
        rotationEnabled = false;
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    /**
     * Returns false whenever currentAd is null. Otherwise it returns true if rotation is on, or if
     * the ad has display time 0 and the BANNERAD_UNLIMITED close type, whatever the rotation flag.
     */
    public synchronized boolean shouldRefresh() {
        boolean result = true;
        if ((rotationEnabled && currentAd != null)
                || (currentAd != null && currentAd.getDisplayTime() == 0 && currentAd.getShowCloseButtonType() == AdInfo.ShowCloseButtonType.BANNERAD_UNLIMITED)) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public final synchronized void startActionRequest() {
        // A report still running is cancelled before a new one is built.
        if (actionTask != null && actionTask.getStatus() == BaseTask.TaskStatus.RUNNING) {
            actionTask.cancelTask(true);
        }
        if (adRequest != null) {
            Map params = buildCommonParams();
            if (params != null) {
                try {
                    // "[]" means the JSON array built by buildActionJson has no entries, so
                    // nothing is sent. Throwables from this check and from starting the task are
                    // swallowed.
                    if (params.get("action").equals("[]")) {
                        // 本地没有需要上报的信息
                    } else if (params.get("action") != null) {
                        actionTask = new CacheRefreshTask(getActivity().getApplicationContext(), posId, params, true);
                        actionTask.execute(new Void[0]);
                    }
                } catch (Throwable t) {

                }
            }
        }
    }

    /**
     * 构造必要的监测参数。
     * 
     * @param context
     * 
     * @return 参数串
     */
    public String buildParams(Context context) {
        // Each pair ends with "&", so a caller can append more pairs directly, as
        // ClickMonitorThread does. anid and mac are left out when null; imei is sent empty when
        // null.
        StringBuilder params = new StringBuilder();
        // anid
        if (AdUtil.getRealAndroidid(context) != null) {
            params.append("anid=").append(AdUtil.getRealAndroidid(context)).append("&");
        }
        // mac
        if (AdUtil.getMac(context) != null) {
            params.append("mac=").append(AdUtil.getMac(context)).append("&");
        }
        // ua
        try {
            // The user agent is URL-encoded as UTF-8 because it can contain spaces and other
            // reserved characters.
            params.append("ua=").append(URLEncoder.encode(AdUtil.getUserAgent(context), "utf-8")).append("&");
        } catch (UnsupportedEncodingException e) {
            // utf-8不会不支持
        }
        // sw
        DisplayMetrics displayMetrics = AdUtil.getDisplayMetrics(context);
        // Example: a 1080 by 1920 screen gives "sw=1080x1920&".
        params.append("sw=").append(displayMetrics.widthPixels + "x" + displayMetrics.heightPixels).append("&");
        // tm
        params.append("tm=").append((int) (System.currentTimeMillis() / 1000)).append("&");
        if (weibo != null) {
            String uid = getUid();
            // u_id
            if (!TextUtils.isEmpty(uid)) {
                // The raw uid is not sent. u_id is the uppercased md5 of the uppercased md5 of the
                // uid, and it is added only when there is a weibo object and a non-empty uid.
                String u_id = AdUtil.md5(AdUtil.md5(uid).toUpperCase()).toUpperCase();
                params.append("u_id=").append(u_id).append("&");
            }
        }
        // ct
        params.append("ct=").append(AdUtil.getCarrier(context)).append("&");
        // imei
        String ms_imei = AdUtil.getDeviceId(context);
        if (ms_imei == null) {
            ms_imei = "";
        }
        params.append("imei=").append(ms_imei).append("&");
        // net
        if (AdUtil.getNetStatus(context) == AdUtil.NetworkType.WIFI) {
            params.append("net=1&");
        } else {
            params.append("net=2&");
        }
        return params.toString();
    }

    /**
     * Turns rotation on and drops any pending refresh. With 0 it refreshes right away on the
     * calling thread unless a load is already in progress; otherwise it posts refreshTask after
     * the delay. Example: an ad with a display time of 10 s gives 10000 ms.
     */
    public final synchronized void scheduleRefresh(int millis) {
        rotationEnabled = true;
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        if (millis == 0) {
            // 立即执行
            if (!isLoading()) {
                refreshAd();
            }
        } else {
            // 延迟执行
            if (refreshTask != null) {
                handler.postDelayed(refreshTask, millis);
            }
        }
    }

    /**
     * Turns rotation off and drops the loader. For WeiboBannerAd it sends a report only if the
     * layout was still visible, then hides the layout and schedules a retry in 30000 ms, which
     * turns rotation back on. The ad listener is told last.
     */
    @Override
    public final synchronized void onLoadFailed(AdRequest.ErrorCode errorCode) {
        rotationEnabled = false;

        LogUtils.debug("BannerAd->loadedAd(WeiboAdManager->onFailedToReceiveAd):" + System.currentTimeMillis());
        adLoader = null;
        if (ad instanceof WeiboBannerAd) {
            if (((WeiboBannerAd) ad).getAdLayout().getVisibility() == View.VISIBLE) {
                startActionRequest();
            }
            ((WeiboBannerAd) ad).getAdLayout().setVisibility(View.GONE);
            scheduleRefresh(30000);
            LogUtils.info("onFailedToReceiveAd,switch");
        }
        LogUtils.info("onFailedToReceiveAd(" + errorCode + ")");
        if (listener != null) {
            listener.onFailedToReceiveAd(ad, errorCode);
        }
    }

    @Override
    public final synchronized void notifyRefreshFailed(AdRequest.ErrorCode errorCode) {
    }

    public final synchronized void loadCache(AdRequest adRequest, int phoneNetWorkType) {
        // Triggers a cache reload and stores the request for later refreshAd calls. The listener
        // is added to the instance bound to this request.
        RefreshService.reload(0);
        if (cacheListener == null) {
            cacheListener = new BannerCacheRefreshListener(this);
            RefreshService.getInstance(this, adRequest).addListener(cacheListener);
        }
        this.adRequest = adRequest;
    }

    @Override
    public synchronized void setCurrentAd(AdInfo ad) {
        LogUtils.debug("setAdInfo:" + ad);
        // A new ad starts unclicked.
        clicked = false;
        currentAd = ad;
    }

    /**
     * 更新广告的显示状态并保存到缓存。
     * 
     * @param adInfo
     *            the ad info
     * @param visible
     *            the visible
     */
    public synchronized void recordAdAction(AdInfo adInfo, int visible) {
        // With a current time slot, visibility is set on that slot and saved with updateAdTime;
        // otherwise it is set on the ad and saved with saveAdInfo. Callers in this class pass 0 to
        // hide.
        AdInfo.AdTime adTime = adInfo.getCurrentAdTime();
        if (adTime == null) {
            adInfo.setVisible(visible);
            adManager.saveAdInfo(posId, adInfo);
        } else {
            adTime.setVisible(visible);
            adManager.updateAdTime(posId, adInfo, adTime);
        }
    }

    /**
     * Sets the refresh pending.
     * 
     * @param pending
     *            the new refresh pending
     */
    public synchronized void setRefreshPending(boolean pending) {
        this.refreshPending = pending;
    }

    public synchronized void saveAdDisplay(AdInfo adInfo, int visible) {
        adManager.saveAdDisplay(posId, adInfo, visible);
    }

    @Override
    public void onRefreshFailed(AdRequest.ErrorCode errorCode) {
        onLoadFailed(errorCode);
    }

    @Override
    public final synchronized void destroy() {
        // Flash ads skip the base destroy; every controller clears its pending map and stops
        // rotation.
        pendingCache.clear();
        if (!(ad instanceof FlashAd)) {
            super.destroy();
        }
        cancelRefresh();
    }

    @Override
    public final synchronized void onAdReceived() {
        // Reads the persisted show count without increasing it. If the cap is already reached, the
        // ad is hidden and the method stops: no view is built and the listener is not told.
        // Otherwise rotation is turned off and the view is built or rebound. For WeiboBannerAd the
        // ad's display time may schedule the next rotation. showCurrentAd then counts the display
        // and sends a report before onReceiveAd.
        LogUtils.debug("BannerAd->loadedAd(WeiboAdManager->onReceiveAd):" + System.currentTimeMillis());
        if (currentAd == null) {
            return;
        }
        String adKey = currentAd.getAdId();
        int showTimes = currentAd.getCurrentDisplayCount();
        if (!TextUtils.isEmpty(adKey)) {
            showTimes = AdUtil.readIntSharePreferences(getActivity(), "show_times_" + adManager.getUserId() + "_" + adKey, 0);
        }
        AdInfo.AdTime adTime = currentAd.getCurrentAdTime();

        int currentMaxAdCount = adTime == null ? currentAd.getDisplayNum() : adTime.getAllowDisplayCount();
        adReceived = true;
        if (showTimes >= currentMaxAdCount) {
            adLoader = null;
            recordAdAction(currentAd, 0);
        } else {
            // scheduleRefresh below turns rotation on again only when the display time is
            // positive, so an ad with display time 0 keeps rotation off.
            rotationEnabled = false;
            adLoader = null;
            if (ad instanceof WeiboBannerAd) {
                try {
                    // 添加广告view
                    View adView = getContainer().getChildAt(0);
                    // The first child is reused and rebound when its tag is the ad's type object;
                    // otherwise it is replaced at index 0 with a new view.
                    if (adView != null && adView.getTag() != null) {
                        if (adView.getTag() == currentAd.getAdType()) {
                            AdViewFactory.getInstance(getActivity()).bindAdView(adView, currentAd, this);
                        } else {
                            getContainer().removeView(adView);
                            adView = AdViewFactory.getInstance(getActivity()).createAdView(currentAd, this);
                            getContainer().addView(adView, 0);
                        }

                    } else {
                        adView = AdViewFactory.getInstance(getActivity()).createAdView(currentAd, this);
                        getContainer().addView(adView, 0);
                    }
                    // Every close type except BANNERAD_UNLIMITED shows the close button.
                    if (AdInfo.ShowCloseButtonType.BANNERAD_UNLIMITED.getValue() != currentAd.getShowCloseButtonType().getValue()) {
                        ad.showCloseButton();
                    } else {
                        ad.hideCloseButton();
                    }
                    // 判断展示时间,单位:s
                    if (currentAd.getDisplayTime() > 0) {
                        // The display time is in seconds; 15 becomes scheduleRefresh(15000).
                        LogUtils.debug("广告:" + currentAd.getAdId() + ",展示时间" + currentAd.getDisplayTime() + "秒");
                        // 需要转为ms
                        scheduleRefresh(currentAd.getDisplayTime() * 1000);
                    } else {
                        LogUtils.debug("展示时间为0，不自动切换广告");
                    }
                } catch (Exception e) {
                }

            } else {
                View adView = AdViewFactory.getInstance(getActivity()).createAdView(currentAd, this);
                getContainer().addView(adView, 0);
                getContainer().setVisibility(View.VISIBLE);
            }
            // Counts this display toward the cap and sends the action report.
            showCurrentAd();
            LogUtils.info("onReceiveAd().上次广告显示时间：" + (System.currentTimeMillis() - lastShowTime) / 1000);
            lastShowTime = System.currentTimeMillis();
            LogUtils.debug("BannerAd->loadedAd(WeiboAdManager->onReceiveAd)->View created:" + System.currentTimeMillis());
            
            if (listener != null) {
                listener.onReceiveAd(ad);
            }
            
        }
    }

    @Override
    public final synchronized void notifyDismissScreen() {
        super.notifyDismissScreen();
        // Banner ads load the next ad as soon as the full screen is dismissed.
        if (ad instanceof WeiboBannerAd) {
            scheduleRefresh(0);
        }
    }

    /**
     * 刷新广告。
     */
    @Override
    public synchronized void refreshAd() {
        // Loading passes three gates, and each refusal turns rotation off. The gates are: the
        // first cache refresh has finished, no load is in progress, and there is a request and a
        // WeiboBannerAd that is pending or both shown and visible. A load that passes records the
        // request, clears refreshPending and adReceived, and starts a new loader. Loader
        // throwables are swallowed.
        if (firstLoad) {
            LogUtils.debug("第一次广告缓存刷新尚未结束，忽略广告切换");
            rotationEnabled = false;
        } else if (isLoading()) {
            LogUtils.warning("loadAd called while the ad is already loading.");
            rotationEnabled = false;
        } else {
            clicked = false;
            if (adRequest != null && (ad instanceof WeiboBannerAd)) {
                if (this.refreshPending || (((WeiboBannerAd) ad).isShown() && AdUtil.isVisible())) {
                    // 记录广告访问
                    adManager.recordRequest(getActivity(), getUid2(), posId, handler);
                    this.refreshPending = false;
                    adReceived = false;
                    try {
                        adLoader = AdLoaderFactory.create(this);
                        adLoader.load(adRequest);
                    } catch (Throwable e) {
                    }
                } else {
                    LogUtils.debug("广告处于不可见，跳出轮换");
                    rotationEnabled = false;
                }
            } else {
                rotationEnabled = false;
            }
        }
    }

    @Override
    public final synchronized void resumeRefresh() { super.resumeRefresh(); }

    @Override
    public final synchronized AdCacheManager getCacheManager() {
        return adManager;
    }

    @Override
    public synchronized Map buildCommonParams() {
        // Adds uid, the action JSON and a refreshcount object to the base parameters. Each key
        // from getRefreshCounts maps to a JSON array of its collection, so a key k with values a
        // and b gives "k":[a,b]. Entries that fail to convert are left out.
        Map map = super.buildCommonParams();
        if (getUid() != null) {
            map.put("uid", getUid());
        }

        String action = buildActionJson();
        if (action != null) {
            map.put("action", action);
        }
        Map contentMap = adManager.getRefreshCounts(posId);
        if (contentMap != null) {
            JSONObject contentJson = new JSONObject();
            Set<Map.Entry> contentSet = contentMap.entrySet();
            for (Map.Entry entry : contentSet) {
                try {
                    contentJson.put((String) entry.getKey(), new JSONArray((Collection) entry.getValue()));
                } catch (JSONException e) {
                }
            }
            map.put("refreshcount", contentJson);
        }
        return map;
    }

    /**
     * Records the display with the user id, increases the per-user counter (which can hide the
     * ad), then sends an action report.
     */
    public synchronized void showCurrentAd() {
        Activity activity = getActivity();
        if (currentAd == null || activity == null) {
            return;
        }
        adManager.recordDisplay(getUid2(), posId, currentAd, handler);
        updateShowCount();
        startActionRequest();
    }
}
