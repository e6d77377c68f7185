package com.spark.mobile.update;

/**
 * One update offer. title may be null after parsing; name and description default to empty.
 */
public class UpdateInfo {
	public String title;
	public String name;
	public String description;
	public String url;
	/** 0: open url in the market; else download the APK at url */
	public int updateType;
	public boolean forceUpdate;
}
