/*
 * Runs one background refresh of the ad cache for one or more comma-separated ad positions.
 * requestAds posts the request parameters to the ad endpoint, checks for the trailing "OK" marker,
 * clears the per-position failure records and hands the body to parseAdResponse. That parser
 * builds AdInfo entries, downloads any missing images and videos into the position cache
 * directories, saves the entries that have usable content, and then deletes stale cache files
 * through StaleCacheFilter. A null error code means success, and onPostExecute turns the result
 * into a call on the listener.
 */
package com.weibo.mobileads.cache;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.exception.HttpException;
import com.sina.weibo.network.http.HttpRequestException;
import com.sina.weibo.network.http.WeiboHttpRequest;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.store.AdCacheManager;
import com.weibo.mobileads.task.BaseTask;
import com.weibo.mobileads.util.AdHttpHelper;
import com.weibo.mobileads.util.AdUrls;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.LogUtils;
import com.weibo.mobileads.util.OnceParamsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The task result is an ErrorCode, where null means the refresh succeeded and any other value
 * names the failure passed on to the listener.
 */
public final class CacheRefreshTask extends BaseTask<Void, Void, AdRequest.ErrorCode> {

    /**
     * Optional; when it is null, onPostExecute only logs the outcome.
     */
    private com.weibo.mobileads.cache.CacheRefreshListener listener;

    /**
     * May hold several position ids joined by commas, and requestAds splits it on ",".
     */
    private String posId = null;
    private Context context = null;
    /**
     * Raw map of request parameters; each non-null value is sent as its toString() form and null
     * values are dropped.
     */
    private Map params = null;
    public AdRequest.ErrorCode errorCode = null;
    private boolean testMode;

    public CacheRefreshTask(Context context, String posId, Map params) {
        // Uses the normal ad endpoint; only the four-argument form can enable test mode.
        this(context, posId, params, false);
    }

    public CacheRefreshTask(Context context, String posId, Map params, boolean testMode) {
        this.posId = posId;
        this.context = context;
        this.params = params;
        this.testMode = testMode;
    }

    @Override
    protected AdRequest.ErrorCode doInBackground(Void... dummy) {
        // Any exception from the request or parsing, including HTTP failures, becomes
        // INTERNAL_ERROR, so no exception leaves the background step.
        try {
            return requestAds();
        } catch (Exception e) {
            LogUtils.error("refreshcache error", e);
        }
        return AdRequest.ErrorCode.INTERNAL_ERROR;
    }

    // 解析广告数据
    private AdRequest.ErrorCode parseAdResponse(final String response, final String[] posidArr) {
        AdRequest.ErrorCode errorCode = null;
        JSONArray itemsArray = null;

        try {

            // Stored once-params are cleared before the response is read, even if parsing later
            // fails.
            OnceParamsStore.getInstance(context).clearParams();

            JSONObject jb = new JSONObject(response);
            // Two response shapes are accepted: an object carrying background_delay_display_time
            // plus an "ads" array, or a bare JSON array of ads.
            if (jb.has("background_delay_display_time")) {
                int backgroundDelayDisplayTime = jb.getInt("background_delay_display_time");
                AdUtil.writeIntSharePreferences(context, "background_delay_display_time", backgroundDelayDisplayTime);
                itemsArray = jb.getJSONArray("ads");
            } else {
                itemsArray = new JSONArray(response);
            }

            List<AdInfo> adInfoList = new ArrayList<AdInfo>();
            Set<String> aliveCacheIds = new HashSet<String>();

            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject item = itemsArray.getJSONObject(i);

                AdInfo adInfo = new AdInfo();

                adInfo.setAdId(item.optString("adid", null));
                adInfo.setAdWordId(item.optString("adwordid", null));

                // The id is marked alive before the posid check, so files for items skipped below
                // are still kept by the stale-cache cleanup.
                aliveCacheIds.add(adInfo.getAdWordId());

                String imageUrl = item.optString("imageurl", null);
                adInfo.setImageUrl(imageUrl);

                String type = item.optString("type", null);

                String posId = item.optString("posid");
                // posid becomes a cache directory name, so an empty value or one that is not a
                // plain file name (see isFileName) drops the whole item.
                if (TextUtils.isEmpty(posId) || !isFileName(posId)) {
                    continue;
                } else {
                    adInfo.setPosId(posId);
                }
                adInfo.setAdWord(item.optString("adword", null));
                adInfo.setBeginTimeFromString(item.optString("begintime", null));
                adInfo.setEndTimeFromString(item.optString("endtime", null));
                adInfo.setUrl(item.optString("url", null));
                adInfo.setAdUrl(item.optString("adurl", null));
                adInfo.setDisplayTime(item.optString("displaytime", null));
                adInfo.setAdUrlType(item.optInt("adurltype") + "");
                adInfo.setSortNum(item.optInt("sortnum"));
                adInfo.setDayClickNum(item.optInt("dayclicknum"));
                adInfo.setDayDisplayNum(item.optInt("allowdaydisplaynum") == 0 ? Integer.MAX_VALUE : item.optInt("allowdaydisplaynum"));
                adInfo.setAllowNetwork(item.optInt("allownetwork"));
                adInfo.setDisplayNum(item.optInt("displaynum") == 0 ? Integer.MAX_VALUE : item.optInt("displaynum"));
                adInfo.setReactivate(item.optInt("reactivate"));
                int flagIntValue = item.optInt("showclosebuttontype", AdInfo.ShowCloseButtonType.BANNERAD_CAN.getValue());
                adInfo.setShowCloseButtonType(flagIntValue);
                adInfo.setTokenId(item.optString("tokenid", null));

                adInfo.setDownloadPackagename(item.optString("downloadpackagename", null));
                adInfo.setDownloadActivity(item.optString("downloadactivity", null));
                adInfo.setDownloadVersion(item.optInt("downloadversion"));

                adInfo.setWeiboTypeOrdinal(item.optInt("weibotype"));
                adInfo.setShowAttention(item.optInt("showattention"));
                adInfo.setShowForward(item.optInt("showforward"));
                adInfo.setWeiboUserId(item.optString("ggzuid", null));
                adInfo.setWeiboId(item.optString("weiboid", null));
                adInfo.setWeiboTopic(item.optString("weibotitle", null));
                adInfo.setWeiboContent(item.optString("weibocontent", null));
                adInfo.setNeedGsid(item.optInt("needgsid"));

                adInfo.setMonitorUrl(item.optString("monitorurl", null));
                adInfo.setMonitorCode(item.optString("moinitorcode", null));
                adInfo.setMonitorClickUrl(item.optString("monitorclickurl", null));
                adInfo.setMonitorClickCode(item.optString("moinitorclickcode", null));

                adInfo.setAllowSkip(item.optInt("allowskip"));

                adInfo.setAdUrlBackup(item.optString("adurl_backup"));

                // The server sends minutes and they are stored as milliseconds, for example 5
                // becomes 5 * 60 * 1000 = 300000. These preferences are global, so each kept item
                // overwrites them and the last one processed wins.
                AdUtil.writeLongSharePreferences(context, "quick_click_time", item.optInt("quick_click_time", 0) * 60 * 1000);
                AdUtil.writeIntSharePreferences(context, "quick_click_times", item.optInt("quick_click_times", 0));
                AdUtil.writeLongSharePreferences(context, "quick_click_noshow_time", item.optInt("quick_click_noshow_time", 0) * 60 * 1000);

                // Each time slot adds its display and click allowances to the day totals. A slot
                // whose count is absent or an empty string keeps the AdTime default.
                if (item.has("times") && !item.isNull("times")) {
                    int dayClickCount = 0, dayDisplayCount = 0;
                    List<AdInfo.AdTime> times = new ArrayList<AdInfo.AdTime>();
                    JSONArray timesArray = item.getJSONArray("times");
                    for (int j = 0; j < timesArray.length(); j++) {
                        JSONObject timesItem = timesArray.getJSONObject(j);
                        AdInfo.AdTime adTime = AdInfo.newAdTime();
                        adTime.setStartTime(timesItem.getInt("start"));
                        adTime.setEndTime(timesItem.getInt("end"));
                        if (timesItem.has("displaycount") && !"".equals(timesItem.getString("displaycount"))) {
                            adTime.setAllowDisplayCount(timesItem.getInt("displaycount"));
                        }
                        dayDisplayCount += adTime.getAllowDisplayCount();

                        if (timesItem.has("clickcount") && !"".equals(timesItem.getString("clickcount"))) {
                            adTime.setAllowClickCount(timesItem.getInt("clickcount"));
                        }
                        dayClickCount += adTime.getAllowClickCount();
                        times.add(adTime);
                    }

                    // The total limits are raised to at least the sum of the slot allowances. For
                    // example, displaynum 5 with slots allowing 3 and 4 becomes 7, while an
                    // unlimited value (MAX_VALUE) is never lowered.
                    if (adInfo.getDisplayNum() < dayDisplayCount) {
                        adInfo.setDisplayNum(dayDisplayCount);
                    }

                    if (adInfo.getDayClickNum() < dayClickCount) {
                        adInfo.setDayClickNum(dayClickCount);
                    }

                    adInfo.setAdTimes(times);


                }

                // set once any of the ad's resources is cached or not needed
                boolean isAvailable = false;

                // 处理广告中的热点点击区域
                if (item.has("click_rects") && !item.isNull("click_rects")) {
                    List<AdInfo.AdClickRects> clickRestList = new ArrayList<AdInfo.AdClickRects>();
                    JSONArray clickRectstArray = item.getJSONArray("click_rects");
                    int clickRectLength = clickRectstArray.length();
                    // A null adId is allowed here, but a non-null one must be a plain file name
                    // because it becomes part of the directory path.
                    boolean clickRectDirValid = adInfo.getAdId() == null || isFileName(adInfo.getAdId());
                    for (int x = 0; x < clickRectLength; x++) {
                        JSONObject clickRect = clickRectstArray.getJSONObject(x);
                        AdInfo.AdClickRects adClickRects = AdInfo.AdClickRects.fromJson(clickRect);
                        // 保存到本地
                        if (!TextUtils.isEmpty(adClickRects.getNormalFileName())
                                && clickRectDirValid && isFileName(adClickRects.getNormalFileName())) {
                            File imgFile = new File(AdUtil.getClickRectCacheDir(adInfo.getPosId(), adInfo.getAdId(), x), adClickRects.getNormalFileName());
                            // A file counts as already cached only if it is a regular file larger
                            // than 10 bytes, so an empty or truncated file is downloaded again.
                            if (imgFile.exists() && imgFile.isFile() && imgFile.length() > 10) {
                                LogUtils.debug("广告图片已经存在");
                                isAvailable = true;
                            } else {
                                boolean success = AdHttpHelper.download(context, adClickRects.getImageNormalUrl(), imgFile);
                                if (success) {
                                    isAvailable = true;
                                    LogUtils.debug("缓存图片成功");
                                }
                            }
                        }

                        // 保存到本地
                        if (!TextUtils.isEmpty(adClickRects.getClickedFileName())
                                && clickRectDirValid && isFileName(adClickRects.getClickedFileName())) {
                            File imgFile = new File(AdUtil.getClickRectCacheDir(adInfo.getPosId(), adInfo.getAdId(), x), adClickRects.getClickedFileName());
                            if (imgFile.exists() && imgFile.isFile() && imgFile.length() > 10) {
                                LogUtils.debug("广告图片已经存在");
                                isAvailable = true;
                            } else {
                                boolean success = AdHttpHelper.download(context, adClickRects.getImageClickedUrl(), imgFile);
                                if (success) {
                                    isAvailable = true;
                                    LogUtils.debug("缓存图片成功");
                                }
                            }
                        }

                        // Rects are kept in the list whether or not their images were cached.
                        clickRestList.add(adClickRects);
                    }

                    adInfo.setTimeSlots(clickRestList);
                }


                // Text ads need no files and are always available. HTML5 and weibo ads become
                // available only if a click-rect image was cached above.
                if ("text".equals(type)) {
                    adInfo.setAdType(AdInfo.AdType.TEXT);
                    isAvailable = true;
                } else if ("video".equals(type)) {
                    adInfo.setAdType(AdInfo.AdType.VIDEO);
                    // A video is stored as adWordId plus the extension, defaulting to "png" when
                    // imgextname is absent; for example id "123" gives "123.png".
                    String extname = "png";
                    if (item.has("imgextname")) {
                        extname = item.getString("imgextname");
                    }
                    String fileName = adInfo.getAdWordId() + "." + extname;
                    adInfo.setFilename(fileName);
                    File file = new File(AdUtil.getPosCacheDir(adInfo.getPosId()), fileName);
                    // A name containing a path separator or equal to "." or ".." is never
                    // downloaded, so the ad stays unavailable unless click rects made it
                    // available.
                    if (!isFileName(fileName)) {
                        LogUtils.debug("the response date(filename) is not correct");
                    } else if (file.exists() && file.isFile() && file.length() > 10) {
                        LogUtils.debug("视频已经存在");
                        isAvailable = true;
                    } else {
                        boolean success = AdHttpHelper.download(context, imageUrl, file);
                        if (success) {
                            isAvailable = true;
                            LogUtils.debug("缓存视频成功");
                        }
                    }
                } else if ("html5".equals(type)) {
                    adInfo.setAdType(AdInfo.AdType.HTML5);
                } else if ("weibo".equals(type)) {
                    adInfo.setAdType(AdInfo.AdType.WEIBO);
                } else {
                    String extname = item.optString("imgextname", null);
                    // Explicit image ads default to "png". Other types are treated as images only
                    // when AdUtil.isImage accepts the extension.
                    if ("image".equals(type) && TextUtils.isEmpty(extname)) {
                        extname = "png";
                    }
                    //then check if its imageAd
                    if ("image".equals(type) || AdUtil.isImage(extname)) {
                        //last check if its gif
                        if (extname.equals("gif")) {
                            adInfo.setAdType(AdInfo.AdType.GIF);
                        } else {
                            adInfo.setAdType(AdInfo.AdType.IMAGE);
                        }
                        String fileName = null;
                        // An id that already ends in ".gif" (case-insensitive) is used as the file
                        // name unchanged. Otherwise the extension is appended, so "abc" with "jpg"
                        // gives "abc.jpg".
                        if (adInfo.getAdWordId().toLowerCase().endsWith(".gif")) {
                            fileName = adInfo.getAdWordId();
                        } else {
                            fileName = adInfo.getAdWordId() + "." + extname;
                        }

                        adInfo.setFilename(fileName);
                        File imgFile = new File(AdUtil.getPosCacheDir(adInfo.getPosId()), fileName);
                        //check if cached image exists
                        if (!isFileName(fileName)) {
                            LogUtils.debug("the response date(filename) is not correct");
                        } else if (imgFile.exists() && imgFile.isFile() && imgFile.length() > 10) {
                            LogUtils.debug("广告图片已经存在");
                            isAvailable = true;
                        } else {
                            boolean success = AdHttpHelper.download(context, imageUrl, imgFile);
                            if (success) {
                                isAvailable = true;
                                LogUtils.debug("缓存图片成功");
                            }
                        }

                        // The landscape variant is saved as adWordId + "_l." + extname. Its
                        // download result is only logged and does not affect isAvailable.
                        if (item.has("limageurl") && !TextUtils.isEmpty(item.getString("limageurl"))) {
                            String lFileNmae = adInfo.getAdWordId() + "_l." + extname;
                            imgFile = new File(AdUtil.getPosCacheDir(adInfo.getPosId()), lFileNmae);
                            //check if cached image exists
                            if (!isFileName(lFileNmae)) {
                                LogUtils.debug("the response date(filename) is not correct");
                            } else if (imgFile.exists() && imgFile.isFile() && imgFile.length() > 10) {
                                LogUtils.debug("横屏广告图片已经存在");
                            } else {
                                boolean success = AdHttpHelper.download(context, item.getString("limageurl"), imgFile);
                                if (success) {
                                    LogUtils.debug("缓存横屏图片成功");
                                }
                            }
                        }
                    }
                    LogUtils.debug("the response date(type) is not correct");
                }

                LogUtils.debug(adInfo.toString());
                // Only ads with some usable local content or text type are saved; the rest are
                // parsed but dropped.
                if (isAvailable) {
                    adInfoList.add(adInfo);
                }
            }
            // This posId is the field, the full comma-separated list, because the loop's local
            // posId is out of scope here. Nothing is saved if an exception interrupts the loop.
            AdCacheManager.getInstance(context).saveAds(posId, adInfoList);

            //Delete Stale Cache for each PosId
            for (String _posId : posidArr) {
                File posCacheDir = AdUtil.getPosCacheDir(_posId);
                if (posCacheDir.exists()) {
                    long currentTime = System.currentTimeMillis();

                    File[] filesToDelete = posCacheDir.listFiles(new StaleCacheFilter(this, aliveCacheIds, currentTime));
                    if (filesToDelete != null && filesToDelete.length > 0) {
                        LogUtils.debug("发现无效" + filesToDelete.length + "个缓存文件");
                        for (int i = 0; i < filesToDelete.length; i++) {
                            if (filesToDelete[i].isDirectory()) {
                                AdUtil.deleteDir(filesToDelete[i]);
                            } else {
                                filesToDelete[i].delete();
                            }
                            LogUtils.debug("成功删除无效缓存文件：" + filesToDelete[i].getName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error("executeAdRequest error:" + e.getMessage(), e);
            // A failure during cleanup after saveAds still reports INTERNAL_ERROR, although the
            // new ads are already saved.
            errorCode = AdRequest.ErrorCode.INTERNAL_ERROR;
        }

        // Null here tells onPostExecute the refresh succeeded.
        return errorCode;
    }

    // 刷新缓存
    private AdRequest.ErrorCode requestAds() throws HttpException, HttpRequestException {
        AdRequest.ErrorCode errorCode = null;
        // This check runs before taking the lock, and a backgrounded app reports NETWORK_ERROR
        // without any request.
        if (AdUtil.isBackgroundRunning()) {//后台运行，不请求广告
            LogUtils.debug("微博切换到后台，停止刷新缓存");
            return AdRequest.ErrorCode.NETWORK_ERROR;
        }
        // Locking on this task instance serializes the request and parse only against other
        // synchronized blocks on the same object.
        synchronized (this) {
            AdUtil.NetworkType netstatus = AdUtil.getNetStatus(context);
            LogUtils.debug("netstatus:" + netstatus);
            // An UNKNOW network status is treated as offline and returns NETWORK_ERROR.
            if (netstatus.equals(AdUtil.NetworkType.UNKNOW)) {
                return AdRequest.ErrorCode.NETWORK_ERROR;
            }

            String responseContent;
            String url;
            WeiboHttpRequest client = new WeiboHttpRequest();
            // sb only collects "key=value," pairs for the debug log; pairs is what gets posted.
            StringBuffer sb = new StringBuffer();
            Bundle pairs = new Bundle();
            for (Map.Entry<String, Object> entry : ((Set<Map.Entry<String, Object>>) this.params.entrySet())) {
                if (entry.getValue() != null) {
                    pairs.putString(entry.getKey(), entry.getValue().toString());
                    sb.append(entry.getKey()).append("=").append(entry.getValue().toString()).append(",");
                }
            }

            url = AdUrls.AdUrlEndpoints.getAdUrl();
            // Test mode switches to the action endpoint instead of the regular ad endpoint.
            if (testMode) {
                url = AdUrls.AdUrlEndpoints.getActionAdUrl();
            }
            LogUtils.debug("FetchDataTask->request->url:" + url);
            LogUtils.debug("FetchDataTask->request->params:" + sb.toString());
            // The response is trimmed so the "OK" suffix check below ignores trailing whitespace.
            responseContent = AdHttpHelper.post(client, context.getApplicationContext(), url, pairs, null).trim();
            String[] posidArr = posId.split(",");

            LogUtils.debug("FetchDataTask->responseContent:" + responseContent + " -----responseContent:" + responseContent.length());
            LogUtils.debug("获取广告时  posid:" + posId + " 广告位服务器返回数据:" + responseContent);
            // An empty body counts as a network error, while a non-empty body without the "OK"
            // suffix counts as an internal error.
            if (responseContent.length() > 0) {
                // 成功和失败
                if (responseContent.endsWith("OK")) {
                    LogUtils.debug("Communication success");
                    // A successful exchange resets the no-response, failed and retry records for
                    // every requested position, even if no ads come back.
                    for (String _posId : posidArr) {
                        AdCacheManager.getInstance(context).clearNoResponseRecord(_posId);
                        AdCacheManager.getInstance(context).clearFailedRecord(_posId);
                        AdCacheManager.getInstance(context).clearRetryRecord(_posId);
                    }

                    // The quick-close counters are reset only when an upload was pending (value
                    // above 0).
                    if (AdUtil.readIntSharePreferences(context, "upload_quickly_close", 0) > 0) {
                        AdUtil.writeLongSharePreferences(context, "closequicklytime", 0);
                        AdUtil.writeIntSharePreferences(context, "upload_quickly_close", 0);
                    }

                    // clearInvalidCache runs before parsing, so the cache manager's cleanup
                    // happens before the new ads are saved.
                    clearInvalidCache();

                    // strip the trailing "OK" marker
                    int okLen = 2;
                    // Removes the two marker characters; for example "[...]OK" becomes "[...]",
                    // and a bare "OK" becomes empty and maps to NO_FILL.
                    responseContent = responseContent.substring(0, responseContent.length() - okLen);
                    if (TextUtils.isEmpty(responseContent)) {
                        //no ad avaliable
                        errorCode = AdRequest.ErrorCode.NO_FILL;
                    } else {
                        errorCode = parseAdResponse(responseContent, posidArr);
                    }

                } else {
                    LogUtils.debug("Communication fail");
                    errorCode = AdRequest.ErrorCode.INTERNAL_ERROR;
                }

            } else {
                errorCode = AdRequest.ErrorCode.NETWORK_ERROR;
            }
        }

        return errorCode;
    }

    /**
     * Accepts only a single path segment. For example "123.png" passes, while null, "a/b", "a\\b",
     * "." and ".." fail, so server data cannot point outside the cache directories.
     */
    private static boolean isFileName(String name) {
        return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * The shared item list is saved before it is cleared; clearing first would save an empty list.
     */
    private void clearInvalidCache() {
        AdCacheManager.getInstance(context).saveItems(AdUrls.items);

        if (AdUrls.items != null)
            AdUrls.items.clear();
        AdCacheManager.getInstance(context).cleanCache();
    }

    public void setListener(CacheRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(AdRequest.ErrorCode errorCode) {
        if (errorCode == null) {
            LogUtils.debug("刷新缓存成功");
            if (listener != null) {
                listener.onRefreshSuccess();
            } else {
                LogUtils.debug("adManagerWithCache 已经注销");
            }
        } else {
            LogUtils.debug("刷新缓存失败" + errorCode);
            if (listener != null) {
                listener.onRefreshFailed(errorCode);
            } else {
                LogUtils.debug("adManagerWithCache 已经注销");
            }
        }
    }
}
