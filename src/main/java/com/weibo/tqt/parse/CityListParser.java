/*
 * Parses the homepage response. The "config" object goes to ConfigParser, and each element of
 * "cityinfos" goes to CityInfoParser, collected in array order into one list on a HomepageRspData.
 * Config is read first, so it survives a failure in the city list.
 */
package com.weibo.tqt.parse;

import java.util.ArrayList;
import java.util.List;

import com.weibo.tqt.model.HomepageCityInfosData;
import com.weibo.tqt.model.HomepageRspData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市列表数据解析器
 */
public final class CityListParser {

    public static HomepageRspData parse(final JSONObject json) {
        HomepageRspData homepageRspData = null;
        if (json == null) {
            return homepageRspData;
        }

        try {
            homepageRspData = new HomepageRspData();
            if (json.has("config")) {
                JSONObject jsonConfig = json.getJSONObject("config");
                homepageRspData.setConfigData(ConfigParser.parse(jsonConfig));
            }

            if (json.has("cityinfos")) {
                JSONArray jsonCities = json.getJSONArray("cityinfos");
                // An empty "cityinfos" array returns without setting the city list, which keeps
                // its default rather than becoming an empty list.
                if (jsonCities == null || jsonCities.length() < 1) {
                    return homepageRspData;
                }

                List<HomepageCityInfosData> cities = new ArrayList<>(jsonCities.length());
                for (int index = 0; index < jsonCities.length(); index++) {
                    // A non-object element throws and drops the whole list because setCityInfos is
                    // not reached. Config stays set.
                    JSONObject jsonCity = jsonCities.getJSONObject(index);
                    if (jsonCity != null) {
                        cities.add(CityInfoParser.parse(jsonCity));
                    }
                }
                homepageRspData.setCityInfos(cities);
            }
        } catch (JSONException ignored) {

        }
        return homepageRspData;
    }
}
