/*
 * A banner ad view: a centered RelativeLayout that wraps the container supplied by a
 * BannerAdController and overlays a close button on its right edge. The Activity constructors
 * check network permissions; init then normalizes the ad size, builds the controller and starts a
 * BannerImageThread with the ad height. Most public methods delegate to the controller, so they
 * act only after init has run; the AttributeSet constructors never run init. On a click, the
 * action URI is chosen by the ad's URL type and dispatched, and a backup URL is tried if dispatch
 * fails.
 */
package com.weibo.mobileads.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weibo.mobileads.action.ActionDispatcher;
import com.weibo.mobileads.action.ActionUriBuilder;
import com.weibo.mobileads.controller.AdListener;
import com.weibo.mobileads.controller.BannerAdController;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.LogUtils;
import com.weibo.mobileads.weibo.IAdWebviewDelegate;
import com.weibo.mobileads.weibo.IWeibo;

public class WeiboBannerAd extends RelativeLayout implements IBannerAd {
	/**
	 * The smallest allowed refresh interval in milliseconds: 300 * 1000 = 300000 ms, or five
	 * minutes. init raises any smaller interval to this value.
	 */
	public static int MIN_REFRESH_CACHE_INTEVEL = 300 * 1000;

	/** 广告控制器 */
	volatile BannerAdController adManager;

	private RelativeLayout adLayout;

	ImageView btnClose = null;

	/** 储存广告位ID */
	private volatile String posid;

	private int refreshCacheInterval = MIN_REFRESH_CACHE_INTEVEL;

	private IWeibo weibo = null;

	private AdSize adSize;

	/**
	 * When false, the view neither saves nor restores its instance state.
	 */
	private boolean mSaveInstanceState = true;

	private Activity mActivity = null;

	private IAdWebviewDelegate mAdWebviewDelegate;

	/**
	 * 初始化广告项
	 * 
	 * @param activity
	 *            当前activity
	 * @param posid
	 *            广告位ID
	 */
	public WeiboBannerAd(Activity activity, AdSize adSize, String posid) {
		// The view itself is built on the application context. The Activity is kept in mActivity
		// and handed to the controller.
		super(activity.getApplicationContext());
		// Without INTERNET and ACCESS_NETWORK_STATE permissions, init is skipped and adManager
		// stays null, so isReady returns false and loadAd logs and returns.
		if (hasPermission(activity, adSize)) {
			mActivity = activity;
			init(activity, adSize, posid, null, null);
		}
	}

	/**
	 * 初始化广告项
	 * 
	 * @param activity
	 *            当前activity
	 * @param posid
	 *            广告位ID
	 */
	public WeiboBannerAd(Activity activity, AdSize adSize, String posid,
			IWeibo iweibo, AdRequest req) {
		super(activity.getApplicationContext());
		if (hasPermission(activity, adSize)) {
			mActivity = activity;
			init(activity, adSize, posid, iweibo, req);
		}
	}

	/**
	 * Inflated from XML: no init runs here, so adManager stays null.
	 */
	public WeiboBannerAd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeiboBannerAd(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	/**
	 * 错误通知
	 * 
	 * @param activity
	 *            当前activity
	 * @param string
	 *            消息内容
	 */
	private void error(final Context activity, String string, final AdSize adSize) {
		// Reports the permission failure only through the log.
		LogUtils.error(string);
	}

	/**
	 * 检查权限
	 * 
	 * @param activity
	 *            当前activity
	 * @return true：有、false：无
	 */
	private boolean hasPermission(final Context activity, final AdSize adSize) {
		if (!AdUtil.checkPermission(activity)) {
			error(activity, "You must have INTERNET and "
					+ "ACCESS_NETWORK_STATE permissions in AndroidManifest.xml.", adSize);
			return false;
		}
		return true;
	}

	private void init(final Activity activity, final AdSize adSize,
			final String posid, final IWeibo weibo, final AdRequest req) {
		// On an unsupported SDK version nothing is built and only an error is logged.
		if (AdUtil.isSupportSDKVersion()) {
			AdUtil.initContext(activity.getApplicationContext());

			this.posid = posid;
			this.adSize = adSize;
			// A null size falls back to BANNER_320X50 before createAdSize adapts the size to the
			// device.
			if (null == this.adSize) {
				this.adSize = AdSize.BANNER_320X50;
			}
			this.adSize = AdSize.createAdSize(this.adSize, activity.getApplicationContext());

			this.weibo = weibo;
			LogUtils.debug("start admanager with cache");

			// Keeps the interval at or above MIN_REFRESH_CACHE_INTEVEL before it is handed to the
			// controller.
			if (refreshCacheInterval < MIN_REFRESH_CACHE_INTEVEL) {
				refreshCacheInterval = MIN_REFRESH_CACHE_INTEVEL;
			}
			adManager = new BannerAdController(activity, this, this.adSize,
					posid, weibo, refreshCacheInterval, req);

			// The controller owns the container that displays the ad; it starts hidden here.
			adLayout = (RelativeLayout) adManager.getContainer();
			adLayout.setVisibility(View.GONE);
			
			this.setGravity(Gravity.CENTER);
			
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        setLayoutParams(layoutParams);

			
			// btnClose is created before BannerImageThread starts, and the thread is given this
			// view and the ad height in pixels.
			int adHeight = this.adSize.getHeightInPixels(activity);
			btnClose = new ImageView(activity);
			BannerImageThread asyncTask = new BannerImageThread(this, activity,
					adHeight);
			asyncTask.start();
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Pins the close button to the right edge, centered vertically. It stays hidden until
			// showCloseButton is called.
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			btnClose.setOnClickListener(new BannerCloseListener(this));
			btnClose.setLayoutParams(lp);
			btnClose.setVisibility(View.GONE);
			adLayout.addView(btnClose);

			addView(adLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		} else {
			LogUtils.error("只支持Android 1.6以上版本");
		}
	}

	public void clearCache() {
		if (null != adManager) {
			// Clearing the cache here only resets the controller's close state.
			adManager.resetCloseState();
		}
	}

	@Override
	public void destroy() {
		adManager.destroy();
	}

	public void disableSaveInstanceState() {
		mSaveInstanceState = false;
	}

	public void enableSaveInstanceState() {
		mSaveInstanceState = true;
	}

	/**
	 * Parses the URI and dispatches it through the controller. A null controller does nothing, and
	 * any exception from parsing or dispatch is swallowed.
	 */
	public void executeAction(String actionUri) {
		try {
			if (adManager != null) {
				Uri uri = Uri.parse(actionUri);

				ActionDispatcher.dispatch(adManager, ActionDispatcher.actionType, uri,
						null);
			}
		} catch (Exception e1) {
			return;
		}
	}

	@Override
	public RelativeLayout getAdLayout() {
		return adLayout;
	}

	public ImageView getBtnClose() {
		return btnClose;
	}

	public String getPosid() {
		return posid;
	}

	@Override
	public IAdWebviewDelegate getmAdWebviewDelegate() {
		return mAdWebviewDelegate;
	}

	@Override
	public void hideCloseButton() {
		if (null != btnClose) {
			btnClose.setVisibility(View.GONE);
		} else {
			LogUtils.error("bannerAd hideCloseButton() btnClose is null!");
		}
	}

	@Override
	public boolean isReady() {
		// False when init never ran; otherwise it is whatever the controller reports about a
		// received ad.
		return adManager!=null && adManager.isAdReceived();
	}

	@Override
	public void loadAd() {
		loadAd(null);
	}

	@Override
	public void loadAd(AdRequest req) {
		LogUtils.debug("BannerAd->loadAd:" + System.currentTimeMillis());
		// A null request is replaced with a fresh AdRequest, and cache position 0 is used.
		loadAd(null == req ? new AdRequest() : req, 0);
	}

	public void loadAd(AdRequest req, int cachePosition) {
		if (adManager == null) {
			LogUtils.warning("init error.");
			return;
		}

		// Both guards log a warning and return without loading anything.
		if (adManager.getActivity() == null) {
			LogUtils.warning("activity was null while checking permissions.");
			return;
		}
		adManager.loadCache(req, cachePosition);
	}

	public void onDismissScreen() {
		if (null != adManager) {
			adManager.notifyDismissScreen();
		}
	}

	@Override
	public void onPause() {
		adManager.pauseRefresh();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (mSaveInstanceState) {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	public void onResume() {
		adManager.resumeRefresh();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Returning null when saving is disabled stores no state for this view.
		return mSaveInstanceState ? super.onSaveInstanceState() : null;
	}

	@Override
	public void onViewClick() {
		// The click itself is dispatched first, then a second action chosen from the ad's URL
		// type.
		ActionDispatcher.dispatch(adManager, ActionDispatcher.actionType, ActionUriBuilder.clickAdUri(),
				adManager.getWebView());
		if (adManager.getCurrentAd() != null) {
			AdInfo adInfo = adManager.getCurrentAd();
			Uri actionUri = null;

			// WEBSITE, CPADOWNLOAD, HTML5 and WEIBOBROWSER all open the ad URL. DOWNLOAD builds a
			// URI without the ad URL. Any other type leaves actionUri null, and that null is still
			// passed to dispatch.
			switch (adInfo.getAdUrlType()) {
			case WEBSITE:
			case CPADOWNLOAD:
			case HTML5:
			case WEIBOBROWSER:
				actionUri = ActionUriBuilder.openUrlUri(adInfo.getAdUrl());
				break;
			case MAP:
				actionUri = ActionUriBuilder.mapUri(adInfo.getAdUrl());
				break;
			case CALL:
				actionUri = ActionUriBuilder.callUri(adInfo.getAdUrl());
				break;
			case SEARCH:
				actionUri = ActionUriBuilder.searchUri(adInfo.getAdUrl());
				break;
			case MARKET:
				actionUri = ActionUriBuilder.appUri(adInfo.getAdUrl());
				break;
			case DOWNLOAD:
				actionUri = ActionUriBuilder.downloadAndRunUri();
				break;
			default:
				break;
			}

			String adUrlBackup = adInfo.getAdUrlBackup();
			boolean dispatchSuccess = ActionDispatcher.dispatch(adManager,
					ActionDispatcher.actionType, actionUri, adManager.getWebView());
			if (!dispatchSuccess) {// 分发失败时使用备用地址打开

				// The backup URL is trimmed first, so a whitespace-only value counts as empty and
				// is skipped.
				adUrlBackup = adUrlBackup != null ? adUrlBackup.trim() : null;
				if (!TextUtils.isEmpty(adUrlBackup)) {
					actionUri = ActionUriBuilder.openUrlUri(adUrlBackup);
					ActionDispatcher.dispatch(adManager, ActionDispatcher.actionType,
							actionUri, adManager.getWebView());
				}
			}
		}
	}

	@Override
	public void resetAdtempVisible() {
		adManager.markAdResumed();
	}

	@Override
	public void setAdListener(AdListener adListener) {
		adManager.setListener(adListener);
	}

	public void setAdWebviewDelegate(IAdWebviewDelegate mAdWebviewDelegate) {
		this.mAdWebviewDelegate = mAdWebviewDelegate;
	}

	/**
	 * 显示广告
	 */
	public void show() {
		LogUtils.debug("BannerAd->show:" + System.currentTimeMillis());

		// If the controller is not refreshing, a refresh is forced with delay 0. Otherwise the
		// running rotation is left alone and the view is only made visible.
		if (!adManager.shouldRefresh()) {
			adManager.setRefreshPending(true);
			adManager.scheduleRefresh(0);
			LogUtils.debug("show.广告不处于自动轮换过程中，强制轮换");
		} else {
			LogUtils.debug("show.广告处于自动轮换过程中，忽略");
			this.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showCloseButton() {
		if (null != btnClose) {
			btnClose.setVisibility(View.VISIBLE);
		} else {
			LogUtils.error("bannerAd showCloseButton() btnClose is null!");
		}
	}

	@Override
	public void stopLoading() {
		adManager.cancelLoad();
	}

	public void switchAd() {
		// Marks a refresh pending and schedules it with zero delay, the same forced switch that
		// show uses.
		adManager.setRefreshPending(true);
		adManager.scheduleRefresh(0);
	}

}
