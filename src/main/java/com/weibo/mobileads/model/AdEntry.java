package com.weibo.mobileads.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stay of the app in the background: when it came back and how long it was away.
 */
public class AdEntry {

	private final String datetime;
	private final int seconds;

	public AdEntry(String datetime, int seconds) {
		this.datetime = datetime;
		this.seconds = seconds;
	}

	public String getDatetime() {
		return datetime;
	}

	public int getSeconds() {
		return seconds;
	}

	/**
	 * An ignored JSONException cannot lose both fields silently in practice: both keys are
	 * constant and non-null. A null datetime leaves that key out.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("datetime", datetime);
			json.put("seconds", seconds);
		} catch (JSONException e) {
		}
		return json;
	}
}
