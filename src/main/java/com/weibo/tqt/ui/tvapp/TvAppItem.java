/*
 * Holds one app entry as filled by TvAppItemConverter. fileName, iconScale, title, subtitle and
 * downloadUrl can be read back through getters, while cardStyle, detail, status and packageName
 * have only setters here. No value is checked, and unset fields keep Java's zero or null.
 */
package com.weibo.tqt.ui.tvapp;

import com.weibo.tqt.core.version.model.AppInfo;

public class TvAppItem {

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setCardStyle(int cardStyle) {
        this.cardStyle = cardStyle;
    }

    public float getIconScale() {
        return iconScale;
    }

    public void setIconScale(float iconScale) {
        this.iconScale = iconScale;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDetail(AppInfo detail) {
        this.detail = detail;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    private int cardStyle;

    /**
     * Receives VersionInfo's version value from TvAppItemConverter.
     */
    private float iconScale;

    /**
     * 主标题
     */
    private String title;

    /**
     * 副标题
     */
    private String subtitle;

    /**
     * file name
     */
    private String fileName;

    /**
     * app详细信息，使用AppInfo
     */
    private AppInfo detail;

    /**
     * Filled from VersionInfo.getModel by TvAppItemConverter.
     */
    private int status;
    /**
     * apk 下载地址
     */
    private String downloadUrl;

    /**
     * package name
     */
    private String packageName;

}
