/*
 * Downloads a city's file in two steps: a request built from cityCode returns a description that
 * CityFileParser turns into a PlaceInfo, and the place's name then drives a second download into
 * the app's files directory. The target name comes from the place name, swapped to an .mcit name
 * when useMcit is set, or fixed to AUTOLOCATE.cit or AUTOLOCATE.mcit when autoLocate is set. Every
 * failure ends run() quietly, and nothing is reported to a caller.
 */
package com.weibo.tqt.task;

import android.content.Context;
import android.text.TextUtils;

import com.weibo.tqt.almanac.PlaceInfo;
import com.weibo.tqt.data.AudioCityRequest;
import com.weibo.tqt.weather.parser.CityFileParser;
import com.weibo.tqt.util.FileUtils;
import com.weibo.tqt.util.HttpDownloader;
import com.weibo.tqt.util.HttpResponse2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

public class CityFileDownloadTask implements Runnable {

	private Context context;
	private String cityCode = null;
	private boolean useMcit = false;
	private boolean autoLocate = false;

	public CityFileDownloadTask(Context context, String cityCode, boolean useMcit, boolean autoLocate) {
		this.context = context;
		this.cityCode = cityCode;
		this.useMcit = useMcit;
		this.autoLocate = autoLocate;
	}

	@Override
	public void run() {
		// Without a context or a non-empty cityCode there is nothing to request, so the task ends
		// before any network call.
		if (context == null || TextUtils.isEmpty(cityCode)) {
			return;
		}
		try {
			HttpResponse2 response = HttpDownloader.download(
					AudioCityRequest.buildAudioCityRequest(cityCode, context, useMcit), context);
			// Only a response with result code 0 goes on; a null response or any other code ends
			// the run with no further step.
			if (response == null || response.resultCode != 0) {
				if (response != null && response.resultCode == 4) {
				} else if (response != null && response.resultCode == 2) {
				} else if (response != null && response.resultCode == 11) {
				} else if (response != null && response.resultCode == 1) {
				} else if (response == null || response.resultCode == 6) {
				} else if (response.resultCode == 3) {
				} else if (response.resultCode == 5) {
				} else {
				} 
			} else {
				byte[] data = response.data;
				if (data == null) {
					return;
				}
				PlaceInfo place = null;

				try {
					ByteArrayInputStream in = new ByteArrayInputStream(data);
					// An IOException leaves place null, which ends the run at the check below.
					place = CityFileParser.parse(in);
					in.close();
				} catch (IOException e) {

				}
				if (place == null) {
					return;
				}
				place.setDistrict(cityCode);
				File target = FileUtils.getChildFile(context.getFilesDir(), place.getName());
				// Every auto-located city maps to the same fixed file name, chosen only by
				// useMcit.
				if (autoLocate) {
					if (useMcit) {
						target = new File(context.getFilesDir(), "AUTOLOCATE.mcit");
					} else {
						target = new File(context.getFilesDir(), "AUTOLOCATE.cit");
					}
				} else if (useMcit) {
					// Swap the trailing "cit" extension for "mcit"
					File parent = new File(target.getParent());
					String targetName = target.getName();
					// The name must end in three characters to drop; for example "abc.cit" keeps
					// "abc." and becomes "abc.mcit".
					String mcitName = targetName.substring(0, targetName.length() - 3) + "mcit";
					target = new File(parent, mcitName);
				}
				// The place name is the download source and target is the destination; the outcome
				// changes nothing after it, since the run returns either way.
				HttpResponse2 downloadResponse = HttpDownloader
						.download(HttpDownloader.createDownloadBundle(place.getName(), true, target), context);
				if (downloadResponse != null && downloadResponse.resultCode == 0) {
				} else if (downloadResponse != null && downloadResponse.resultCode == 4) {
				} else if (downloadResponse != null && downloadResponse.resultCode == 2) {
				} else if (downloadResponse != null && downloadResponse.resultCode == 11) {
				} else if (downloadResponse == null) {
				} else if (downloadResponse.resultCode == 1) {
				} else if (downloadResponse.resultCode == 6) {
				} else if (downloadResponse.resultCode == 3) {
				} else if (downloadResponse.resultCode == 5) {
				} else {}
				return;
			}
		} catch (URISyntaxException e) {
		}
	}
}
