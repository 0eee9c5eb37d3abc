/*
 * Holds the city requests of a homepage request, one PageRequestData each; the items list is
 * stored as given, and itemsOrder is kept as one plain string.
 */
package com.weibo.tqt.model;

import java.util.ArrayList;

/**
 * A homepage request: the cities to ask for.
 */
public class ListBlockData {
    private String itemsOrder;
    private ArrayList<PageRequestData> items;

    public String getItemsOrder() {
        return itemsOrder;
    }

    public void setItemsOrder(String itemsOrder) {
        this.itemsOrder = itemsOrder;
    }

    public ArrayList<PageRequestData> getItems() {
        return items;
    }

    public void setItems(ArrayList<PageRequestData> items) {
        this.items = items;
    }
}
