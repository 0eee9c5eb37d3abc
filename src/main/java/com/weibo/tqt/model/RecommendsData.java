/*
 * Holds the life-index cards block, which HomepageCityInfosData keeps as tipsData; setItems copies
 * the given list and keeps null as null, while getItems returns the stored list.
 */
package com.weibo.tqt.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The life-index cards block: its time stamp, its layout and its cards.
 */
public class RecommendsData {
    private String timeStamp;
    /**
     * layout stays 0 when never set.
     */
    private int layout;
    private ArrayList<ListItemData> items;

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public ArrayList<ListItemData> getItems() {
        return items;
    }

    public void setItems(List<ListItemData> items) {
        this.items = items == null ? null : new ArrayList<ListItemData>(items);
    }
}
