/*
 * Builds a signed crash-upload request. Form parameters that identify the app and device are
 * collected, signed, URL-encoded as UTF-8 and passed to HttpDownloader as the request body for a
 * fixed upload URI.
 */
package com.weibo.tqt.stat;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.weibo.tqt.util.AppConfig;
import com.weibo.tqt.util.AppInfo;
import com.weibo.tqt.util.HttpDownloader;
import com.weibo.tqt.util.RequestSigner;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class CrashUploadBuilder {

	public static Bundle buildCrashUpload(Context context,
			String imei) throws URISyntaxException,
			UnsupportedEncodingException {

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("api_key",
				"YOUR_API_KEY"));
		AppConfig.ImeiInfo imeiInfo = null;
		// With encryptImei on, the encrypted id is sent and its encrypted key follows later as
		// "zkk"; if encryptPayload throws, imeiInfo stays null and neither parameter is sent.
		if (AppConfig.encryptImei) {
			try {
				imeiInfo = AppConfig.encryptPayload(imei);
				params.add(new BasicNameValuePair("imei", imeiInfo.getEncryptedData()));
			} catch (Exception e) {
			}
		} else {
			params.add(new BasicNameValuePair("imei", imei));
		}
		params.add(new BasicNameValuePair("pd", AppInfo.getChannel()));
		params.add(new BasicNameValuePair("pid", AppInfo.getPid(context)));
		params.add(new BasicNameValuePair("pt", AppInfo.getAppId()));
		params.add(new BasicNameValuePair("pv", "2.009"));
		params.add(new BasicNameValuePair("sv", Build.VERSION.RELEASE));
		// Seconds, not milliseconds: 12,345,678 ms becomes 12345.
		long ts = System.currentTimeMillis() / 1000;
		params.add(new BasicNameValuePair("ts", String.valueOf(ts)));
		String uid = AppInfo.getDeviceId(context);
		params.add(new BasicNameValuePair("uid", uid));
		if (null != imeiInfo) {
			params.add(new BasicNameValuePair("zkk", imeiInfo.getEncryptedKey()));
		}
		// The signature covers every parameter added so far, in this order, and is appended only
		// afterwards, so it is not part of its own input.
		String sign = RequestSigner.sign(params);
		params.add(new BasicNameValuePair("sign", sign));
		URI uri = new URI(
				"https://reports.example/upload.php?method=crash.upload");

		String url = uri.toString();
		// The parameters travel as UTF-8 body bytes rather than in the URL.
		String data = URLEncodedUtils.format(params, "utf-8");
		return HttpDownloader.createRequestBundle(url, data.getBytes("utf-8"),
				-1, false, false, null);
	}

}
