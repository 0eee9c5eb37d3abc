package com.weibo.tqt.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The air ranking block: the national rank, the number of ranked cities and the daily values, newest first.
 */
public class AirPiMoreInfoData {
    private String title;
    private int level;
    private int style;
    private String url;
    private ArrayList<ValueItem> items;
    private ArrayList<String> tags;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<ValueItem> getItems() {
        return items;
    }

    public void setItems(List<ValueItem> items) {
        this.items = items == null ? null : new ArrayList<ValueItem>(items);
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags == null ? null : new ArrayList<String>(tags);
    }
}
