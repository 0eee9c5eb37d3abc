/*
 * Holds the recommendations block, one HomepageRecommendData per entry; setItems copies the given
 * list and keeps null as null, and getItems returns the stored list itself.
 */
package com.weibo.tqt.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommendations block: its time stamp and its entries.
 */
public class RecommendsBlockData {
    private String timeStamp;
    private ArrayList<HomepageRecommendData> items;

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public ArrayList<HomepageRecommendData> getItems() {
        return items;
    }

    public void setItems(List<HomepageRecommendData> items) {
        this.items = items == null ? null : new ArrayList<HomepageRecommendData>(items);
    }
}
