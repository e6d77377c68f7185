/*
 * Runs one GET of the first url on a background thread and reads the whole body into memory as
 * UTF-8. It then hands the body to the injected parser. onPostExecute runs on the main thread and
 * turns a null result, whether from the parser or from any exception, into onNoUpdate.
 */
package com.spark.mobile.update.internal;

import android.content.Context;
import android.os.AsyncTask;

import com.spark.mobile.update.UpdateInfo;
import com.spark.mobile.update.UpdateInfoParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the update url off the main thread and hands the parsed UpdateInfo to the callback,
 * or calls onNoUpdate when there is none or the request fails.
 */
public class UpdateFetchTask extends AsyncTask<String, Void, UpdateInfo> {
	private UpdateInfoParser parser;
	private UpdateCallback callback;

	public UpdateFetchTask(Context context, UpdateInfoParser parser, UpdateCallback callback) {
		this.parser = parser;
		this.callback = callback;
	}

	@Override
	protected UpdateInfo doInBackground(String... urls) {
		HttpURLConnection conn = null;
		try {
			// Only urls[0] is used. Calling execute() with no url throws inside the try block and
			// ends in onNoUpdate.
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			// getInputStream throws for HTTP error codes, so an error reply ends in onNoUpdate.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The parser decides what counts as an update. For example, a body of "0" gives null
			// with DefaultUpdateParser.
			return parser.parseUpdateInfo(out.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(UpdateInfo info) {
		if (info == null) {
			callback.onNoUpdate();
		} else {
			callback.onUpdateAvailable(info);
		}
	}
}
