/*
 * Receives the outcome of an UpdateFetchTask on the main thread, through one of its two methods
 * per finished task.
 */
package com.spark.mobile.update.internal;

import com.spark.mobile.update.UpdateInfo;

public interface UpdateCallback {
	public void onUpdateAvailable(UpdateInfo info);
	public void onNoUpdate();
}
