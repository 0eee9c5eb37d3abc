package com.weibo.tqt.model;

import java.util.ArrayList;

/**
 * A homepage request: the cities to ask for.
 */
public class ListBlockData {
    private String title;
    private ArrayList<PageRequestData> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<PageRequestData> getItems() {
        return items;
    }

    public void setItems(ArrayList<PageRequestData> items) {
        this.items = items;
    }
}
