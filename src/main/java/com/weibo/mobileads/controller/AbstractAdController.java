/*
 * Holds the shared state of an ad slot controller: a weak reference to the hosting Activity, the
 * ad view, the position id, the current request and loader, and a Handler whose callback is this
 * object. Subclasses drive the ad cycle through onAdReceived, onLoadFailed and refreshAd, while
 * this class builds the request parameter maps, lazily creates the WebView and container, relays
 * screen events to the listener, and cancels loading on destroy. The refresh task posted on the
 * Handler checks refreshEnabled and sets refreshMissed, so pauseRefresh and resumeRefresh decide
 * whether a refresh that falls due runs at once or is replayed later.
 */
package com.weibo.mobileads.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.mobileads.action.ActionDispatcher;
import com.weibo.mobileads.loader.AdLoaderFactory;
import com.weibo.mobileads.model.AdEntry;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.store.AdCacheManager;
import com.weibo.mobileads.util.AdUrls;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.LogUtils;
import com.weibo.mobileads.view.Ad;
import com.weibo.mobileads.view.AdViewFactory;
import com.weibo.mobileads.view.FlashAd;
import com.weibo.mobileads.view.IBannerAd;
import com.weibo.mobileads.view.WeiboBannerAd;
import com.weibo.mobileads.webview.AdWebView;
import com.weibo.mobileads.webview.AdWebViewClient;
import com.weibo.mobileads.weibo.IWeibo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * 广告Controller基类。
 */
public abstract class AbstractAdController implements Handler.Callback,
		AdViewFactory.LoadCallback {
	protected IWeibo weibo;
	/**
	 * Held weakly so the controller does not keep a finished Activity alive; getActivity can then
	 * return null, which most callers here check before using it.
	 */
	protected WeakReference<Activity> activityRef;
	protected Ad ad;
	protected String posId;
	protected AdSize adSize;
	protected AdRequest adRequest;
	protected AdLoaderFactory.AdLoader adLoader;
	/**
	 * Set by subclasses once an ad arrives, and read or reset through the synchronized
	 * isAdReceived and clearAdReceived.
	 */
	protected boolean adReceived;
	/**
	 * Private and never assigned after this initializer, so getLoadStatus always returns 1.
	 */
	private int loadStatus = 1; // 数据加载状态

	protected AdListener listener;

	protected AdWebViewClient webViewClient;

	/**
	 * Created on first use by getContainer from the AdViewFactory of the current Activity.
	 */
	protected ViewGroup container = null;
	private AdWebView webView;

	/**
	 * handleMessage declines every message, so this Handler is used only to post and delay
	 * Runnables such as refreshTask.
	 */
	protected Handler handler;
	protected RefreshTimerTask refreshTask;
	protected long lastTime;

	// Read by RefreshTimerTask: a refresh that falls due while paused is held back until resume.
	boolean refreshEnabled = true;
	boolean refreshMissed = false;
	/**
	 * Filled by initWebView, or on first use by buildCommonParams, and sent as the dxua parameter.
	 */
	protected String userAgent = null;
	/**
	 * Supplies the adurl click URL in buildAdRequestMap when the ad view is a FlashAd.
	 */
	private AdInfo.AdClickRects flashInfo = null;// 闪屏广告感应区域点击处理

	public AbstractAdController(Activity activity, Ad ad, AdSize adSize,
			String posId, IWeibo weibo) {
		this.activityRef = new WeakReference<Activity>(activity);
		this.ad = ad;
		this.adSize = adSize;
		this.posId = posId;
		this.adRequest = new AdRequest();
		this.adLoader = null;
		this.listener = null;
		this.adReceived = false;
		// A Handler created this way binds to the Looper of the constructing thread, so the
		// controller must be built on a thread that has one, normally the UI thread.
		this.handler = new Handler(this);
		this.lastTime = 0L;
		// The task holds this controller weakly, so a pending post does not keep the controller
		// alive.
		this.refreshTask = new RefreshTimerTask(this);
		this.weibo = weibo;
	}

	/**
	 * 将记录列表转为JSON数组字符串，列表为空时返回null。
	 */
	private String buildRecordJson(ArrayList<AdEntry> records) {
		String recordsJsonStr = null;
		// Null is returned instead of "[]" so buildCommonParams can leave background_delay_times
		// out entirely.
		if (records != null && records.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (AdEntry adEntry : records) {
				// Each entry is serialized by its own toJson; two entries give a two-element JSON
				// array string.
				jsonArray.put(adEntry.toJson());
			}
			recordsJsonStr = jsonArray.toString();
		}
		return recordsJsonStr;
	}

	private void putIfNotNull(Map params, String key, Object obj) {
		// A null key or value is dropped, so a device field that cannot be read is omitted rather
		// than sent as null.
		if (key != null && obj != null) {
			params.put(key, obj);
		}
	}

	public IWeibo getWeibo() {
		return this.weibo;
	}

	/**
	 * 构建单条广告的请求参数。
	 */
	public synchronized Map buildAdRequestMap(String posId, AdInfo ad,
			final Activity activity) {
		String url = null;
		// Starts from the base parameters of adRequest, or a new empty map when those are null;
		// with a null ad the base parameters come back unchanged.
		Map params = adRequest.getRequestMap(getActivity());
		if (params == null) {
			params = new HashMap();
		}

		DisplayMetrics dm;
		if (ad != null) {
			String aid = AdUtil.getAid(activity);
			if (!TextUtils.isEmpty(aid)) {
				params.put("aid", aid);
			}
			params.put("posid", posId);
			putIfNotNull(params, "adid", ad.getAdId());
			// type is sent as the enum ordinal, so reordering that enum changes the value on the
			// wire.
			params.put("type", ad.getAdType().ordinal());
			putIfNotNull(params, "adword", ad.getAdWord());
			putIfNotNull(params, "adwordid", ad.getAdWordId());
			putIfNotNull(params, "tokenid", ad.getTokenId());

			String size = null;
			// Size and click URL depend on the controller's own view type, not on the AdInfo: a
			// FlashAd reports the display size in pixels, for example 1080x1920, with the click
			// URL from flashInfo; a WeiboBannerAd reports its AdSize in pixels with the AdInfo's
			// URL; any other view leaves size out and adurl empty.
			if (this.ad instanceof FlashAd) {
				dm = AdUtil.getDisplayMetrics(activity);
				size = dm.widthPixels + "x" + AdUtil.getDisplayMetrics(activity).heightPixels;
				url = this.flashInfo.getClickUrl();
			} else if (this.ad instanceof WeiboBannerAd) {
				size = adSize.getWidthInPixels(activity) + "x"
						+ adSize.getHeightInPixels(activity);
				url = ad.getAdUrl();
			}
			putIfNotNull(params, "size", size);

			// Whenever an ad is given, adurl is sent, as an empty string when no URL was found.
			if (url != null) {
				params.put("adurl", url);
			} else {
				params.put("adurl", "");
			}

			if (getUid() != null) {
				params.put("uid", getUid());
			}
			params.put("platform", "android");
			putIfNotNull(params, "aduserid", AdUtil.getAndroidId(activity));
			putIfNotNull(params, "imei", AdUtil.getDeviceId(activity));
			putIfNotNull(params, "mac", AdUtil.getMac(activity));
			putIfNotNull(params, "ua", AdUtil.getUserAgent(activity));
			params.put("sdkversion", "3.2");
		}
		return params;
	}

	/**
	 * 设置广告事件监听器。
	 * 
	 * @param listener
	 *            广告事件监听器。
	 */
	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * 加载失败时执行。
	 * 
	 * @param errorCode
	 *            出错原因。
	 */
	public abstract void onLoadFailed(AdRequest.ErrorCode errorCode);

	public void setFlashInfo(AdInfo.AdClickRects flashInfo) {
		this.flashInfo = flashInfo;
	}

	/**
	 * 通过Handler投递Runnable。
	 * 
	 * @param r
	 *            Runnable实例。
	 */
	public void post(Runnable r) {
		handler.post(r);
	}

	/**
	 * 获取用户id。
	 */
	protected String getUid() {
		return AdCacheManager.getInstance(getActivity()).getUserId();
	}

	/**
	 * 获取AdWebView。
	 * 
	 * @return AdWebView实例。
	 */
	public synchronized AdWebView getWebView() {
		if (webView == null) {
			initWebView();
		}
		return webView;
	}

	/**
	 * 获取广告容器View。
	 * 
	 * @return 广告容器View。
	 */
	public synchronized ViewGroup getContainer() {
		// Lazily built so no view is created until a subclass first adds an ad view to it.
		if (this.container == null) {
			this.container = AdViewFactory.getInstance(getActivity())
					.createContainer();
		}
		return container;
	}

	/**
	 * 销毁广告。
	 */
	public synchronized void destroy() {
		// Clearing the listener first means the notify methods, which check for null, deliver
		// nothing after destroy.
		setListener((AdListener) null);
		cancelLoad();
		// The WebView is created lazily and may not exist yet.
		if (webView != null) {
			webView.destroy();
		}
	}

	/**
	 * 创建AdWebView。
	 */
	public final synchronized void initWebView() {
		Activity activity = getActivity();
		if (activity == null) {
			LogUtils.debug("activity was null while trying to create an cn.dx.mobileads.AdWebView.");
			return;
		}

		userAgent = AdUtil.getUserAgent(activity);
		// Built on the application context so the WebView does not hold the Activity, and hidden
		// until made visible elsewhere.
		webView = new AdWebView(activity.getApplicationContext(), adSize);
		webView.setVisibility(View.GONE);
		// Banner ads get a client whose last flag is false; every other ad type gets true, with
		// the other arguments the same.
		if (ad instanceof IBannerAd) {
			webViewClient = new AdWebViewClient(this, ActionDispatcher.actionType, true, false);
		} else {
			webViewClient = new AdWebViewClient(this, ActionDispatcher.actionType, true, true);
		}
		webView.setWebViewClient(webViewClient);
	}

	/**
	 * 获取Activity。
	 * 
	 * @return 与AbstractAdController逻辑关联的Activity实例。
	 */
	public final Activity getActivity() {
		return activityRef.get();
	}

	/**
	 * 取消广告加载。
	 */
	public final synchronized void cancelLoad() {
		if (adLoader != null) {
			// Clearing adLoader makes isLoading report false, so a later loadAd is accepted.
			adLoader.cancel(false);
			adLoader = null;
		}
		if (webView != null) {
			webView.stopLoading();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves every message unhandled; the Handler only runs posted Runnables.
		return false;
	}

	/**
	 * 获取posId。
	 * 
	 * @return posId。
	 */
	public final String getPosId() {
		return posId;
	}

	/**
	 * 获取Ad实例。
	 */
	public final Ad getAd() {
		return ad;
	}

	/**
	 * 获取AdSize实例。
	 */
	public final AdSize getAdSize() {
		return adSize;
	}

	/**
	 * 获取当前加载状态
	 * 
	 * @return loadStatus
	 */
	public final synchronized int getLoadStatus() {
		return loadStatus;
	}

	/**
	 * 获取当前是否已经接收到广告
	 * 
	 * @return adReceived
	 */
	public final synchronized boolean isAdReceived() {
		return adReceived;
	}

	/**
	 * 是否正在加载广告。
	 */
	protected synchronized boolean isLoading() {
		// A load counts as running exactly while adLoader is set; subclasses clear it on success
		// or failure.
		return adLoader != null;
	}

	/**
	 * 广告加载成功后执行。
	 */
	public abstract void onAdReceived();

	public synchronized void notifyDismissScreen() {
		LogUtils.info("onDismissScreen()");
		if (listener != null) {
			listener.onDismissScreen(ad);
		}
	}

	public synchronized void notifyPresentScreen() {
		LogUtils.info("onPresentScreen()");
		if (listener != null) {
			listener.onPresentScreen(ad);
		}
	}

	public synchronized void notifyLeaveApplication() {
		LogUtils.info("onLeaveApplication()");
		if (listener != null) {
			listener.onLeaveApplication(ad);
		}
	}

	/**
	 * 获取AdLoader。
	 */
	public final synchronized AdLoaderFactory.AdLoader getAdLoader() {
		return adLoader;
	}

	public abstract void refreshAd();

	public final synchronized void clearAdReceived() {
		adReceived = false;
	}

	/**
	 * 构建广告请求的公共参数。
	 */
	public Map buildCommonParams() {
		Map params = null;
		Activity activity = getActivity();
		// Without an Activity only an empty map is returned, with none of the common fields.
		if (activity == null) {
			params = new HashMap();
		} else {
			Context c = activity.getApplicationContext();
			// Relies on getRequestMap returning a writable, non-null map, since fields are added
			// to it directly.
			params = this.adRequest.getRequestMap(c);
			putIfNotNull(params, "platform", "android");
			String aid = AdUtil.getAid(c);
			if (!TextUtils.isEmpty(aid)) {
				putIfNotNull(params, "aid", aid);
			}

			// 屏幕、分辨率
			DisplayMetrics metrics = AdUtil.getDisplayMetrics(activity);
			putIfNotNull(params, "density", metrics.density);
			putIfNotNull(params, "hl", Locale.getDefault().getLanguage());
			// sh and sw are the screen size in density-independent units: 1920 pixels high at
			// density 3.0 gives 640.
			putIfNotNull(params, "sh",
					(int) (metrics.heightPixels / metrics.density));
			putIfNotNull(params, "sw",
					(int) (metrics.widthPixels / metrics.density));

			String size = null;
			// A FlashAd sends format switch or flash, picked by isSwitchBackground, with the full
			// display size; any other ad sends format tips with its AdSize in pixels.
			if (getAd() instanceof FlashAd) {
				putIfNotNull(params, "format",
						((FlashAd) getAd()).isSwitchBackground() ? "switch"
								: "flash");
				size = metrics.widthPixels + "x" + metrics.heightPixels;
				putIfNotNull(params, "size", size);
			} else {
				AdSize adSize = getAdSize();
				size = adSize.getWidthInPixels(activity) + "x"
						+ adSize.getHeightInPixels(activity);
				putIfNotNull(params, "format", "tips");
				putIfNotNull(params, "size", size);
			}

			// appname
			String package_name = c.getPackageName();
			PackageInfo info = null;
			try {
				// Only the versionCode is read; app_name becomes versionCode, ".android." and the
				// package name, for example 120.android. followed by the package.
				info = c.getPackageManager().getPackageInfo(
						package_name, 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			putIfNotNull(params, "app_name", info.versionCode + ".android." + c.getPackageName());

			// network status, cap
			int netStatus = AdUtil.getNetStatus(c).ordinal();
			String netstatus = netStatus + "";
			String cap = AdUtil.getCap(c);
			if (cap != null && cap.length() != 0) {
				putIfNotNull(params, "cap", cap);
			}
			putIfNotNull(params, "u_audio", AdUtil.getAudioType(c).ordinal());
			putIfNotNull(params, "u_so", AdUtil.getOrientation(c));
			putIfNotNull(params, "aduserid", AdUtil.getAndroidId(c));
			putIfNotNull(params, "posid", posId);
			// Computed once and reused on later calls unless initWebView has already filled it.
			if (userAgent == null) {
				userAgent = AdUtil.getUserAgent(c);
			}
			putIfNotNull(params, "dxua", userAgent);
			putIfNotNull(params, "sdkversion", "3.2");
			putIfNotNull(params, "net", netstatus);
			putIfNotNull(params, "carrier", AdUtil.getCarrier(c));
			putIfNotNull(params, "imei", AdUtil.getDeviceId(c));
			putIfNotNull(params, "mac", AdUtil.getMac(c));
			if (this instanceof AdActionHandler) {
				AdCacheManager cacheManager = ((AdActionHandler)this).getCacheManager();
				Set<String> refreshCount = cacheManager.getRecords(((AdActionHandler)this).getPosId());
				if (!refreshCount.isEmpty()) {
					Iterator iterator = refreshCount.iterator();
					StringBuilder datetimes = new StringBuilder();
					while (iterator.hasNext()) {
						String datetime = (String)iterator.next();
						datetimes.append(datetime).append(",");
					}
					datetimes.deleteCharAt(datetimes.length() - 1);
				}
			}
			// Stores the cached records in the static AdUrls.items, shared by every controller,
			// then sends them as background_delay_times when the list is non-empty.
			AdUrls.items = AdCacheManager.getInstance(c).getItems();
			String recordList = this.buildRecordJson(AdUrls.items);

			if (!TextUtils.isEmpty(recordList)) {
				params.put("background_delay_times", recordList);
			}
		}
		return params;
	}

	public void pauseRefresh() {
		// A refresh that falls due while paused is skipped by RefreshTimerTask and run on resume.
		refreshEnabled = false;
	}

	public void resumeRefresh() {
		refreshEnabled = true;
		// Only a refresh skipped during the pause is posted here, at once rather than after its
		// next period; with none missed nothing is posted.
		if (refreshMissed) {
			refreshMissed = false;
			handler.post(refreshTask);
		}
	}
}
