/*
 * Builds the request bundle for the city audio endpoint. The query carries device details from
 * DeviceUtils, a user id read from the default preferences, a city data version from a string
 * resource and, only for a male voice, a gender flag. The pairs are UTF-8 encoded into an HTTPS
 * URI, which HttpDownloader turns into a bundle.
 */
package com.weibo.tqt.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.weibo.tqt.cache3.DeviceUtils;
import com.weibo.tqt.util.HttpDownloader;
import com.weibo.tqt.util.PrefsHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import sina.mobile.tianqitongtv.R;

public class AudioCityRequest {
    //Url拼接方法
    public static Bundle buildAudioCityRequest(String code,Context context,boolean maleVoice)throws URISyntaxException {
        List<NameValuePair> queryParas = new ArrayList<>();
        queryParas.add(new BasicNameValuePair("citycode",code));
        queryParas.add(new BasicNameValuePair("device",DeviceUtils.getModelAndOsVersion()));
        queryParas.add(new BasicNameValuePair("pd","0"));
        queryParas.add(new BasicNameValuePair("pid",DeviceUtils.getPid(context)));
        queryParas.add(new BasicNameValuePair("pt", "8"));
        queryParas.add(new BasicNameValuePair("pver", DeviceUtils.getVersionName()));
        queryParas.add(new BasicNameValuePair("resolution", DeviceUtils.getScreenSize(context)));
        queryParas.add(new BasicNameValuePair("sv",DeviceUtils.getOsVersion()));
        // Sent even when nothing is stored, in which case the value is an empty string.
        queryParas.add(new BasicNameValuePair("tqt_userid",getTqtUid()));//本地数据读取
        queryParas.add(new BasicNameValuePair("ts",DeviceUtils.getTimestamp()));
        queryParas.add(new BasicNameValuePair("uid",DeviceUtils.getImei(context)));
        // With maleVoice false the gender pair is left out entirely rather than sent with another
        // value.
        if (maleVoice) {
        	queryParas.add(new BasicNameValuePair("gender", "m"));
	     }
        // The city data version comes from app resources, so it changes only with the packaged
        // strings.
        queryParas.add(new BasicNameValuePair("cityver",context.getString(R.string.tts_city_ver)));
        // Throws URISyntaxException if the parts can't form a URI; port -1 keeps the scheme
        // default.
        URI apiUri = URIUtils.createURI("https", "forecast.weather.example", -1, "/app/audio/city.php", URLEncodedUtils.format(queryParas,"UTF-8"),null);
        return HttpDownloader.createRequestBundle(apiUri.toString(), null, -1, false, false, null);
    }
    /**
     * Reads the tqt_uid preference, returning an empty string when the key is absent.
     */
    public static String getTqtUid() {
        SharedPreferences mPrefs = PrefsHelper.getDefaultPrefs();
        return mPrefs.getString("tqt_uid", "");
    }
}
