/*
 * Runs one shared, repeating ad refresh for every registered ad slot. Each new slot adds its
 * posid, pixel size and format to comma-joined shared parameters. A Handler then runs a reload
 * task that builds the full request map and starts a cache refresh task whose listener is this
 * service. The request map merges the caller's request, device and app details, per-ad action
 * counts, refresh counts and stored items, and finally the shared slot parameters. Success or
 * failure notifies every slot and listener, then schedules the next reload, so the loop keeps
 * running whatever the outcome.
 */
package com.weibo.mobileads.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.weibo.mobileads.cache.CacheRefreshListener;
import com.weibo.mobileads.cache.CacheRefreshTask;
import com.weibo.mobileads.model.AdEntry;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.store.AdCacheManager;
import com.weibo.mobileads.util.AdUrls;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.LogUtils;
import com.weibo.mobileads.view.FlashAd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefreshService implements CacheRefreshListener {
  /**
   * Milliseconds, as used by Handler.postDelayed: 300000 ms is five minutes. It is copied into
   * refreshInterval when the service is constructed.
   */
  public static int defaultRefreshInterval = 300000;

  /**
   * Delay before the first reload after the singleton is created: 15000 ms, or 15 seconds.
   */
  public static int initialDelay = 15000;

  private static RefreshService instance = null;

  /**
   * Null until the first register call; until then buildRequestParams returns an empty map.
   */
  private Activity activity;

  private int refreshInterval = defaultRefreshInterval;
  /**
   * A HashSet, so adding a handler that is already present keeps a single entry.
   */
  private Set<AdActionHandler> adSlots = new HashSet<AdActionHandler>();
  /**
   * The no-argument Handler binds to the Looper of the thread that constructs the service, and
   * reload tasks run on that thread.
   */
  private Handler handler;
  // 广告刷新回调
  private LinkedList<CacheRefreshListener> listeners;
  /**
   * Replaced by a new task on every fetch.
   */
  private CacheRefreshTask fetchTask;
  /**
   * A single instance, so removeCallbacks in scheduleReload can cancel the pending post before a
   * new one is made.
   */
  private ReloadTask reloadTask;

  /** 全局参数，用于存储广告请求参数，如posid、size、format */
  private final Map<String, Object> params;

  /**
   * Set by the latest register call; its request map is the base of every later request.
   */
  private AdRequest request;

  public RefreshService() {
    handler = new Handler();
    listeners = new LinkedList<CacheRefreshListener>();
    fetchTask = null;
    reloadTask = new ReloadTask(this);
    params = new ConcurrentHashMap<String, Object>();
  }

  /**
   * 线程同步的初始化
   */
  public static synchronized RefreshService getInstance(AdActionHandler adView,
      AdRequest adRequest) {
    // Creation and the first schedule happen inside this synchronized static method, so concurrent
    // first calls produce one instance and one initial reload.
    if (instance == null) {
      instance = new RefreshService();
      instance.scheduleReload(initialDelay);
    }

    // Runs on every call, including when the instance already exists.
    instance.register(adView, adRequest);
    return instance;
  }

  /** 获取缓存中广告列表中的数据 */
  private String serializeAds(ArrayList<AdEntry> adList) {
    // A null or empty list gives null, and the caller then leaves the key out of the request.
    if (adList != null && adList.size() > 0) {
      JSONArray jsonArray = new JSONArray();
      for (AdEntry ad : adList) {
        jsonArray.put(ad.toJson());
      }
      return jsonArray.toString();
    }
    return null;
  }

  /**
   * 注册广告请求的刷新 执行
   * 
   * @param delay
   */
  private void scheduleReload(int delay) {
    // Removing first leaves at most one pending reload. For example, reload(0) during a
    // five-minute wait replaces that timer instead of adding a second run.
    handler.removeCallbacks(reloadTask);
    handler.postDelayed(reloadTask, delay);
  }

  /**
   * 记录广告位的posid、尺寸和格式
   * 
   * @param hanlder
   */
  private void recordAdSlot(AdActionHandler hanlder) {
    String posid = "posid";
    String size = "size";
    String format = "format";

    // posid,size,format都使用","链接起来
    if (params.get(posid) == null) {
      params.put(posid, hanlder.getPosId());
    } else {
      // Registering posid "A" and then "B" gives "A,B". Size and format grow in the same order, so
      // the n-th entries of all three lists describe the same slot.
      params.put(posid, params.get(posid) + "," + hanlder.getPosId());
    }

    DisplayMetrics display = AdUtil.getDisplayMetrics(activity);
    String adFormat;
    String widthPixels;
    String heightPixels;
    // Flash ads report the full screen size, with format "switch" or "flash" depending on the
    // background switch. Every other ad reports "tips" with its AdSize converted to pixels for the
    // activity.
    if (hanlder.getAd() instanceof FlashAd) {
      if (((FlashAd) hanlder.getAd()).isSwitchBackground()) {
        adFormat = "switch";
      } else {
        adFormat = "flash";
      }
      widthPixels = "" + display.widthPixels;
      heightPixels = "" + display.heightPixels;
    } else {
      AdSize adSize = hanlder.getAdSize();
      adFormat = "tips";
      widthPixels = "" + adSize.getWidthInPixels(activity);
      heightPixels = "" + adSize.getHeightInPixels(activity);
    }

    // Size and format are always written together, so checking size alone decides both. For
    // example, a 1080x1920 flash slot adds "1080x1920" and "flash".
    if (params.get(size) == null) {
      params.put(size, widthPixels + "x" + heightPixels);
      params.put(format, adFormat);
    } else {
      params.put(size, params.get(size) + "," + widthPixels + "x" + heightPixels);
      params.put(format, params.get(format) + "," + adFormat);
    }

    // Marks the posid as known. register uses this to record each posid only once, and
    // buildActionJson keeps only ads whose posid is in this map.
    AdUrls.cache.put(hanlder.getPosId(), adFormat);
  }

  /**
   * Leaves keys out rather than storing nulls in the request map.
   */
  private void putIfNotNull(Map<String, Object> param, String key, Object value) {
    if (key != null && value != null) {
      param.put(key, value);
    }
  }

  /** 构造上报广告行为数据的JSON */
  private synchronized String buildActionJson() {
    // Returns null when the cache holds no ads, or none of them belongs to a recorded posid. The
    // caller then omits "action".
    List<AdInfo> adList = AdCacheManager.getInstance(activity).getAdInfos();
    if (adList.isEmpty()) {
      return null;
    }

    String posId = (String) params.get("posid");

    // 去除posid不存在的
    List<AdInfo> ids = new ArrayList<AdInfo>();
    for (AdInfo ad : adList) {
      if (AdUrls.cache.containsKey(ad.getPosId())) {
        ids.add(ad);
      }
    }

    if (ids.isEmpty()) {
      return null;
    }

    // 收集关闭次数或超时次数不为0的广告
    List<AdInfo> changedAdsCount = new ArrayList<AdInfo>();
    for (int i = 0; i < ids.size(); ++i) {
      AdInfo ad = ids.get(i);
      int closeCount = ad.getCurrentCloseCount();
      int timeoutCount = ad.getCurrentTimeoutCount();
      if (closeCount != 0 || timeoutCount != 0) {
        // 添加广告 只要有close或者显示超时就上传数据缓存
        changedAdsCount.add(ad);
        LogUtils.warning("添加需要上传数据的广告：" + ad.getAdId());
      }
    }

    // 获取广告的展现时长
    Map<String, Collection<Long>> displayTimes = AdCacheManager.getInstance(activity)
        .getDisplayTimes(posId);

    JSONArray jsonArray = new JSONArray();
    try {
      // Read from shared preferences with a default of 0. When it is positive, every ad with a
      // recorded posid is reported even if all its counts are zero, and the value is added to each
      // entry.
      long closeQuicklyTime = AdUtil
          .readLongSharePreferences(activity, "closequicklytime", 0L);
      for (AdInfo ad : ids) {
        if (ad.getCurrentClickCount() > 0 || ad.getCurrentDisplayCount() > 0
            || ad.getCurrentCloseCount() > 0 || closeQuicklyTime > 0) {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("adid", ad.getAdId());
          jsonObject.put("posid", ad.getPosId());
          jsonObject.put("adwordid", ad.getAdWordId());
          jsonObject.put("close", ad.getCurrentCloseCount());
          // 需要上报展现和点击的数据
          jsonObject.put("displaycount", ad.getCurrentDisplayCount());
          jsonObject.put("clickcount", ad.getCurrentClickCount());

          // 片头或者开屏。增加format
          jsonObject.put("format", AdUrls.cache.get(ad.getPosId()));

          // Only the value 2 produces the flag 1; any other value leaves the key out.
          if (ad.getShowAttention() == 2) {
            jsonObject.put("attention", 1);
          }
          if (ad.getShowForward() == 2) {
            jsonObject.put("forward", 1);
          }
          // Display times are looked up by ad id in the map loaded for the joined posid list.
          if (displayTimes.containsKey(ad.getAdId())) {
            jsonObject.put("displaytimes", new JSONArray(displayTimes.get(ad.getAdId())));
          }
          if (closeQuicklyTime > 0) {
            jsonObject.put("closequicklytime", closeQuicklyTime);
          }
          jsonArray.put(jsonObject);
        }
      }
    } catch (Exception e) {
    }

    // Gives "[]" when no ad qualifies, so the caller still sends an empty action. An exception
    // while building stops the loop and returns the entries collected so far.
    return jsonArray.toString();
  }

  /**
   * 获取已经缓存的广告位及广告格式的键值对
   * 
   * @return　e.g<110001，switch>
   */
  public static Map<String, String> getPosidMap() {
    // Returns the shared map itself, so callers see, and can change, the same posid-to-format
    // entries.
    return AdUrls.cache;
  }

  /**
   * 通过定时触发业务调用
   * 
   * @param extraDelay
   */
  public static void reload(int extraDelay) {
    // Does nothing until getInstance has created the service.
    if (instance != null) {
      instance.scheduleReload(extraDelay);
    }
  }

  /* Invoked after the service received a successful cache refresh. */
  @Override
  public void onRefreshSuccess() {
    // Slots are notified before the listeners, and the next reload is scheduled only after both
    // have been told.
    for (AdActionHandler adView : adSlots) {
      adView.notifyRefreshSuccess();
    }
    for (CacheRefreshListener listener : listeners) {
      if (listener != null) {
        listener.onRefreshSuccess();
      }
    }
    scheduleReload(refreshInterval);
    LogUtils.debug("onSuccess to reloadHandler");
  }

  /* Invoked after the service received a failed cache refresh attempt. */
  @Override
  public void onRefreshFailed(AdRequest.ErrorCode errorCode) {
    for (AdActionHandler adView : adSlots) {
      adView.notifyRefreshFailed(errorCode);
    }
    for (CacheRefreshListener listener : listeners) {
      if (listener != null) {
        listener.onRefreshFailed(errorCode);
      }
    }
    // A failure reschedules with the same interval as a success, so the next attempt comes one
    // refresh interval later.
    scheduleReload(refreshInterval);
    LogUtils.debug("onFailure to reloadHandler");
  }

  public Map<String, Object> buildRequestParams() {
    if (activity == null) {
      return new ConcurrentHashMap<String, Object>();
    }
    Context context = activity.getApplicationContext();

    Map<String, Object> param = new HashMap<String, Object>();
    if (request != null) {
      // The request's map replaces the fresh HashMap, so every later put goes into the map the
      // request returned.
      param = request.getRequestMap(context);
    }
    String uid = AdCacheManager.getInstance(activity).getUserId();// 获取uid,确保请求中。
    if (uid != null) {
      putIfNotNull(param, "uid", uid);
    }
    String aid = AdUtil.getAid(activity);
    if (!TextUtils.isEmpty(aid)) {
      putIfNotNull(param, "aid", aid);
    }

    putIfNotNull(param, "platform", "android");
    DisplayMetrics dm = AdUtil.getDisplayMetrics(activity);
    putIfNotNull(param, "density", dm.density);
    putIfNotNull(param, "hl", Locale.getDefault().getLanguage());
    // Screen size in density-independent units: 1920 px at density 3.0 gives 640.
    putIfNotNull(param, "sh", (int) (dm.heightPixels / dm.density));
    putIfNotNull(param, "sw", (int) (dm.widthPixels / dm.density));

    String pkgName = context.getPackageName();

    PackageInfo packageinfo = null;
    try {
      packageinfo = context.getPackageManager().getPackageInfo(pkgName, 0);
    } catch (PackageManager.NameNotFoundException e) {

    }
    // With versionCode 42 and package "com.example.app", this gives "42.android.com.example.app".
    String app_name = packageinfo.versionCode + ".android."
        + context.getPackageName();
    putIfNotNull(param, "app_name", app_name);

    // The enum ordinal is sent as a string, so the value depends on the order of the enum
    // constants.
    String net = "" + AdUtil.getNetStatus(context).ordinal();

    String cap = AdUtil.getCap(context);

    if (cap != null && cap.length() != 0) {
      putIfNotNull(param, "cap", cap);
    }

    int audioType = AdUtil.getAudioType(context).ordinal();

    putIfNotNull(param, "u_audio", audioType);

    String orientation = AdUtil.getOrientation(context);
    putIfNotNull(param, "u_so", orientation);

    String adId = AdUtil.getAndroidId(context);
    putIfNotNull(param, "aduserid", adId);
    String userAgent = AdUtil.getUserAgent(context);
    putIfNotNull(param, "dxua", userAgent);

    putIfNotNull(param, "sdkversion", "3.2");

    putIfNotNull(param, "net", net);
    String carrier = AdUtil.getCarrier(context);
    putIfNotNull(param, "carrier", carrier);

    // 添加imei,mac
    String imei = AdUtil.getDeviceId(context);
    putIfNotNull(param, "imei", imei);

    String mac = AdUtil.getMac(activity);
    putIfNotNull(param, "mac", mac);

    // May be "[]" when known ads exist but none passes the reporting condition.
    String adActionInfo = buildActionJson();
    if (adActionInfo != null) {
      param.put("action", adActionInfo);
    }

    // Each key maps to a JSON array built from its collection of longs. A key whose value fails to
    // convert is skipped.
    Map<String, Collection<Long>> refreshCountSaveInfo = AdCacheManager
        .getInstance(activity).getRefreshCounts((String) params.get("posid"));
    if (refreshCountSaveInfo != null) {
      JSONObject refreshCountSaveInfoJSON = new JSONObject();
      for (Map.Entry<String, Collection<Long>> e1 : refreshCountSaveInfo.entrySet()) {
        try {
          refreshCountSaveInfoJSON.put(e1.getKey(), new JSONArray(e1.getValue()));
        } catch (JSONException e) {
        }
      }

      param.put("refreshcount", refreshCountSaveInfoJSON);
    }

    // Also stores the items in the static AdUrls.items before serializing them for the request.
    AdUrls.items = AdCacheManager.getInstance(activity).getItems();
    String backgroundDelayTimes = serializeAds(AdUrls.items);
    if (!TextUtils.isEmpty(backgroundDelayTimes)) {
      param.put("background_delay_times", backgroundDelayTimes);
    }

    // 额外写入的请求参数
    param.putAll(params);

    // Because the shared parameters are merged last, posid, size and format override any
    // same-named keys from the request map.
    return param;
  }

  /**
   * Holds the service and starts a fetch whenever the Handler runs it.
   */
  class ReloadTask implements Runnable {
    private RefreshService service;

    public ReloadTask(RefreshService service) {
      this.service = service;
    }

    @Override
    public void run() {
      service.fetchData();
    }
  }

  /**
   * 添加刷新广告请求的监听器
   */
  public void addListener(CacheRefreshListener listener) {
    // Listeners are notified in the order they were added. Null entries are accepted here and
    // skipped during notification.
    listeners.add(listener);
  }

  /**
   * Shares its lock with buildActionJson. Setting this service as the task's listener routes the
   * result back, which schedules the next reload.
   */
  public final synchronized void fetchData() {
    LogUtils.debug("start fetch data, posids is:" + params.get("posid"));
    fetchTask = new CacheRefreshTask(activity, (String) params.get("posid"),
        buildRequestParams());
    fetchTask.setListener(this);
    fetchTask.execute();
  }

  public void register(AdActionHandler adView, AdRequest adRequest) {
    String posId = adView.getPosId();
    // A view with a posid already known replaces the earlier view of that posid, such as one of
    // a recreated activity, and only a new posid is added to the posid, size and format lists;
    // the request is replaced below. A view registering again stays in place, as it may do so
    // from a refresh callback while the slots are being notified.
    adSlots.removeIf(slot -> slot != adView && posId.equals(slot.getPosId()));
    adSlots.add(adView);
    // The activity of the most recently registered slot is the one used for every later request
    // and cache read.
    this.activity = adView.getActivity();
    if (!AdUrls.cache.containsKey(posId)) {
      recordAdSlot(adView);
      LogUtils.debug(adView.getClass().getName() + "|" + adView.getPosId());
    }
    this.request = adRequest;
  }
}
