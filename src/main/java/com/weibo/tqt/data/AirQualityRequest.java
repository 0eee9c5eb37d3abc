/*
 * Builds the request bundle for the air-quality endpoint. It gathers the city code, fixed protocol
 * values, app and device identifiers and a millisecond timestamp as query pairs. It then UTF-8
 * encodes them into an HTTPS URI and wraps the URI string with HttpDownloader.createRequestBundle.
 */
package com.weibo.tqt.data;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.weibo.tqt.util.AppInfo;
import com.weibo.tqt.util.HttpDownloader;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/***
 * 空气质量请求
 */
public final class AirQualityRequest {
    /**
     * Throws URISyntaxException when the URI can't be assembled; the city code is sent as given,
     * with no empty check.
     */
    public static Bundle buildAirQualityRequest(String cityCode,
            Context context) throws URISyntaxException {
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("citycode", cityCode));
        queryParams.add(new BasicNameValuePair("pt", "8"));
        queryParams.add(new BasicNameValuePair("pver", "2.009"));
        queryParams.add(new BasicNameValuePair("pd", "0"));
        queryParams.add(new BasicNameValuePair("pid", AppInfo.getPid(context)));
        queryParams.add(new BasicNameValuePair("device", Build.MODEL));
        queryParams.add(new BasicNameValuePair("os", Build.VERSION.RELEASE));
        queryParams.add(new BasicNameValuePair("uid", AppInfo.getDeviceId(context)));
        queryParams.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
        
        // Port -1 leaves the scheme's default port, and the null fragment adds no fragment part.
        URI apiUri = URIUtils.createURI("https", "forecast.weather.example",
                -1, "app/airpi.php",
                URLEncodedUtils.format(queryParams, "UTF-8"), null);
        
        // Only the URL varies; the other bundle arguments are fixed at null, -1 and false.
        return HttpDownloader.createRequestBundle(apiUri.toString(), null, -1, false, false, null);
    }
}
