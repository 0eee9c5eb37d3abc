/*
 * A plain bean for one recommendation entry, filled through its setters and read back through
 * matching getters, with no validation or copying on any field.
 */
package com.weibo.tqt.model;

/**
 * One recommendation entry.
 */
public class HomepageRecommendData {
    private String id;
    /**
     * style and styleDetail are taken as given, with no range check here; both stay 0 when never
     * set.
     */
    private int style;
    private int styleDetail;
    private String title;
    /**
     * The string fields, the addresses included, stay null when never set, so readers must check
     * them before use.
     */
    private String iconUrl;
    private String picUrl;
    private String detail;
    /**
     * stars and newCount likewise default to 0, so an entry parsed without them reads as zero
     * rather than as missing.
     */
    private int stars;
    private int newCount;
    private String uri;
    private String statusId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyleDetail() {
        return styleDetail;
    }

    public void setStyleDetail(int styleDetail) {
        this.styleDetail = styleDetail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }
}
