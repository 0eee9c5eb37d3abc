package com.weibo.tqt.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommendations block: its time stamp and its entries.
 */
public class RecommendsBlockData {
    private String title;
    private ArrayList<HomepageRecommendData> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<HomepageRecommendData> getItems() {
        return items;
    }

    public void setItems(List<HomepageRecommendData> items) {
        this.items = items == null ? null : new ArrayList<HomepageRecommendData>(items);
    }
}
