package com.spark.mobile.update;

public interface UpdateCheckListener {
	public abstract void requestCheck(String updateUrl, UpdateInfoParser parser);
}
