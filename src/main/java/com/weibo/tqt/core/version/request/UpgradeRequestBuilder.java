/*
 * Builds the request bundle for the upgrade check. Fixed client parameters, plus pid, device id,
 * Build.MODEL and Build.VERSION.RELEASE, are form-encoded into the query of an https URI.
 * HttpDownloader.createRequestBundle then wraps that URI.
 */
package com.weibo.tqt.core.version.request;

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

public final class UpgradeRequestBuilder {

	public static Bundle buildUpgradeRequest(Context context)
			throws URISyntaxException {

		// Parameters appear in the query string in the order they are added.
		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();

		queryParams.add(new BasicNameValuePair("platform", "1"));
		queryParams.add(new BasicNameValuePair("version", "2.009"));
		queryParams.add(new BasicNameValuePair("pt", "8"));
		queryParams.add(new BasicNameValuePair("pv", "2.009"));
		queryParams.add(new BasicNameValuePair("pd", "0"));
		queryParams.add(new BasicNameValuePair("pid", AppInfo.getPid(context)));
		queryParams.add(new BasicNameValuePair("uid", AppInfo.getDeviceId(context)));
		queryParams.add(new BasicNameValuePair("device", Build.MODEL));
		queryParams.add(new BasicNameValuePair("os", Build.VERSION.RELEASE));

		// Port -1 leaves the port out of the URI. format joins the pairs with & in UTF-8, so a
		// model named A B becomes device=A+B. A URI that cannot be built throws URISyntaxException
		// to the caller.
		URI uri = URIUtils.createURI(
		        "https", 
		        "upgrade.example", 
		        -1, 
		        "/app/upgrade.php", 
		        URLEncodedUtils.format(queryParams, "UTF-8"),
		        null);

		Bundle request = HttpDownloader.createRequestBundle(
		        uri.toString(), 
		        null, 
		        -1, 
		        false, 
		        false, 
		        null);

		return request;
	}
}
