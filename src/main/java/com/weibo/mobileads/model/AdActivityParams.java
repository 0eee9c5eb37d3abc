package com.weibo.mobileads.model;

import java.util.HashMap;

/**
 * What AdActivity is to do: its mode ("webapp", "browser" or "intent") and the action's params,
 * such as the url "u".
 */
public class AdActivityParams {

	private final String action;
	/**
	 * Raw map; AdActivity reads the url from key "u" and casts it to String.
	 */
	private final HashMap params;

	public AdActivityParams(String action, HashMap params) {
		this.action = action;
		this.params = params;
	}

	public String getAction() {
		return action;
	}

	public HashMap getParams() {
		return params;
	}
}
