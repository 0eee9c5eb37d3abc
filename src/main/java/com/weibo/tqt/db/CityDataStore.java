/*
 * Loads, saves and deletes homepage data for a set of cities by handing each city to five DAOs,
 * one per section: lifes to CityInfoDao, tips to CityIndexDao, recommends to CityStyleDao, air
 * info to CityRankDao and warning to CityTempDao. The homepage items order is kept apart from the
 * cities, in default shared preferences under one key. Every method is static and takes a Context
 * for the content resolver.
 */
package com.weibo.tqt.db;

import android.content.Context;
import android.preference.PreferenceManager;

import com.weibo.tqt.model.HomepageCityInfosData;
import com.weibo.tqt.model.HomepageRspData;
import com.weibo.tqt.model.StringListData;
import com.weibo.tqt.util.PrefsUtils;
import com.weibo.tqt.util.StringUtils;

import java.util.ArrayList;

/**
 * 多城市信息存储、读取、删除
 */

public class CityDataStore {

    /**
     * Returns null for a null context or an empty list; otherwise one city info per code, in list
     * order, each filled from its DAOs even when they find no rows.
     */
    public static HomepageRspData loadAll(Context ctx, ArrayList<String> cities) {
        HomepageRspData data = null;

        if (ctx == null || cities == null || cities.size() == 0) {
            return data;
        }

        data = new HomepageRspData();

        StringListData listData = new StringListData();
        listData.setName("");
        // The stored order string is split on commas; a missing key reads as an empty string.
        listData.setValues(StringUtils.splitToList(
                PreferenceManager.getDefaultSharedPreferences(ctx).getString("spkey_strs_homepage_items_order", ""), ',')
        );

        data.setConfigData(listData);

        ArrayList<HomepageCityInfosData> cityDataList = new ArrayList<>();
        HomepageCityInfosData cityData;

        for (String city : cities) {
            cityData = new HomepageCityInfosData();
            cityData.setCityCode(city);

            cityData.setLifesData(CityInfoDao.queryInfo(ctx, city));
            cityData.setTipsData(CityIndexDao.queryIndex(ctx, city));
            cityData.setRecommendsData(CityStyleDao.queryStyle(ctx, city));
            cityData.setAirPiMoreInfoData(CityRankDao.queryRank(ctx, city));
            cityData.setWarningData(CityTempDao.queryTemp(ctx, city));

            cityDataList.add(cityData);
        }

        data.setCityInfos(cityDataList);

        return data;
    }

    /**
     * Returns 1 once the input passes the checks, whatever the DAO inserts return, and 0
     * otherwise. Rows are added without deleting a city's old rows first; deleteAll does that.
     */
    public static int saveAll(Context ctx, HomepageRspData data) {
        int ret = 0;

        if (ctx == null || data == null || data.getConfigData() == null || data.getConfigData().getValues() == null
                || data.getConfigData().getValues().size() == 0 || data.getCityInfos() == null || data.getCityInfos().size() == 0) {
            return ret;
        }

        ret = 1;

        String[] items = new String[data.getConfigData().getValues().size()];
        data.getConfigData().getValues().toArray(items);
        PrefsUtils.putStringArray(PreferenceManager.getDefaultSharedPreferences(ctx),
                "spkey_strs_homepage_items_order",
                items);

        for (HomepageCityInfosData cityData : data.getCityInfos()) {
            CityInfoDao.insertInfo(ctx, cityData.getLifesData(), cityData.getCityCode());
            CityIndexDao.insertIndex(ctx, cityData.getTipsData(), cityData.getCityCode());
            CityStyleDao.insertStyle(ctx, cityData.getRecommendsData(), cityData.getCityCode());
            CityRankDao.insertRank(ctx, cityData.getAirPiMoreInfoData(), cityData.getCityCode());
            CityTempDao.insertTemp(ctx, cityData.getWarningData(), cityData.getCityCode());
        }

        return ret;
    }

    /**
     * Returns 1 for any non-empty list with a context; the items-order preference is left in
     * place.
     */
    public static int deleteAll(Context ctx, ArrayList<String> cities) {
        int ret = 0;

        if (ctx == null || cities == null || cities.size() == 0) {
            return ret;
        }

        ret = 1;

        for (String city : cities) {
            CityInfoDao.deleteInfo(ctx, city);
            CityIndexDao.deleteIndex(ctx, city);
            CityStyleDao.deleteStyle(ctx, city);
            CityRankDao.deleteRank(ctx, city);
            CityTempDao.deleteTemp(ctx, city);
        }

        return ret;
    }
}
