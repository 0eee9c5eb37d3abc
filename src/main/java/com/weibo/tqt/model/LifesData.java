/*
 * Holds the life-index block that LifesParser builds; setItems stores the list as given, so the
 * caller and this object share it.
 */
package com.weibo.tqt.model;

import java.util.ArrayList;

/**
 * The life-index block: its time stamp and its links.
 */
public class LifesData {
    private String timeStamp;
    private ArrayList<LinkData> items;

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public ArrayList<LinkData> getItems() {
        return items;
    }

    public void setItems(ArrayList<LinkData> items) {
        this.items = items;
    }
}
