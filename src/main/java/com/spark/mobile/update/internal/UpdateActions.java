/*
 * Stores one pending UpdateInfo as JSON text under a single key in private preferences. It writes
 * with DefaultUpdateParser.toJson and reads back through the same class's parser, so both sides
 * use one format. Saving again overwrites the earlier update.
 */
package com.spark.mobile.update.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.spark.mobile.update.UpdateInfo;

/**
 * Keeps, reads and clears one pending update.
 */
public class UpdateActions {
	private static final String PREFS_NAME = "updateactions";
	private static final String PENDING_UPDATE = "pending_update";

	private SharedPreferences preferences;

	public UpdateActions(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void savePendingUpdate(UpdateInfo info) {
		preferences.edit().putString(PENDING_UPDATE, DefaultUpdateParser.toJson(info)).commit();
	}

	public UpdateInfo getPendingUpdate() {
		// When nothing is stored, the parser receives null and returns null. A stored update that
		// has no url also reads back as null.
		return new DefaultUpdateParser().parseUpdateInfo(preferences.getString(PENDING_UPDATE, null));
	}

	public void clearPendingUpdate() {
		preferences.edit().remove(PENDING_UPDATE).commit();
	}
}
