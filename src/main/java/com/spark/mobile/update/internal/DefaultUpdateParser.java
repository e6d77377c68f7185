package com.spark.mobile.update.internal;

import android.text.TextUtils;

import com.spark.mobile.update.UpdateInfo;
import com.spark.mobile.update.UpdateInfoParser;

import org.json.JSONObject;

/**
 * Reads the update server's reply: a JSON object with title, name, description, url,
 * updateType and forceUpdate; "0", an empty or unreadable reply, or one without url, is no update.
 */
public class DefaultUpdateParser implements UpdateInfoParser {

	@Override
	public UpdateInfo parseUpdateInfo(String response) {
		// Any reply starting with "0", such as "0" or "0\n", means no update. This is checked
		// before JSON parsing.
		if (TextUtils.isEmpty(response) || response.startsWith("0")) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(response);
			UpdateInfo info = new UpdateInfo();
			info.title = json.optString("title", null);
			info.name = json.optString("name", "");
			info.description = json.optString("description", "");
			// getString throws when url is missing, so the whole reply counts as no update.
			info.url = json.getString("url");
			// A missing updateType reads as 0, the market case.
			info.updateType = json.optInt("updateType");
			info.forceUpdate = json.optBoolean("forceUpdate", false);
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes the same keys that parseUpdateInfo reads, so a stored update parses back. A null
	 * title is left out of the JSON.
	 */
	static String toJson(UpdateInfo info) {
		try {
			return new JSONObject().put("title", info.title).put("name", info.name)
					.put("description", info.description).put("url", info.url)
					.put("updateType", info.updateType).put("forceUpdate", info.forceUpdate).toString();
		} catch (Exception e) {
			return null;
		}
	}
}
