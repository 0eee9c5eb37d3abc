/*
 * Holds one ad's configuration and its runtime counters as a serializable model object. Most
 * setters store values as given, but several turn raw integers or strings into enum constants or
 * numbers with fallbacks, so badly formed input keeps the previous value or a default instead of
 * failing. Enums are matched by ordinal, except the close-button type, which is matched by its
 * explicit code. getCurrentAdTime chooses, from the attached AdTime slots, the one whose hour
 * range covers the current local hour. The nested AdClickRects is built either from a database
 * Cursor row or from a JSON object, and both use the same column and key names.
 */
package com.weibo.mobileads.model;

import android.database.Cursor;

import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.LogUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AdInfo implements java.io.Serializable {

    private String posId = null;
    private String adId = null;
    /**
     * IMAGE stays in place when setAdType(int) receives an integer that matches no ordinal.
     */
    private AdType adType = AdType.IMAGE;
    private String adWord = null;
    private String adWordId = null;
    private Date beginTime = null;
    private Date endTime = null;
    private String url = null;
    private String adUrl = null;
    private String adUrlBackup = "http://www.portal.example";
    /**
     * The default of 3 is also the fallback that setDisplayTime passes to parseIntOrDefault;
     * change both together.
     */
    private int displayTime = 3; // 显示时间
    /**
     * The default of 10000 is also the fallback used by setDisplayNumFromString; change both
     * together.
     */
    private int displayNum = 10000;// 显示次数
    private String imageUrl = null;
    /**
     * HTML5 is kept when setAdUrlType gets null, an empty string, non-numeric text or an
     * out-of-range number.
     */
    private AdUrlType adUrlType = AdUrlType.HTML5;
    private int sortNum;
    private int dayClickNum = 1;
    private int dayDisplayNum = 0;
    /**
     * Has no default, so getShowCloseButtonType returns null until setShowCloseButtonType matches
     * a code.
     */
    private ShowCloseButtonType showCloseButtonType;

    private String tokenId;

    private AllowNetwork allowNetwork = AllowNetwork.All;

    private String filename = null; // 广告图名称

    /**
     * These four counters are only assigned through their setters; nothing in this class
     * increments them.
     */
    private int currentDisplayCount = 0;// 当前显示次数
    private int currentClickCount = 0;// 当前点击次数
    private int currentCloseCount = 0;// 当前关闭次数
    private int currentTimeoutCount = 0;// 当前超时次数

    private String desc = null;
    private int visible;
    /**
     * Raw list that getCurrentAdTime casts element by element to AdTime, so any other element type
     * fails there with ClassCastException.
     */
    private List adTimes = null;

    /**
     * 微博广告：微博用户ID
     */
    private String weiboUserId = null;
    /**
     * 微博广告：微博ID
     */
    private String weiboId = null;
    /**
     * 微博广告：微博内容
     */
    private String weiboContent = null;
    /**
     * 微博广告：新鲜事
     */
    private String weiboTopic = null;

    /**
     * 跳转到微博类型
     */
    private WeiboType weiboType = WeiboType.UserProfile;

    /**
     * 新鲜事中关注按钮是否显示
     */
    private int showAttention = 1;

    /**
     * 新鲜事中关组按钮是否可以转发
     */
    private int showForward = 1;

    private int reactivate = 1;
    private int needGsid = 0;

    /**
     * 下载客户端广告参数
     */
    private String downloadPackagename = null;
    private String downloadActivity = null;
    private int downloadVersion = 0;

    /**
     * 第三方广告配置参数
     */
    private String monitorUrl = null;
    private String monitorCode = null;
    private String monitorClickUrl = null;
    private String monitorClickCode = null;

    /**
     * 广告是否可以跳过
     */
    private int allowSkip = 1;
    private List timeSlots = null;

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Maps the integer by ordinal: 0 is All, 1 is GSM and 2 is WIFI. Any other value returns
     * without a match and keeps the current setting. Reordering the enum would change what stored
     * integers mean.
     */
    public void setAllowNetwork(int allowNetwork) {
        for (AllowNetwork network : AllowNetwork.values()) {
            if (network.ordinal() == allowNetwork) {
                this.allowNetwork = network;
                return;
            }
        }
    }

    public AllowNetwork getAllowNetwork() {
        return this.allowNetwork;
    }

    public void setDisplayNum(int displayNum) {
        this.displayNum = displayNum;
    }

    /**
     * Takes epoch milliseconds; getEndTimeMillis returns the same number.
     */
    public void setEndTime(long endTime) {
        this.endTime = new Date(endTime);
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }


    public void setAdTimes(List adTimes) {
        this.adTimes = adTimes;
    }

    public List getAdTimes() {
        return adTimes;
    }

    /**
     * Static factory that lets callers build an AdTime before passing a list of them to
     * setAdTimes.
     */
    public static AdTime newAdTime() {
        return new AdTime();
    }

    /**
     * Reads the device's local hour (0 to 23) and returns the first slot in list order whose start
     * and end both include it. For example, at 14:30 with slots [10,14] and [14,20], both match
     * and [10,14] is returned. A null or empty list, or no matching slot, yields null. A slot
     * whose start is greater than its end, such as 22 to 2, can never match.
     */
    public AdTime getCurrentAdTime() {
        if (adTimes != null && adTimes.size() > 0) {
            //广告展示时间
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            LogUtils.debug("当前时间:" + currentHour);
            //取得当前时间段
            for (Iterator iterator = adTimes.iterator(); iterator.hasNext(); ) {
                AdTime obj = (AdTime) iterator.next();
                if (obj.getStartTime() <= currentHour && obj.getEndTime() >= currentHour) {
                    return obj;
                }
            }

        }
        return null;
    }

    public int getShowAttention() {
        return showAttention;
    }

    public int getShowForward() {
        return showForward;
    }

    public String getWeiboId() {
        return weiboId;
    }

    public String getWeiboUserId() {
        return weiboUserId;
    }

    public String getWeiboContent() {
        return weiboContent;
    }

    public String getWeiboTopic() {
        return weiboTopic;
    }

    public int getReactivate() {
        return reactivate;
    }

    public int getNeedGsid() {
        return needGsid;
    }

    public WeiboType getWeiboType() {
        return weiboType;
    }

    public String getDownloadPackagename() {
        return downloadPackagename;
    }

    public String getDownloadActivity() {
        return downloadActivity;
    }

    public int getDownloadVersion() {
        return downloadVersion;
    }

    public void setTimeSlots(List timeSlots) {
        this.timeSlots = timeSlots;
    }

    public List getTimeSlots() {
        return this.timeSlots;
    }

    /**
     * Integer form of setAdType, matched by ordinal: TEXT is 0, IMAGE 1, VIDEO 2, HTML5 3, WEIBO 4
     * and GIF 5. Any other value leaves the type unchanged.
     */
    public void setAdType(int adType) {
        for (AdType type : AdType.values()) {
            if (type.ordinal() == adType) {
                this.adType = type;
                return;
            }
        }
    }

    /**
     * Takes epoch milliseconds; getBeginTimeMillis returns the same number.
     */
    public void setBeginTime(long startTime) {
        this.beginTime = new Date(startTime);
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    /**
     * Matches on the enum's explicit code, not its ordinal. For example, 12 selects
     * FULLSCREENAD_HAND and 5 matches nothing, which leaves the previous value (null on a fresh
     * object).
     */
    public void setShowCloseButtonType(int type) {
        for (ShowCloseButtonType value : ShowCloseButtonType.values()) {
            if (value.getValue() == type) {
                this.showCloseButtonType = value;
                return;
            }
        }
    }

    public void setAdUrlBackup(String adUrlBackup) {
        this.adUrlBackup = adUrlBackup;
    }

    public String getAdUrlBackup() {
        return adUrlBackup;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public int getSortNum() {
        return sortNum;
    }

    public void setAdWord(String adWord) {
        this.adWord = adWord;
    }

    public String getAdWord() {
        return adWord;
    }

    public void setDayClickNum(int dayClickNum) {
        this.dayClickNum = dayClickNum;
    }

    public int getDayClickNum() {
        return dayClickNum;
    }

    public void setAdWordId(String adWordId) {
        this.adWordId = adWordId;
    }

    public String getAdWordId() {
        return adWordId;
    }

    public void setDayDisplayNum(int dayDisplayNum) {
        this.dayDisplayNum = dayDisplayNum;
    }

    public int getDayDisplayNum() {
        return dayDisplayNum;
    }

    /**
     * Parses the seconds value from text: "5" gives 5, while null, "" or "abc" fall back to 3.
     */
    public void setDisplayTime(String displayTime) {
        this.displayTime = parseIntOrDefault(displayTime, 3);
    }

    public int getDisplayTime() {
        return displayTime;
    }

    /**
     * String form of setDisplayNum: "200" gives 200, and unparsable or empty text gives 10000.
     */
    public void setDisplayNumFromString(String displayNum) {
        this.displayNum = parseIntOrDefault(displayNum, 10000);
    }

    public int getDisplayNum() {
        return displayNum;
    }

    public void setCurrentCloseCount(int currentCloseCount) {
        this.currentCloseCount = currentCloseCount;
    }

    public int getCurrentCloseCount() {
        return currentCloseCount;
    }

    /**
     * Parses with AdUtil.dateFormat. On ParseException it only logs, so endTime keeps its earlier
     * value, which may still be null.
     */
    public void setEndTimeFromString(String endTime) {
        try {
            this.endTime = AdUtil.dateFormat.parse(endTime);
        } catch (ParseException e) {
            LogUtils.error("ad endtime error", e);
        }
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setCurrentTimeoutCount(int currentTimeoutCount) {
        this.currentTimeoutCount = currentTimeoutCount;
    }

    public int getCurrentTimeoutCount() {
        return currentTimeoutCount;
    }

    /**
     * Parses in the same way as setEndTimeFromString; a failed parse logs and leaves beginTime as
     * it was.
     */
    public void setBeginTimeFromString(String beginTime) {
        try {
            this.beginTime = AdUtil.dateFormat.parse(beginTime);
        } catch (ParseException e) {
            LogUtils.error("ad begintime error", e);
        }
    }

    /**
     * Requires endTime to have been set; if it is still null, this throws NullPointerException.
     */
    public long getEndTimeMillis() {
        return endTime.getTime();
    }

    public void setCurrentClickCount(int currentClickCount) {
        this.currentClickCount = currentClickCount;
    }

    public int getCurrentClickCount() {
        return currentClickCount;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public int getCurrentDisplayCount() {
        return currentDisplayCount;
    }

    public void setCurrentDisplayCount(int currentDisplayCount) {
        this.currentDisplayCount = currentDisplayCount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Requires beginTime to have been set; if it is still null, this throws NullPointerException.
     */
    public long getBeginTimeMillis() {
        return beginTime.getTime();
    }

    /**
     * Reads an ordinal from text: "0" gives WEBSITE and "10" gives WEIBO. The loop has no break,
     * but ordinals are unique, so at most one constant matches. Any exception, such as a
     * NumberFormatException for "x", is swallowed and the current type is kept.
     */
    public void setAdUrlType(String adUrlType) {
        try {
            if (adUrlType != null && !"".equals(adUrlType)) {
                int type = Integer.parseInt(adUrlType);
                for (AdUrlType item : AdUrlType.values()) {
                    if (item.ordinal() == type) {
                        this.adUrlType = item;
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    public AdUrlType getAdUrlType() {
        return adUrlType;
    }

    public AdType getAdType() {
        return adType;
    }

    public AdInfo() {
    }

    public void setShowAttention(int showAttention) {
        this.showAttention = showAttention;
    }

    public void setShowForward(int showForward) {
        this.showForward = showForward;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getVisible() {
        return visible;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getPosId() {
        return posId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public ShowCloseButtonType getShowCloseButtonType() {
        return showCloseButtonType;
    }

    public void setReactivate(int reactivate) {
        this.reactivate = reactivate;
    }

    public void setNeedGsid(int needGsid) {
        this.needGsid = needGsid;
    }

    public void setWeiboId(String weiboId) {
        // An empty string is stored as null, so readers only need a null check; a null argument
        // also stays null. The next three string setters follow the same rule.
        if (weiboId != null && "".equals(weiboId)) {
            this.weiboId = null;
        } else {
            this.weiboId = weiboId;
        }
    }

    public void setWeiboUserId(String weiboUserId) {
        if (weiboUserId != null && "".equals(weiboUserId)) {
            this.weiboUserId = null;
        } else {
            this.weiboUserId = weiboUserId;
        }
    }

    /**
     * Ordinal mapping: 0 is UserProfile, 1 ViewMBlog and 2 WriteMBlog. Any other value keeps the
     * current type, which defaults to UserProfile.
     */
    public void setWeiboTypeOrdinal(int weiboTypeOrdinal) {
        for (WeiboType weiboType1 : WeiboType.values()) {
            if (weiboType1.ordinal() == weiboTypeOrdinal) {
                this.weiboType = weiboType1;
                break;
            }
        }
    }

    public void setWeiboContent(String weiboContent) {
        if (weiboContent != null && "".equals(weiboContent)) {
            this.weiboContent = null;
        } else {
            this.weiboContent = weiboContent;
        }
    }

    public void setWeiboTopic(String weiboTopic) {
        if (weiboTopic != null && "".equals(weiboTopic)) {
            this.weiboTopic = null;
        } else {
            this.weiboTopic = weiboTopic;
        }
    }

    public void setDownloadPackagename(String downloadPackagename) {
        this.downloadPackagename = downloadPackagename;
    }

    public void setDownloadActivity(String downloadActivity) {
        this.downloadActivity = downloadActivity;
    }

    public void setDownloadVersion(int downloadVersion) {
        this.downloadVersion = downloadVersion;
    }

    public String getMonitorCode() {
        return monitorCode;
    }

    public void setMonitorCode(String monitorCode) {
        this.monitorCode = monitorCode;
    }

    public String getMonitorUrl() {
        return monitorUrl;
    }

    public void setMonitorUrl(String monitorUrl) {
        this.monitorUrl = monitorUrl;
    }

    public String getMonitorClickUrl() {
        return monitorClickUrl;
    }

    public void setMonitorClickUrl(String monitorClickUrl) {
        this.monitorClickUrl = monitorClickUrl;
    }

    public String getMonitorClickCode() {
        return monitorClickCode;
    }

    public void setMonitorClickCode(String monitorClickCode) {
        this.monitorClickCode = monitorClickCode;
    }

    public int getAllowSkip() {
        return allowSkip;
    }

    public void setAllowSkip(int allowSkip) {
        this.allowSkip = allowSkip;
    }

    /**
     * 将字符串转化为int，如果出错，则使用默认值
     */
    private int parseIntOrDefault(String str, int defaultValue) {
        try {
            if (str != null && !"".equals(str)) {
                defaultValue = Integer.parseInt(str);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    @Override
    public String toString() {
        return "AdInfo [posid=" + posId + ", adid=" + adId + ", adType=" + adType + ", adword=" + adWord + ", adwordid=" + adWordId + ", begintime=" + beginTime + ", endtime="
                + endTime + ", url=" + url + ", adurl=" + adUrl + ", adurl_backup=" + adUrlBackup + ", displaytime=" + displayTime + ", displaynum=" + displayNum + ", imageUrl="
                + imageUrl + ", adUrlType=" + adUrlType + ", sortnum=" + sortNum + ", dayclicknum=" + dayClickNum + ", daydisplaynum=" + dayDisplayNum + ", showclosebuttontype="
                + showCloseButtonType + ", tokenid=" + tokenId + ", allownetwork=" + allowNetwork + ", filename=" + filename + ", currentDisplayCount=" + currentDisplayCount
                + ", currentClickCount=" + currentClickCount + ", currentCloseCount=" + currentCloseCount + ", currentTimeoutCount=" + currentTimeoutCount + ", desc=" + desc
                + ", visible=" + visible + ", adTimes=" + adTimes + ", weibouserid=" + weiboUserId + ", weiboid=" + weiboId + ", weiboContent=" + weiboContent + ", weiboTopic="
                + weiboTopic + ", weiboType=" + weiboType + ", showattention=" + showAttention + ", showforward=" + showForward + ", reactivate=" + reactivate + ", needGsid="
                + needGsid + ", downloadPackagename=" + downloadPackagename + ", downloadActivity=" + downloadActivity + ", downloadVersion=" + downloadVersion + ", monitorurl="
                + monitorUrl + ", monitorcode=" + monitorCode + ", monitorclickurl=" + monitorClickUrl + ", monitorclickcode=" + monitorClickCode + ", allowskip=" + allowSkip
                + "]";
    }

    public String getAdId() {
        return adId;
    }


    /**
     * 广告跳转类型
     */
    public static enum AdUrlType {
        /**
         * setAdUrlType picks constants by ordinal, so this order is what incoming integers mean;
         * adding a constant anywhere but the end shifts every later value.
         */
        WEBSITE, // 跳转到网站
        CPADOWNLOAD, // 第三方广告
        HTML5, // HTML5广告
        VIDEO, // 播放免费广告
        CALL, // 跳转到拨号界面
        MAP, // 跳转到地图
        SEARCH, // 跳转搜索
        MARKET, // 跳转到marker market
        WEIBOBROWSER, // 打开新窗口
        DOWNLOAD, // 下载
        WEIBO
        // 跳转到微博
    }

    /**
     * 广告类型
     */
    public enum AdType {
        /**
         * setAdType(int) maps integers to these positions, so the declaration order must stay
         * fixed.
         */
        TEXT, IMAGE, VIDEO, HTML5, WEIBO, GIF
    }

    /**
     * 广告跳转到微博类型
     */
    public static enum WeiboType {
        /**
         * setWeiboTypeOrdinal relies on this order: 0, 1 and 2 in turn.
         */
        UserProfile, // 微博空间主页（包括交互方式）
        ViewMBlog, // 查看微博
        WriteMBlog // 发微博
    }

    /**
     * 闪屏广告页上的关闭按钮显示类型
     */
    public static enum ShowCloseButtonType {
        /**
         * The codes, not the positions, are what setShowCloseButtonType matches, so reordering is
         * harmless while the numbers stay unique. The codes fall into groups: 1, then 11 to 13,
         * then 21 to 23.
         */
        FLASHAD_STARTINGUP(1), // 启动闪屏广告页
        FULLSCREENAD_AUTO(11), // 闪屏广告页（自动关闭）
        FULLSCREENAD_HAND(12), // 闪屏广告页（手动关闭）
        FULLSCREENAD_COMM(13), // 闪屏广告页（无关闭按钮）

        BANNERAD_CAN(21), // 固定广告位(可显示关闭按钮）
        BANNERAD_CANNOT(22),// 固定广告位(不显示关闭按钮）
        BANNERAD_UNLIMITED(23);

        private int value;

        private ShowCloseButtonType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 允许联网类型
     */
    public static enum AllowNetwork {
        /**
         * setAllowNetwork maps integers to these positions in order, from 0 to 2.
         */
        All, // 任意网络均可以广告展示
        GSM, // GPRS、2G、3G网络
        WIFI
    }

    /**
     * Describes a clickable strip (top and bottom), a button span (left and right), the button's
     * normal and clicked image URLs with their local file names, and the click targets. Both
     * factory methods fill the same fields using the same names.
     */
    public static class AdClickRects implements java.io.Serializable {
        public int getClickRectTop() {
            return clickRectTop;
        }

        public void setClickRectTop(int clickRectTop) {
            this.clickRectTop = clickRectTop;
        }

        public int getClickRectBottom() {
            return clickRectBottom;
        }

        public void setClickRectBottom(int clickRectBottom) {
            this.clickRectBottom = clickRectBottom;
        }

        public int getBtnRectLeft() {
            return btnRectLeft;
        }

        public void setBtnRectLeft(int btnRectLeft) {
            this.btnRectLeft = btnRectLeft;
        }

        public int getBtnRectRight() {
            return btnRectRight;
        }

        public void setBtnRectRight(int btnRectRight) {
            this.btnRectRight = btnRectRight;
        }

        public String getImageNormalUrl() {
            return imageNormalUrl;
        }

        public void setImageNormalUrl(String imageNormalUrl) {
            this.imageNormalUrl = imageNormalUrl;
        }

        public String getImageClickedUrl() {
            return imageClickedUrl;
        }

        public void setImageClickedUrl(String imageClickedUrl) {
            this.imageClickedUrl = imageClickedUrl;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public String getBackUpClickUrl() {
            return backUpClickUrl;
        }

        public void setBackUpClickUrl(String backUpClickUrl) {
            this.backUpClickUrl = backUpClickUrl;
        }

        public String getNormalFileName() {
            return normalFileName;
        }

        public void setNormalFileName(String normalName) {
            this.normalFileName = normalName;
        }

        public String getClickedFileName() {
            return clickedFileName;
        }

        public void setClickedFileName(String clickedName) {
            this.clickedFileName = clickedName;
        }

        /**
         * Reads the cursor's current row, so the caller must first move it onto a row that has all
         * twelve columns named here. Unlike fromJson, the file names come straight from stored
         * columns.
         */
        public static AdClickRects fromCursor(Cursor cursor) {
            AdClickRects load = new AdClickRects();
            load.setClickRectTop(cursor.getInt(cursor.getColumnIndex("click_rect_top")));
            load.setClickRectBottom(cursor.getInt(cursor.getColumnIndex("click_rect_bottom")));
            load.setBtnRectLeft(cursor.getInt(cursor.getColumnIndex("btn_rect_left")));
            load.setBtnRectRight(cursor.getInt(cursor.getColumnIndex("btn_rect_right")));
            load.setImageNormalUrl(cursor.getString(cursor.getColumnIndex("btn_image_normal_url")));
            load.setImageClickedUrl(cursor.getString(cursor.getColumnIndex("btn_image_clicked_url")));
            load.setClickUrl(cursor.getString(cursor.getColumnIndex("click_url")));
            load.setBackUpClickUrl(cursor.getString(cursor.getColumnIndex("click_url_backup")));
            load.setNormalFileName(cursor.getString(cursor.getColumnIndex("normal_file_name")));
            load.setClickedFileName(cursor.getString(cursor.getColumnIndex("clicked_file_name")));
            load.setBtnImageWidth(cursor.getInt(cursor.getColumnIndex("btn_image_width")));
            load.setBtnImageHeight(cursor.getInt(cursor.getColumnIndex("btn_image_height")));
            return load;
        }

        /**
         * 从JSON格式中加载可点击区域信息
         */
        public static AdClickRects fromJson(JSONObject object) {
            AdClickRects load = new AdClickRects();
            load.setBackUpClickUrl(object.optString("click_url_backup"));
            load.setBtnRectLeft(object.optInt("btn_rect_left"));
            load.setBtnRectRight(object.optInt("btn_rect_right"));
            load.setClickRectBottom(object.optInt("click_rect_bottom"));
            load.setClickRectTop(object.optInt("click_rect_top"));
            load.setClickUrl(object.optString("click_url"));
            load.setImageClickedUrl(object.optString("btn_image_clicked_url"));
            load.setImageNormalUrl(object.optString("btn_image_normal_url"));
            load.setNormalFileName(AdUtil.getFileNameFromUrl(load.getImageNormalUrl()));
            load.setClickedFileName(AdUtil.getFileNameFromUrl(load.getImageClickedUrl()));
            load.setBtnImageWidth(object.optInt("btn_image_width"));
            load.setBtnImageHeight(object.optInt("btn_image_height"));
            return load;
        }

        public int getBtnImageWidth() {
            return btnImageWidth;
        }

        public void setBtnImageWidth(int btnImageWidth) {
            this.btnImageWidth = btnImageWidth;
        }

        public int getBtnImageHeight() {
            return btnImageHeight;
        }

        public void setBtnImageHeight(int btnImageHeight) {
            this.btnImageHeight = btnImageHeight;
        }

        @Override
        public String toString() {
            return "AdClickRects [clickRectTop=" + clickRectTop + ", clickRectBottom=" + clickRectBottom + ", btnRectLeft=" + btnRectLeft + ", btnRectRight=" + btnRectRight
                    + ", imageNormalUrl=" + imageNormalUrl + ", imageClickedUrl=" + imageClickedUrl + ", clickUrl=" + clickUrl + ", backUpClickUrl=" + backUpClickUrl + ", normalFilename="
                    + normalFileName + ", clickedFileName=" + clickedFileName + "]";
        }

        /**
         * Fields start as zeros and empty strings, but a setter can still store null, for example
         * from a null Cursor string.
         */
        private int clickRectTop = 0;
        private int clickRectBottom = 0;
        private int btnRectLeft = 0;
        private int btnRectRight = 0;
        private String imageNormalUrl = "";
        private String imageClickedUrl = "";
        private String clickUrl = "";
        private String backUpClickUrl = "";
        private String normalFileName = "";
        private String clickedFileName = "";
        private int btnImageWidth = 0;
        private int btnImageHeight = 0;
    }


    /**
     * 广告投放时间段
     */
    public static class AdTime implements java.io.Serializable {
        /**
         * startTime and endTime are hours compared inclusively with HOUR_OF_DAY by
         * getCurrentAdTime. With the defaults of 0 and 0, a slot matches only during the midnight
         * hour.
         */
        private int startTime = 0;
        private int endTime = 0;
        private int allowDisplayCount = 0;
        private int allowClickCount = 0;
        private int currentDisplayCount = 0;
        private int currentClickCount = 0;
        private int visible = 0;

        public AdTime() {
        }

        public int getAllowClickCount() {
            return allowClickCount;
        }

        public void setAllowClickCount(int allowClickCount) {
            this.allowClickCount = allowClickCount;
        }

        public int getAllowDisplayCount() {
            return allowDisplayCount;
        }

        public void setAllowDisplayCount(int allowDisplayCount) {
            this.allowDisplayCount = allowDisplayCount;
        }

        public int getCurrentClickCount() {
            return currentClickCount;
        }

        public void setCurrentClickCount(int currentClickCount) {
            this.currentClickCount = currentClickCount;
        }

        public int getVisible() {
            return visible;
        }

        public void setCurrentDisplayCount(int currentDisplayCount) {
            this.currentDisplayCount = currentDisplayCount;
        }

        public int getEndTime() {
            return endTime;
        }

        public void setVisible(int visible) {
            this.visible = visible;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        @Override
        public String toString() {
            // Lists the counts and the hour range.
            final StringBuilder sb = new StringBuilder();
            sb.append("AdTime{");
            sb.append("allowClickCount=").append(allowClickCount);
            sb.append(", start=").append(startTime);
            sb.append(", end=").append(endTime);
            sb.append(", allowDisplayCount=").append(allowDisplayCount);
            sb.append(", currentDisplayCount=").append(currentDisplayCount);
            sb.append(", currentClickCount=").append(currentClickCount);
            sb.append(", visible=").append(visible);
            sb.append('}');
            return sb.toString();
        }
    }
}
