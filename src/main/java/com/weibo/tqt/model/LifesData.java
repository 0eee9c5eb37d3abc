package com.weibo.tqt.model;

import java.util.ArrayList;

/**
 * The life-index block: its time stamp and its links.
 */
public class LifesData {
    private String title;
    private ArrayList<LinkData> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<LinkData> getItems() {
        return items;
    }

    public void setItems(ArrayList<LinkData> items) {
        this.items = items;
    }
}
