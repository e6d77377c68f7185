/*
 * Persists two values for update checks in the private SharedPreferences file "updateconfig":
 * whether the last fetch reported an update, and the time of the last check in milliseconds. The
 * defaults are false and 0, so the first check after install always runs.
 */
package com.spark.mobile.update;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePreferences {

	private static final String SHARED_PREFERENCES_NAME = "updateconfig";
	private static final String LAST_UPDATE_TIME = "updateservice_main_last_updated_time";
	private static final String HAS_UPDATE = "has_update";

	public static boolean isUpdateAvailable(Context context) {
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getBoolean(HAS_UPDATE, false);
	}
	
	public static void setUpdateAvailable(Context context, boolean hasUpdate) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
				.edit();
		
		editor.putBoolean(HAS_UPDATE, hasUpdate);
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}
	
	public static long getLastCheckTime(Context context) {
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getLong(LAST_UPDATE_TIME, 0);
	}
	
	public static void setLastCheckTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
				.edit();
		
		editor.putLong(LAST_UPDATE_TIME, time);
		editor.commit();
	}

}
