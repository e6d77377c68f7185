/*
 * Replaces the built-in update prompt and learns when no update exists.
 */
package com.spark.mobile.update;

public interface UpdateDialogListener {
	public void showDialog(UpdateInfo info);
	public void onDismissed();
}
