/*
 * A plain bean for one life-index card, read through LifeIndexCard, which uses the type, both
 * intros, both icon addresses and the url.
 */
package com.weibo.tqt.model;

/**
 * One life-index card.
 */
public class ListItemData {
    /**
     * id and title are not read by LifeIndexCard.
     */
    private String id;
    /**
     * LifeIndexCard accepts only types 1 to 4: with a group style of 32, type 2 gives card style
     * 32 | 2 = 34, while type 5 gives -1.
     */
    private int type;
    private String title;
    private String intro;
    private String intro2;
    private String iconUrl;
    private String iconUrl2;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIntro2() {
        return intro2;
    }

    public void setIntro2(String intro2) {
        this.intro2 = intro2;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
