/*
 * A plain bean for one life-index link; LifesParser adds one per object of the block's data array,
 * each built by LifeIndexParser.
 */
package com.weibo.tqt.model;

/**
 * One life-index link.
 */
public class LinkData {
    private String id;
    private String title;
    private String introduction;
    /**
     * Two icon addresses are kept side by side; either stays null when never set.
     */
    private String iconUrl;
    private String iconUrl2;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl2() {
        return iconUrl2;
    }

    public void setIconUrl2(String iconUrl2) {
        this.iconUrl2 = iconUrl2;
    }
}
