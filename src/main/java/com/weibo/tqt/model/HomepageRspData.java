package com.weibo.tqt.model;

import com.weibo.tqt.concurrent.SessionTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * The homepage answer: the config block and one entry per requested city; stamped for the memory cache.
 */
public class HomepageRspData extends SessionTimer {
    /**
     * The time stamp inherited from SessionTimer marks the answer for the memory cache.
     */
    private ArrayList<HomepageCityInfosData> cityInfos;
    private StringListData configData;

    public ArrayList<HomepageCityInfosData> getCityInfos() {
        return cityInfos;
    }

    /**
     * Copies the list, null stays null; getCityInfos returns that copy itself, open to changes.
     */
    public void setCityInfos(List<HomepageCityInfosData> cityInfos) {
        this.cityInfos = cityInfos == null ? null : new ArrayList<HomepageCityInfosData>(cityInfos);
    }

    public StringListData getConfigData() {
        return configData;
    }

    public void setConfigData(StringListData configData) {
        this.configData = configData;
    }
}
