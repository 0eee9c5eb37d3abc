/*
 * Extends the base controller with a cache-backed ad cycle: loadAd starts a network load only for
 * FlashAd views, and onAdReceived either hides the current ad when its display limit is reached or
 * builds its view into the container and notifies the listener. Clicks, displays and closes are
 * recorded in the shared AdCacheManager, and reportAction sends them, with refresh counts and the
 * common parameters from buildCommonParams, through a CacheRefreshTask. Refreshes are queued on
 * the inherited Handler by scheduleRefresh, and setCurrentAd must be called before the click, show
 * and close handlers record anything.
 */
package com.weibo.mobileads.controller;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.weibo.mobileads.action.PingTask;
import com.weibo.mobileads.cache.CacheRefreshListener;
import com.weibo.mobileads.cache.CacheRefreshTask;
import com.weibo.mobileads.loader.AdLoaderFactory;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.store.AdCacheManager;
import com.weibo.mobileads.task.BaseTask;
import com.weibo.mobileads.util.AdUrls;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.LogUtils;
import com.weibo.mobileads.view.Ad;
import com.weibo.mobileads.view.AdViewFactory;
import com.weibo.mobileads.view.FlashAd;
import com.weibo.mobileads.view.FlashClickView;
import com.weibo.mobileads.weibo.IWeibo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可刷新广告Controller基类。
 */
public class RefreshableAdController extends AbstractAdController implements
		AdActionHandler, CacheRefreshListener {
	private AdCacheManager cacheManager;
	/**
	 * Volatile so an ad set by setCurrentAd on one thread is seen by unsynchronized handlers such
	 * as onAdClicked on another.
	 */
	private volatile AdInfo currentAd = null;
	private long refreshInterval;
	public static int immediateInterval = 0;
	public static int unsetInterval = -1;
	/**
	 * In milliseconds, as the seconds in notifyRefreshFailed are derived by dividing by 1000.
	 */
	public static int minInterval = 300000;
	private boolean loadAllowed = true;
	private boolean cacheReady = true;
	private boolean clicked = false;
	private CacheRefreshTask reportTask = null;
	/**
	 * Static, so the elapsed time logged in onAdReceived spans every controller; at its initial 0
	 * the first log shows seconds since the epoch.
	 */
	private static long lastReceiveTime = 0;

	public RefreshableAdController(Activity activity, Ad ad, AdSize adSize,
			String posId, IWeibo weibo, int refreshInterval) {
		super(activity, ad, adSize, posId, weibo);
		this.cacheManager = AdCacheManager.getInstance(activity);
		this.refreshInterval = refreshInterval;
		// Only unsetInterval is exempt from the floor: 60000 becomes 300000, -1 stays -1, and 0 is
		// raised to 300000 as well.
		if (this.refreshInterval != unsetInterval
				&& this.refreshInterval < minInterval) {
			this.refreshInterval = minInterval;
		}
		// FlashAd controllers skip eager WebView creation; other ads create it now through
		// getWebView.
		if (ad instanceof FlashAd) {
			LogUtils.debug("开机广告,延迟创建webview");
		} else {
			getWebView();
		}

		AdUtil.registerUserActivityReceiver(activity.getApplicationContext());
		AdUtil.getDisplayMetrics(activity);
	}

	/**
	 * 构建当前广告位的点击、展示、关闭记录，没有记录时返回null。
	 */
	private String buildActionJson() {
		String records = null;

		// Returns null when the cache holds no ad infos or none for this posId; otherwise a JSON
		// array string, which is "[]" when every matching ad has zero clicks, displays and closes.
		final List<AdInfo> items = cacheManager.getAdInfos();
		if (items.isEmpty()) {
			return records;
		}

		List<AdInfo> clicks = new ArrayList<AdInfo>();
		for (AdInfo adInfo : items) {
			if (this.posId.equals(adInfo.getPosId())) {
				clicks.add(adInfo);
			}
		}
		if (clicks.isEmpty()) {
			return records;
		}

		JSONArray array = new JSONArray();
		try {
			for (AdInfo adInfo : clicks) {
				// Ads with no recorded click, display or close are left out of the array.
				if (adInfo.getCurrentClickCount() <= 0
						&& adInfo.getCurrentDisplayCount() <= 0
						&& adInfo.getCurrentCloseCount() <= 0) {
					continue;
				}

				JSONObject object = new JSONObject();
				object.put("adid", adInfo.getAdId());
				object.put("posid", adInfo.getPosId());
				object.put("aduserid",
						AdUtil.getDeviceId(getActivity()));
				object.put("adword", adInfo.getAdWord());
				object.put("adwordid", adInfo.getAdWordId());
				object.put("close", adInfo.getCurrentCloseCount());
				object.put("displaycount",
						adInfo.getCurrentDisplayCount());
				object.put("clickcount",
						adInfo.getCurrentClickCount());
				// Read from the static AdUrls.cache by posId; a missing entry puts null, which
				// JSONObject.put treats as removing the key.
				object.put("format", AdUrls.cache.get(adInfo.getPosId()));
				object.put("sdkversion", "3.2");

				array.put(object);
			}
		} catch (Exception e) {
		}

		records = array.toString();
		return records;
	}

	@Override
	public void onAdClicked() {
		// Set before the null checks, so isClicked turns true even when no ad is current.
		clicked = true;
		Activity activity = getActivity();
		if (currentAd == null || activity == null) {
			return;
		}

		LogUtils.debug("clickAd:" + posId + "," + currentAd.getAdId());
		// The click ping runs on its own thread with the per-ad parameters from buildAdRequestMap,
		// and the click is recorded in the cache right after starting it.
		PingTask task = new PingTask(AdUrls.AdUrlEndpoints
				.getClickUrl(), buildAdRequestMap(posId,
				currentAd, activity), activity, null);
		new Thread(task).start();
		cacheManager.recordClick(posId, currentAd);
		AdInfo.AdTime currentAdTime = currentAd.getCurrentAdTime();

		// Unless the ad allows unlimited clicks, reaching the click limit hides it: without a
		// current time slot the day's count is compared with getDayClickNum, otherwise the slot's
		// count with getAllowClickCount; with a limit of 3, a count of 3 already closes it.
		if (currentAd.getShowCloseButtonType().getValue() != AdInfo.ShowCloseButtonType.BANNERAD_UNLIMITED
				.getValue()) {
			if (currentAdTime == null) {
				if (currentAd.getCurrentClickCount() >= currentAd
						.getDayClickNum()) {
					LogUtils.debug("时段点击数到达每日上限，关闭广告。" + posId + ","
							+ currentAd.getAdId());
					setCloseStatus(currentAd, 0);
				}
			} else if (currentAdTime.getCurrentClickCount() >= currentAdTime
					.getAllowClickCount()) {
				LogUtils.debug("时段点击数到达每日上限，关闭广告。" + posId + ","
						+ currentAd.getAdId());
				setCloseStatus(currentAd, 0);
			}
		}
		// Every click ends with a report of the accumulated actions.
		reportAction();
	}

	@Override
	public void onAdShown() {
		Activity activity = getActivity();
		if (currentAd == null || activity == null) {
			return;
		}
		cacheManager.recordDisplay(posId, currentAd);
	}

	public final void clearCache() {
		cacheManager.markAdResumed(this.posId);
	}

	/**
	 * 判断当前广告是否达到展示上限。
	 * 
	 * @return 如果达到展示上限返回true，否则返回false。
	 */
	public boolean isShowLimitReached() {
		// When the ad has an id, the count stored under show_times_ plus user id plus ad id
		// replaces the in-memory display count; the limit is the slot's allowed count when a time
		// slot is current, else the ad's display number. Requires currentAd to be set.
		String adId = currentAd.getAdId();
		int displayCount = currentAd.getCurrentDisplayCount();
		if (!TextUtils.isEmpty(adId)) {
			displayCount = AdUtil.readIntSharePreferences(getActivity(),
					"show_times_" + cacheManager.getUserId() + "_"
							+ currentAd.getAdId(), 0);
		}

		AdInfo.AdTime currentAdTime = currentAd.getCurrentAdTime();
		return displayCount >= (currentAdTime == null ? currentAd
				.getDisplayNum() : currentAdTime.getAllowDisplayCount());
	}

	@Override
	public final synchronized void notifyRefreshSuccess() {
		if (listener != null) {
			listener.onRefreshCacheSuccess();
		}
	}

	@Override
	public AdInfo getCurrentAd() {
		return currentAd;
	}

	@Override
	public boolean isClicked() {
		return clicked;
	}

	@Override
	public void onRefreshSuccess() {
		notifyRefreshSuccess();
	}

	/**
	 * 上报广告行为记录；上报任务仍在运行时则取消它。
	 */
	public final synchronized void reportAction() {
		// If the previous report is still RUNNING this call only cancels it and sends nothing; a
		// new report starts only when none is running.
		if (reportTask != null
				&& reportTask.getStatus() == BaseTask.TaskStatus.RUNNING) {
			reportTask.cancelTask(true);
		} else {
			if (adRequest == null) {
				return;
			}
			Map params = buildCommonParams();
			// Nothing is sent unless buildCommonParams produced an action list: a missing action
			// or "[]" skips the report.
			if (params != null && !"[]".equals(params.get("action"))
					&& params.get("action") != null) {
				try {
					// Any Throwable from creating or starting the task is caught, so reporting
					// never raises an error to the caller.
					reportTask = new CacheRefreshTask(getActivity()
							.getApplicationContext(), posId, params, true);
					reportTask.execute(new Void[0]);
				} catch (Throwable e) {
				}
			}
		}
	}

	@Override
	public void onComplete() {
	}

	/**
	 * 安排刷新：delay为0时立即刷新，否则延迟delay毫秒后刷新。
	 */
	public final synchronized void scheduleRefresh(int delay) {
		cacheReady = true;
		// Pending refreshes are removed first so at most one stays queued; delay 0 refreshes at
		// once on the calling thread unless a load is running, and any other delay posts
		// refreshTask, so 300000 runs it five minutes later.
		if (refreshTask != null) {
			handler.removeCallbacks(refreshTask);
		}
		if (delay == 0) {
			if (!isLoading()) {
				refreshAd();
			}
		} else {
			if (refreshTask != null) {
				handler.postDelayed(refreshTask, delay);
			}
		}
	}

	@Override
	public final synchronized void onLoadFailed(AdRequest.ErrorCode errorCode) {
		LogUtils.debug("FlashAd->loadAded(AdManagerWithCache->onFailedToReceiveAd):"
				+ System.currentTimeMillis());
		// Clearing adLoader ends the loading state so loadAd can start another request.
		cacheReady = false;
		adLoader = null;
		LogUtils.info("onFailedToReceiveAd(" + errorCode + ")");
		if (listener != null) {
			listener.onFailedToReceiveAd(ad, errorCode);
		}
	}

	public final synchronized void loadAd(AdRequest adRequest) {
		// RefreshService receives this controller and the request before any of the checks below
		// run.
		RefreshService.getInstance(this, adRequest);

		try {
			// Returns early while a load runs, without an Activity, or when AdUtil's config or
			// permission check fails; the request is stored only after all of these pass.
			if (isLoading()) {
				LogUtils.warning("loadAd called while the ad is already loading.");
				return;
			}

			Activity activity = getActivity();
			if (activity == null) {
				LogUtils.warning("activity is null while trying to load an ad.");
				return;
			}

			if (!AdUtil.checkConfig(activity.getApplicationContext())
					|| !AdUtil.checkPermission(activity
							.getApplicationContext())) {
				return;
			}
			this.adRequest = adRequest;
			// Only FlashAd controllers start a network load here; for other ads the request is
			// stored and nothing is loaded.
			if (ad instanceof FlashAd) {
				adReceived = false;
				adLoader = AdLoaderFactory.create(this);
				// 加载网络广告入口
				adLoader.load(adRequest);
			}
		} catch (Exception e) {
			LogUtils.error("executeAdRequest", e);
		}
	}

	@Override
	public void setCurrentAd(AdInfo currentAd) {
		LogUtils.debug("setAdInfo:" + currentAd);
		// A new current ad resets clicked, so isClicked refers to the ad now shown.
		clicked = false;
		this.currentAd = currentAd;
	}

	/**
	 * 设置广告的可见状态并保存到缓存。
	 */
	public void setCloseStatus(final AdInfo ad, int visible) {
		// Visibility goes on the current time slot when there is one, saved with updateAdTime,
		// otherwise on the ad itself, saved with saveAdInfo; callers here pass 0 to close.
		final AdInfo.AdTime currentAdTime = ad.getCurrentAdTime();
		if (currentAdTime == null) {
			ad.setVisible(visible);
			cacheManager.saveAdInfo(posId, ad);
		} else {
			currentAdTime.setVisible(visible);
			cacheManager.updateAdTime(posId, ad, currentAdTime);
		}
	}

	/**
	 * 关闭广告。
	 * 
	 * @param forever
	 *            是否记录关闭操作。
	 */
	public void closeAd(boolean forever) {
		Activity activity = getActivity();
		if (currentAd == null || activity == null) {
			return;
		}

		LogUtils.debug("closeAd." + posId + "," + currentAd.getAdId());
		// Only a permanent close is counted as a close in the cache; either way recordAdClosed
		// records a display and reports.
		if (forever) {
			cacheManager.recordClose(posId, currentAd);
		}
		LogUtils.debug("关闭产生PV。" + posId + "," + currentAd.getAdId());
		recordAdClosed();
	}

	@Override
	public final synchronized void notifyRefreshFailed(AdRequest.ErrorCode errorCode) {
		// The logged delay is derived from refreshInterval, so 300000 logs 300 seconds; with an
		// unset interval a fixed message is logged instead.
		if (refreshInterval == unsetInterval) {
			if (ad instanceof FlashAd) { // 开机广告单独提示
				LogUtils.debug("开机广告刷新缓存失败");
			} else {
				LogUtils.debug("刷新缓存失败，30秒后尝试重新刷新");
			}
		} else {
			LogUtils.debug("刷新缓存失败，" + refreshInterval / 1000L + "秒后尝试重新刷新");
		}
		if (listener != null) {
			listener.onRefreshCacheFail();
		}
	}

	public void setAdRequest(AdRequest adRequest) {
		this.adRequest = adRequest;
	}

	@Override
	public void onRefreshFailed(AdRequest.ErrorCode errorCode) {
		notifyRefreshFailed(errorCode);
	}

	@Override
	public final synchronized void destroy() {
		// FlashAd controllers skip the base destroy, leaving their listener, loader and WebView as
		// they are; every controller still drops its pending refresh.
		if (!(ad instanceof FlashAd)) { // FlashAd销毁webview crash
			super.destroy();
		}
		handler.removeCallbacks(refreshTask);
	}

	/**
	 * 加载广告成功后执行。
	 */
	@Override
	public void onAdReceived() {
		LogUtils.debug("FlashAd->loadAded(AdManagerWithCache->onReceiveAd):"
				+ System.currentTimeMillis());
		adReceived = true;
		// At the display limit the ad is only hidden: adLoader stays set, so isLoading remains
		// true, and the listener is not notified.
		if (isShowLimitReached()) {
			setCloseStatus(currentAd, 0);
		} else {
			cacheReady = false;
			adLoader = null;
			View adView = AdViewFactory.getInstance(getActivity()).createAdView(
					currentAd, this);
			// The ad view goes in at index 0 so the click view added after it sits on top.
			getContainer().addView(adView, 0);
			// Ads with time slots get a FlashClickView whose listener is the ad view cast to
			// FlashAd, so this branch expects a FlashAd.
			if (currentAd.getTimeSlots() != null
					&& currentAd.getTimeSlots().size() > 0) {
				FlashClickView clickView = new FlashClickView(getActivity(),
						currentAd);
				clickView.setClickListener((FlashAd) ad);
				getContainer().addView(clickView);
			}
			getContainer().setVisibility(View.VISIBLE);
			LogUtils.info("onReceiveAd().上次广告显示时间："
					+ (System.currentTimeMillis() - lastReceiveTime) / 1000);
			lastReceiveTime = System.currentTimeMillis();
			LogUtils.debug("FlashAd->loadAded(AdManagerWithCache->onReceiveAd->view create):"
					+ System.currentTimeMillis());
			if (listener != null) {
				listener.onReceiveAd(ad);
			}
		}
	}

	@Override
	public final synchronized void notifyDismissScreen() {
		super.notifyDismissScreen();
	}

	@Override
	public synchronized void refreshAd() {
		// Only resets the click and cache flags; no load is started here.
		clicked = false;
		cacheReady = false;
	}

	@Override
	public Map buildCommonParams() {
		Map params = super.buildCommonParams();
		// Adds uid, the action JSON, and refreshcount as a JSONObject mapping each flag to an
		// array of its strings; a flag whose put fails is left out.
		if (getUid() != null)
			params.put("uid", getUid());
		String actionJson = this.buildActionJson();
		if (actionJson != null)
			params.put("action", actionJson);
		final Map<String, Set<String>> refreshCounts = this.cacheManager
				.getRefreshCounts(this.posId);
		if (refreshCounts != null) {
			JSONObject jsonObject = new JSONObject();
			for (Map.Entry<String, Set<String>> entry : refreshCounts
					.entrySet()) {
				String flag = entry.getKey();
				try {
					jsonObject.put(flag, new JSONArray(entry.getValue()));
				} catch (JSONException e) {
				}
			}
			params.put("refreshcount", jsonObject);
		}
		return params;
	}

	@Override
	public final synchronized void resumeRefresh() {
		// Ends the pause and schedules an immediate refresh, which also stands for one missed
		// while paused.
		refreshEnabled = true;
		scheduleRefresh(0);
	}

	@Override
	public final AdCacheManager getCacheManager() {
		return cacheManager;
	}

	/**
	 * 记录广告关闭事件并上报。
	 */
	public void recordAdClosed() {
		Activity activity = getActivity();
		if (currentAd == null || activity == null) {
			return;
		}

		// Recorded through the four-argument recordDisplay with null arguments; FlashAd
		// controllers also bump the stored show count, which may close the ad, before the report.
		cacheManager.recordDisplay(null, posId, currentAd, null);
		if (ad instanceof FlashAd) {
			updateShowCount();
		}
		reportAction();
	}

	/**
	 * 累加本地保存的展示次数，达到上限时关闭广告。
	 */
	private void updateShowCount() {
		String adId = currentAd.getAdId();
		int displayCount = currentAd.getCurrentDisplayCount();
		// The stored count is incremented and written back, so 2 becomes 3, and with a limit of 3
		// the ad is then closed; an ad without an id uses its in-memory count, not incremented.
		if (!TextUtils.isEmpty(adId)) {
			displayCount = AdUtil.readIntSharePreferences(getActivity(),
					"show_times_" + cacheManager.getUserId() + "_" + adId, 0) + 1;
			AdUtil.writeIntSharePreferences(getActivity(), "show_times_"
					+ cacheManager.getUserId() + "_" + adId, displayCount);
		}
		AdInfo.AdTime currentAdTime = currentAd.getCurrentAdTime();
		if (displayCount >= (currentAdTime == null ? currentAd.getDisplayNum()
				: currentAdTime.getAllowDisplayCount())) { // 到达上限，
			setCloseStatus(currentAd, 0);
		}
	}
}
