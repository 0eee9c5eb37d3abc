/*
 * Builds the history request. buildHistoryUri gathers the city, fixed protocol values, app and
 * device identifiers, a day value of 5, a stored token and a timestamp as query pairs and UTF-8
 * encodes them into an HTTPS URI. fetchHistory wraps that URI's string in a download bundle.
 */
package com.weibo.tqt.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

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

public class HistoryRequest {

    /**
     * Passes on URISyntaxException from buildHistoryUri; the other bundle arguments are fixed at
     * null, -1 and false.
     */
    public static Bundle fetchHistory(String city, Context context)
            throws URISyntaxException {
        URI uri = buildHistoryUri(city, context);
        return HttpDownloader.createRequestBundle(uri.toString(), null, -1,
                false, false, null);
    }

    /**
     * The city is sent as given, with no null or empty check.
     */
    public static URI buildHistoryUri(String city, Context context)
            throws URISyntaxException {
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("city", city));
        queryParams.add(new BasicNameValuePair("pt", "8"));
        queryParams.add(new BasicNameValuePair("pver", "2.009"));
        queryParams.add(new BasicNameValuePair("pd", "0"));
        queryParams.add(new BasicNameValuePair("pid", AppInfo.getPid(context)));
        queryParams.add(new BasicNameValuePair("uid", AppInfo
                .getDeviceId(context)));
        queryParams.add(new BasicNameValuePair("device", Build.MODEL));
        queryParams.add(new BasicNameValuePair("os", Build.VERSION.RELEASE));
        queryParams.add(new BasicNameValuePair("day", "5"));
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        // An empty string is sent when no token is stored.
        String tocken = pref.getString("tocken", "");
        queryParams.add(new BasicNameValuePair("tocken", tocken));
        queryParams.add(new BasicNameValuePair("timestamp", String
                .valueOf(System.currentTimeMillis())));

        // Port -1 keeps the scheme's default port and no fragment is added.
        return URIUtils.createURI("https", "forecast.weather.example", -1,
                "/app/history.php", URLEncodedUtils.format(queryParams, "UTF-8"), null);
    }

}
