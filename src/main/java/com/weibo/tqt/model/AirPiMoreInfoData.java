/*
 * A plain bean for the air ranking block; its two list setters copy what they are given, while the
 * getters hand out the stored lists themselves.
 */
package com.weibo.tqt.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The air ranking block: the national rank, the number of ranked cities and the daily values, newest first.
 */
public class AirPiMoreInfoData {
    private String timeStamp;
    /**
     * rank and rankCityCount stay 0 when never set, which reads the same as a parsed zero.
     */
    private int rank;
    private int rankCityCount;
    private String rankUrl;
    private ArrayList<ValueItem> items;
    private ArrayList<String> statusIds;

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRankCityCount() {
        return rankCityCount;
    }

    public void setRankCityCount(int rankCityCount) {
        this.rankCityCount = rankCityCount;
    }

    public String getRankUrl() {
        return rankUrl;
    }

    public void setRankUrl(String rankUrl) {
        this.rankUrl = rankUrl;
    }

    public ArrayList<ValueItem> getItems() {
        return items;
    }

    /**
     * Copies into a new list, so later changes to the caller's list do not reach this object; null
     * stays null rather than becoming an empty list.
     */
    public void setItems(List<ValueItem> items) {
        this.items = items == null ? null : new ArrayList<ValueItem>(items);
    }

    public ArrayList<String> getStatusIds() {
        return statusIds;
    }

    public void setStatusIds(List<String> statusIds) {
        this.statusIds = statusIds == null ? null : new ArrayList<String>(statusIds);
    }
}
