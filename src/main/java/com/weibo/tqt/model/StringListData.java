package com.weibo.tqt.model;

import java.util.ArrayList;

/**
 * A named list of strings, such as the order of the homepage items.
 */
public class StringListData {
    /**
     * name has no getter; ConfigParser sets it to the key the values were read from.
     */
    private String name;
    private ArrayList<String> values;

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setValues(ArrayList<String> values) {
        this.values = values;
    }
}
