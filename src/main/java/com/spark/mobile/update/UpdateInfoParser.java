/*
 * Turns a raw update-server response string into an UpdateInfo object.
 */
package com.spark.mobile.update;

public interface UpdateInfoParser {
	public UpdateInfo parseUpdateInfo(String response);
}
