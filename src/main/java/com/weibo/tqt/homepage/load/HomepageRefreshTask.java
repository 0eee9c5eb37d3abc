/*
 * Fetches fresh homepage data for a set of cities with a signed HTTP POST, delivers it to
 * callbacks and replaces the stored copy. run() builds form parameters, including a JSON query
 * made from the ListBlockData item order and each PageRequestData. It signs them with
 * RequestSigner, posts through HttpDownloader and parses the UTF-8 reply with CityListParser.
 * isRunning() is checked again between stages, so a stopped task ends without calling back.
 * cityCodes is filled while the query is built, then used both to delete the old stored rows and
 * as the broadcast extra.
 */
package com.weibo.tqt.homepage.load;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.weibo.tqt.concurrent.StoppableThread;
import com.weibo.tqt.core.homepage.callback.StringCallback;
import com.weibo.tqt.db.CityDataStore;
import com.weibo.tqt.model.HomepageRspData;
import com.weibo.tqt.model.ListBlockData;
import com.weibo.tqt.model.PageRequestData;
import com.weibo.tqt.parse.CityListParser;
import com.weibo.tqt.util.AppInfo;
import com.weibo.tqt.util.HttpDownloader;
import com.weibo.tqt.util.HttpResponse2;
import com.weibo.tqt.util.RequestSigner;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sina.mobile.tianqitongtv.TQTApp;

public class HomepageRefreshTask extends StoppableThread {
	private StringCallback callback = null;
	private StringCallback secondCallback = null;
	private Context context = null;
	private ListBlockData config = null;
	private ArrayList<String> cityCodes = null;

	public HomepageRefreshTask(StringCallback pCallback, Context pContext,
			ListBlockData pConfig, StringCallback pSecondCallback) {
		this.callback = pCallback;
		this.context = pContext;
		this.config = pConfig;
		this.secondCallback = pSecondCallback;
	}

	public void run() {
		// A null config returns at once without calling onError, unlike the other early exits
		// below.
		if (this.config == null) {
			return;
		}

		if (this.context == null) {
			if ((this.callback != null) && (isRunning())) {
				this.callback.onError(null, "");
			}
			return;
		}

		if (TQTApp.getInstance() == null) {
			if ((this.callback != null) && (isRunning())) {
				this.callback.onError(null, "");
			}
			return;
		}

		if (!isRunning()) {
			return;
		}

		// RequestSigner.sign gets this list as it stands at that call, so any parameter meant to
		// be covered must be added before it; only "sign" itself comes after.
		List params = new ArrayList();

		params.add(new BasicNameValuePair("api_key", "YOUR_API_KEY"));

		params.add(new BasicNameValuePair("pd", AppInfo.getChannel()));

		params.add(new BasicNameValuePair("pid", AppInfo
				.getPid(this.context)));

		params.add(new BasicNameValuePair("pt", AppInfo.getAppId()));

		params.add(new BasicNameValuePair("pv", "3.519"));

		JSONObject jsonQuery = new JSONObject();
		try {
			JSONObject jsonConfig = new JSONObject();

			jsonConfig.put("1sttab_items_order", this.config.getItemsOrder());

			jsonQuery.put("config", jsonConfig);

			JSONArray jsonCityInfos = new JSONArray();

			ArrayList<PageRequestData> requestDataList = this.config.getItems();

			if (requestDataList == null) {
				if ((this.callback != null) && (isRunning())) {
					this.callback.onError(null, "");
				}

				return;
			}

			// Codes are collected in item order while the query is built; the same list later
			// drives deleteAll and the broadcast.
			this.cityCodes = new ArrayList();
			for (PageRequestData reqData : requestDataList) {
				JSONObject jsonCityInfo = new JSONObject();
				jsonCityInfo.put("citycode", reqData.getCityCode());
				this.cityCodes.add(reqData.getCityCode());

				jsonCityInfo.put("1sttab_lifes_2", reqData.getLifes());

				jsonCityInfo.put("1sttab_recommends", reqData.getRecommends());

				jsonCityInfo.put("airpimoreinfo", reqData.getAirPiMoreInfo());

				// Comment paging is nested, so each city entry looks like {"citycode":…, …,
				// "airpicomments":{"page":p,"count":c}, "weatherinfo":…}.
				JSONObject jsonComments = new JSONObject();
				jsonComments.put("page", reqData.getCommentsPage());
				jsonComments.put("count", reqData.getCommentsCount());
				jsonCityInfo.put("airpicomments", jsonComments);

				jsonCityInfo.put("weatherinfo", reqData.getWeatherInfo());

				jsonCityInfos.put(jsonCityInfo);
			}

			jsonQuery.put("cityinfos", jsonCityInfos);
		} catch (JSONException e) {
			if ((this.callback != null) && (isRunning())) {
				this.callback.onError(null, "");
			}

			return;
		}

		params.add(new BasicNameValuePair("query", jsonQuery.toString()));

		params.add(new BasicNameValuePair("sv", Build.VERSION.RELEASE));

		// Timestamp in whole seconds: 1234567890123 ms divided by 1000 gives "1234567890".
		params.add(new BasicNameValuePair("ts", String.valueOf(System.currentTimeMillis() / 1000L)));

		params.add(new BasicNameValuePair("uid", AppInfo
				.getDeviceId(this.context)));

		String beforeSignatureStr = RequestSigner.sign(params);
		params.add(new BasicNameValuePair("sign", beforeSignatureStr));

		Bundle requestData = null;
		try {
			URI uri = new URI("https://weather-api.example/api.php?method=index");

			// The parameters are form-encoded in UTF-8 and sent as the POST body; any exception
			// from the URI or the encoding ends in onError.
			String content = URLEncodedUtils.format(params, "utf-8");

			byte[] postData = content.getBytes("utf-8");

			requestData = HttpDownloader
					.createRequestBundle(uri.toURL().toString(),
							postData, -1, false, false, null);
		} catch (Exception e) {
			if ((this.callback != null) && (isRunning())) {
				this.callback.onError(null, "");
			}

			return;
		}

		if (!isRunning()) {
			return;
		}

		HttpResponse2 response = HttpDownloader.download(
				requestData, this.context);

		if (!isRunning()) {
			return;
		}

		// A null response, a nonzero resultCode or missing data all stop here, and every branch
		// ends in the same onError(null, "") call.
		if ((response == null) || (response.resultCode != 0)
				|| (response.data == null)) {
			if ((response != null) && (response.resultCode == 4)) {
				if ((this.callback != null) && (isRunning())) {
					this.callback.onError(null, "");
				}

			} else if ((response != null) && (response.resultCode == 2)) {
				if ((this.callback != null) && (isRunning())) {
					this.callback.onError(null, "");
				}

			} else if ((response != null) && (response.resultCode == 11)) {
				if ((this.callback != null) && (isRunning())) {
					this.callback.onError(null, "");
				}

			} else if ((response != null)
					&& ((response.resultCode == 1)
							|| (response.resultCode == 6)
							|| (response.resultCode == 3)
							|| (response.resultCode == 5))) {
				if ((this.callback != null) && (isRunning())) {
					this.callback.onError(null, "");
				}

			} else if ((this.callback != null) && (isRunning())) {
				this.callback.onError(null, "");
			}
			return;
		}
		if (!isRunning()) {
			return;
		}

		byte[] responseData = response.data;
		String json = null;
		try {
			// A reply that is not valid JSON, or that the parser turns into null, also ends in
			// onError, at the catch below or at the null check.
			json = new String(responseData, "utf8");
		} catch (UnsupportedEncodingException e) {
			if ((this.callback != null) && (isRunning())) {
				this.callback.onError(null, "");
			}

			return;
		}

		HomepageRspData list = null;
		try {
			JSONObject jsonRoot = new JSONObject(json);

			list = CityListParser.parse(jsonRoot);
		} catch (JSONException e) {
			if ((this.callback != null) && (isRunning())) {
				this.callback.onError(null, "");
			}
			return;
		}

		if (!isRunning()) {
			return;
		}

		if (list == null) {
			if ((this.callback != null) && (isRunning())) {
				this.callback.onError(null, "");
			}
		} else {
			if (!isRunning()) {
				return;
			}

			// The secondary callback is reached only through the primary one, as in
			// HomepageLoadTask.
			if ((this.callback != null) && (isRunning())) {
				this.callback.onSuccess(list);

				if (this.secondCallback != null) {
					this.secondCallback.onSuccess(list);
				}
			}
			// Storage is updated even when no callback was set: all requested codes are deleted,
			// then the parsed list is saved. A requested city that is absent from the reply
			// therefore stays deleted.
			CityDataStore.deleteAll(this.context,
					this.cityCodes);
			CityDataStore.saveAll(this.context, list);

			// Sent only on this success path; the local broadcast carries the requested codes, so
			// receivers in the same app can tell which cities were refreshed.
			Intent intent = new Intent();
			intent
					.setAction("sina.mobile.tianqitongtv.INTENT_BC_ACTION_REFRESH_HOMEPAGE_DONE");
			intent.putExtra("citycode_list", this.cityCodes);
			android.support.v4.content.LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
		}
	}
}
