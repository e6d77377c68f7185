/*
 * Entry point that starts an update check against a URL using a parser.
 */
package com.spark.mobile.update;

public interface UpdateCheckListener {
	public void requestCheck(String updateUrl, UpdateInfoParser parser);
}
