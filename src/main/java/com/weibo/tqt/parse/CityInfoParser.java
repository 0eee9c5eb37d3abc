/*
 * Assembles one city's homepage data by handing each sub-object to its own parser. The first life
 * tab goes to LifesParser, the second to RecommendListParser as tips, recommends to
 * SubTabListParser, "airpimoreinfo" to AirPiMoreInfoParser and "weatherinfo" to WeatherInfoParser
 * as warning data. The reads are split over four try blocks, so a malformed section only loses the
 * sections in its own block, and the rest still reach the same object.
 */
package com.weibo.tqt.parse;

import com.weibo.tqt.model.HomepageCityInfosData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市数据解析器
 */
public final class CityInfoParser {

    public static HomepageCityInfosData parse(final JSONObject json) {
        HomepageCityInfosData cityInfosData = null;
        if (json == null) {
            return cityInfosData;
        }

        // The object is created before any read that can throw, so the later blocks have a
        // non-null target whenever json is non-null.
        try {
            cityInfosData = new HomepageCityInfosData();
            if (json.has("citycode")) {
                cityInfosData.setCityCode(json.getString("citycode"));
            }

            JSONObject jsonLifes;
            if (json.has("1sttab_lifes")) {
                jsonLifes = json.getJSONObject("1sttab_lifes");
                if (jsonLifes != null) {
                    cityInfosData.setLifesData(LifesParser.parse(jsonLifes));
                }
            }

            // This shares a try with "1sttab_lifes", so a malformed first life tab also skips this
            // one. The citycode already read is kept.
            if (json.has("1sttab_lifes_2")) {
                jsonLifes = json.getJSONObject("1sttab_lifes_2");
                if (jsonLifes != null) {
                    cityInfosData.setTipsData(RecommendListParser.parse(jsonLifes));
                }
            }
        } catch (JSONException ignored) {

        }

        try {
            if (json.has("1sttab_recommends")) {
                JSONObject jsonRecommends = json.getJSONObject("1sttab_recommends");
                if (jsonRecommends != null) {
                    // Kept in its own try, so a failure here does not stop "airpimoreinfo" or
                    // "weatherinfo" from being read.
                    cityInfosData.setRecommendsData(SubTabListParser.parse(jsonRecommends));
                }
            }
        } catch (JSONException ignored) {

        }

        try {
            if (json.has("airpimoreinfo")) {
                JSONObject jsonInfo = json.getJSONObject("airpimoreinfo");
                if (jsonInfo != null) {
                    cityInfosData.setAirPiMoreInfoData(AirPiMoreInfoParser.parse(jsonInfo));
                }
            }
        } catch (JSONException ignored) {

        }

        try {
            if (json.has("weatherinfo")) {
                JSONObject jsonInfo = json.getJSONObject("weatherinfo");
                if (jsonInfo != null) {
                    cityInfosData.setWarningData(WeatherInfoParser.parse(jsonInfo));
                }
            }
        } catch (JSONException ignored) {

        }

        return cityInfosData;
    }
}
