/*
 * Builds a signed statistics request for one event type. App and device fields, plus an event name
 * chosen from the numeric type, are signed and placed in the query string of a request bundle that
 * has no body. URI construction errors propagate to the caller.
 */
package com.weibo.tqt.stat;

import android.content.Context;
import android.os.Bundle;

import com.weibo.tqt.util.AppInfo;
import com.weibo.tqt.util.HttpDownloader;
import com.weibo.tqt.util.RequestSigner;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class StatUrlBuilder {
	
	public static Bundle buildStatUrl(Context context,
			int type) throws URISyntaxException {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("api_key",
				"YOUR_API_KEY"));
		params.add(new BasicNameValuePair("device", AppInfo
				.getDeviceModelAndOs()));
		params.add(new BasicNameValuePair("pd", AppInfo.getChannel()));
		params.add(new BasicNameValuePair("pid", AppInfo.getPid(context)));
		params.add(new BasicNameValuePair("pt", AppInfo.getAppId()));
		params.add(new BasicNameValuePair("pv", AppInfo.getAppVersion()));
		params.add(new BasicNameValuePair("resolution", AppInfo
				.getScreenSize(context)));
		params.add(new BasicNameValuePair("sv", AppInfo.getOsVersion()));

		// Maps the type code to the event name sent as "t"; for example, 9 yields
		// "tqt_launch_via_alarm". Codes outside 1–13 leave eventName null.
		String eventName = null;
		switch (type) {
		case 2:
			eventName = "tqt_auto_rfr";
			break;
		case 5:
			eventName = "tqt_aw_show";
			break;
		case 1:
			eventName = "tqt_launch";
			break;
		case 3:
			eventName = "tqt_manual_rfr";
			break;
		case 4:
			eventName = "tqt_noti_weather_show";
			break;
		case 8:
			eventName = "tqt_launch_via_aw";
			break;
		case 11:
			eventName = "tqt_launch_via_noti_weather";
			break;
		case 12:
			eventName = "tqt_launch_via_warning_noti";
			break;
		case 7:
			eventName = "tqt_launch_via_abnormal_noti";
			break;
		case 6:
			eventName = "tqt_launch_via_holiday_noti";
			break;
		case 9:
			eventName = "tqt_launch_via_alarm";
			break;
		case 10:
			eventName = "tqt_launch_via_ad";
			break;
		case 13:
			eventName = "tqt_launch_via_subway_noti";
			break;
		default:
			break;
		}

		// For an unknown type the request is still signed and built, only without a "t" parameter.
		if (eventName != null) {
			params.add(new BasicNameValuePair("t", eventName));
		}

		// Seconds since the epoch; the signature below covers this value too.
		long ts = System.currentTimeMillis() / 1000;
		params.add(new BasicNameValuePair("ts", String.valueOf(ts)));
		String uid = AppInfo.getDeviceId(context);
		params.add(new BasicNameValuePair("uid", uid));

		/**
		 * Signer to sign the request
		 */
		String sign = RequestSigner.sign(params);
		// The sign pair is appended after signing, so it is left out of its own input and comes
		// last in the query.
		params.add(new BasicNameValuePair("sign", sign));

		// URLEncodedUtils encodes every parameter, sign included, into the query; port -1 leaves
		// the scheme's default port.
		URI uri = URIUtils
				.createURI("https", "stats.example/app/overall", -1,
						"stat.php", URLEncodedUtils.format(params, "UTF-8"),
						null);

		String url = uri.toString();
		// Null data means the parameters travel only in the URL.
		return HttpDownloader.createRequestBundle(url, null, -1, false, false, null);
	}
	
}
