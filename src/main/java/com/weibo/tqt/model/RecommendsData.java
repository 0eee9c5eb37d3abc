package com.weibo.tqt.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The life-index cards block: its time stamp, its layout and its cards.
 */
public class RecommendsData {
    private String title;
    private int type;
    private ArrayList<ListItemData> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<ListItemData> getItems() {
        return items;
    }

    public void setItems(List<ListItemData> items) {
        this.items = items == null ? null : new ArrayList<ListItemData>(items);
    }
}
