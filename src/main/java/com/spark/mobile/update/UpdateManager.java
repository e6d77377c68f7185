/*
 * Checks a remote server for a newer build, prompts the user, and downloads the APK and opens the
 * system installer for it. checkUpdate builds a query URL and hands it to the one shared
 * UpdateHandler. The handler rate-limits checks through UpdatePreferences, runs UpdateFetchTask,
 * and gets the outcome back through onUpdateAvailable or onNoUpdate. Downloads go through the
 * system DownloadManager. DownloadCompleteReceiver matches the stored downloadId and installs the
 * result, while ConnectivityReceiver resumes a saved pending update. The instance and handler are
 * static and created lazily by getUpdater, which must run before anything reads handler.
 */
package com.spark.mobile.update;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.Toast;

import com.spark.mobile.list.CustomDialog;
import com.spark.mobile.list.dialog.CustomDialogBuilder;
import com.spark.mobile.notification.CustomLog;
import com.spark.mobile.notification.InstallReferrerReceiver;
import com.spark.mobile.update.internal.DefaultUpdateParser;
import com.spark.mobile.update.internal.NetworkUtil;
import com.spark.mobile.update.internal.UpdateActions;
import com.spark.mobile.update.internal.UpdateCallback;
import com.spark.mobile.update.internal.UpdateFetchTask;

import java.io.File;

public class UpdateManager {
	/**
	 * Created once by getUpdater and keeps the first Context passed; contexts from later calls are
	 * ignored.
	 */
	public static UpdateManager instance = null;
	private static UpdateHandler handler;

	/**
	 * Rewritten by every fetchUpdateInfo call and read later in onUpdateAvailable: true downloads
	 * silently, false prompts. requestCheck always passes false.
	 */
	private boolean mandatory = false;

	private Context context;

	private static String updateUrl = "http://updates.example:8080/app/newupdate";

	private boolean useBrowser = false;

	private DownloadCompleteReceiver downloadReceiver;
	private ConnectivityReceiver connectivityReceiver;
	private DownloadManager downloadManager;
	/**
	 * Id of the last enqueued download. The completion receiver and the pending-download query
	 * both compare against it, and it keeps its initial value until enqueue replaces it.
	 */
	private long downloadId = -12306L;

	private boolean checking = false;


	/**
	 * Both receivers are registered here, so they are registered exactly once, because getUpdater
	 * calls this only while instance is null.
	 */
	private UpdateManager(Context context) {
		this.context = context;
		downloadReceiver = new DownloadCompleteReceiver();
		connectivityReceiver = new ConnectivityReceiver();
		context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	class DownloadCompleteReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// downloadManager stays null until downloadUpdate runs, so completion broadcasts
			// arriving before then are ignored.
			if (downloadManager != null) {
				// Defaults to 0 when the extra is absent. Comparing against downloadId ignores
				// completions of other downloads.
				long downloadIdFromBroadcast = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				if(downloadIdFromBroadcast == downloadId)
				{
					DownloadManager.Query query= new DownloadManager.Query();
	                query.setFilterById(downloadId);
	                Cursor myDownload = downloadManager.query(query);
	                int columnIndex;

	                // moveToFirst is false when the row no longer exists; the cursor is still
	                // closed below in either case.
	                if (myDownload.moveToFirst()) {
	                    columnIndex = myDownload.getColumnIndex(DownloadManager.COLUMN_STATUS);
	                    int status = myDownload.getInt(columnIndex);

	                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
							UpdateActions actions = new UpdateActions(UpdateManager.this.context);
							// Clears the stored pending update so ConnectivityReceiver does not
							// start the same download again after it has succeeded.
							actions.clearPendingUpdate();

							columnIndex = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
							String uriString = myDownload.getString(columnIndex);

							Uri uri = Uri.parse(uriString);
							File file = new File(uri.getPath());
							if (file.exists())
								installApk(file);
	                    }
	                }
	                myDownload.close();
		        }
			}
		}
	}

	class ConnectivityReceiver extends BroadcastReceiver {
		public void onReceive(Context context, final Intent intent) {
			// A true flag means connectivity was lost, so there is nothing to resume.
			boolean noConn = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (noConn) {
				return;
			}

			// Reads the static handler, which getHandler must already have created.
			int networkType = NetworkUtil.getNetworkType(context);
			// resume a stored pending update on this network type
			if (networkType == 1) {
				UpdateActions actions = new UpdateActions(context);

				UpdateInfo updateInfo = actions.getPendingUpdate();
				if (updateInfo != null) {
					UpdateManager.handler.downloadUpdate(updateInfo);
				}
			}
		}
	}


	/**
	 * Opens the system package installer for the file. FLAG_ACTIVITY_NEW_TASK is required because
	 * context need not be an Activity. deleteOnExit only marks the file for deletion when the VM
	 * exits.
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
		file.deleteOnExit();
	}

	/**
	 * Both starts checks and receives fetch results. It keeps the last reported UpdateInfo so that
	 * proceedUpdate can act on it later.
	 */
	class UpdateHandler implements UpdateCheckListener, UpdateCallback {
		private UpdateInfo updateInfo;

		private String url;
		private UpdateInfoParser infoParser;
		private UpdateDialogListener dialogListener;

		public void requestCheck(String updateUrl, UpdateInfoParser parser) {
			setUrl(updateUrl);
			setInfoParser(parser);
			// Fetches only if the previous fetch flagged an update or at least 14400000 ms (4
			// hours) have passed since the last recorded check. For example, with the last check
			// at 0 and now at 3600000, the check is skipped unless the flag is set. The time is
			// recorded when the fetch starts, not when it finishes.
			if (UpdatePreferences.isUpdateAvailable(context)
					|| (System.currentTimeMillis() - UpdatePreferences.getLastCheckTime(context)) >= 14400000L) {
				fetchUpdateInfo(false);
				UpdatePreferences.setLastCheckTime(context, System.currentTimeMillis());
			}
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setInfoParser(UpdateInfoParser parser) {
			this.infoParser = parser;

		}
		void fetchUpdateInfo(boolean mandatory) {
			UpdateManager.this.mandatory = mandatory;

			if (!isNetworkAvailable())
				return;

			// Cleared before fetching; only onUpdateAvailable sets it again, so a fetch that finds
			// nothing leaves it false.
			UpdatePreferences.setUpdateAvailable(context, false);

			// Runs asynchronously and reports back through this handler's UpdateCallback methods.
			new UpdateFetchTask(context, infoParser, this).execute(url);
		}

		public void downloadUpdate(UpdateInfo updateInfo) {
			if (updateInfo == null)
				return;

			if (!isNetworkAvailable())
				return;


			String fileName = buildFileName(updateInfo.url);
			String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

			// Adds the separator so that appending fileName below forms a valid path.
			if(!filePath.endsWith(File.separator)) {
				filePath = filePath + File.separator;
			}

			File fileDir = new File(filePath);
			if (!fileDir.exists()) {
				fileDir.mkdir();
			}

			filePath = filePath + fileName;
			File file = new File(filePath);
			// a file already in the shared folder is installed only as this app's own package: the installer then holds it to this app's signature
			PackageInfo archive = file.exists() ? context.getPackageManager().getPackageArchiveInfo(filePath, 0) : null;
			if (archive != null && context.getPackageName().equals(archive.packageName)) {
				installApk(file);
				return;
			}

			if(useBrowser) {

				Uri uri = Uri.parse(updateInfo.url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
				return;
			}

			downloadManager = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));

			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor myDownload = downloadManager.query(query);

			// 如果当前的该下载未结束，就不做执行下载的操作
			if (myDownload.moveToNext()) {
				myDownload.close();
				return;
			}
			myDownload.close();

			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateInfo.url));
			// Builds "title - name", or just name when title is null. For example, title "App" and
			// name "v2" give "App - v2", and a null title gives "v2".
			request.setTitle((updateInfo.title == null ? "" : updateInfo.title + " - ")
					+ updateInfo.name);
			request.setDescription(updateInfo.description);
			request.setVisibleInDownloadsUi(true);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

			// Stores the id so DownloadCompleteReceiver can recognize this download's completion.
			downloadId = downloadManager.enqueue(request);
		}

		/**
		 * A network type of 0 is treated as no connection.
		 */
		boolean isNetworkAvailable() {
			int networkType = NetworkUtil.getNetworkType(context);
			return networkType != 0;
		}


		/**
		 * If the last five characters of the URL contain a dot, takes the text after the final
		 * File.separator; otherwise returns "_temp@" plus the URL's hashCode. For example,
		 * ".../app-2.apk" ends in "2.apk" and yields "app-2.apk". A URL shorter than five
		 * characters makes substring throw.
		 */
		String buildFileName(String fileUrl) {
			String tempFileName = "_temp@" + fileUrl.hashCode();
			if (fileUrl.substring(fileUrl.length() - 5, fileUrl.length()).contains(".")) {
				tempFileName = fileUrl.substring(fileUrl.lastIndexOf(File.separator) + 1);
			}

			return tempFileName;
		}

		/**
		 * Setting the flag makes the next requestCheck fetch again, whatever the 4-hour window,
		 * until a fetch clears it.
		 */
		@Override
		public void onUpdateAvailable(final UpdateInfo info) {
			UpdatePreferences.setUpdateAvailable(context, true);
			updateInfo = info;
			if (mandatory) {
				downloadUpdate(updateInfo);
			} else {
				if (dialogListener != null) {
					dialogListener.showDialog(updateInfo);
				} else {
					try {
						CustomDialogBuilder builder = new CustomDialogBuilder(context, CustomDialog.DEFAULT_THEME);
						// With no listener set, the built-in dialog is used. Its TYPE_SYSTEM_ALERT
						// window can show from a non-Activity context but needs the
						// system-alert-window permission, and failures end in the catch.
						builder.setTitle(info.title)
								.setMessage(info.description)
								.setCancelable(false)
								.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// When forceUpdate is set, dismissing the dialog ends the
										// app's process.
										if(info.forceUpdate) {
											android.os.Process.killProcess(android.os.Process.myPid());
										}
									}
								})
								.setPositiveButton("Update", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// updateType 0 opens the URL through openMarket; any other
										// value downloads it now through proceedUpdate(false).
										if (info.updateType == 0)
										{
											//market
											openMarket(context,info.url);
										}
										else
										{
											proceedUpdate(false);
										}

										dialog.dismiss();
										if(info.forceUpdate) {
											android.os.Process.killProcess(android.os.Process.myPid());
										}
									}
								});

						Dialog dialog = builder.create();
						dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void openMarket(Context context,String url)
		{
			// Appends the percent-encoded form of "&utm_content=" and the package name, so after
			// parsing it stays inside the preceding parameter value.
			final Uri uri = Uri.parse(url+"%26utm_content%3D"+context.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try
			  {
			    intent.addCategory(Intent.CATEGORY_BROWSABLE);
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(intent);
			  }
			  catch (Exception e)
			  {
			      // startActivity throws when nothing can handle the URI, and the user gets a
			      // toast instead.
			      Toast.makeText(context, "No Android Market in your phone", Toast.LENGTH_SHORT).show();
			  }
		}

		/**
		 * Only notifies the listener; nothing is stored when no update exists.
		 */
		@Override
		public void onNoUpdate() {
			if (dialogListener != null) {
				dialogListener.onDismissed();
			}
		}

		/**
		 * true saves the last updateInfo for ConnectivityReceiver to resume; false downloads it at
		 * once. A null updateInfo makes downloadUpdate return without acting.
		 */
		public void proceedUpdate(boolean isAutoUpdate) {
			if (!isAutoUpdate) {
				downloadUpdate(updateInfo);
			} else {
				UpdateActions actions = new UpdateActions(context);
				actions.savePendingUpdate(updateInfo);
			}
		}
	}

	public static UpdateCheckListener getUpdater(Context context) {
		if (instance == null) {
			instance = new UpdateManager(context);
		}

		return instance.getHandler();
	}

	/**
	 * Calls getUpdater first so handler exists before the listener is assigned.
	 */
	public static void setDialogListener(Context context, UpdateDialogListener listener) {
		getUpdater(context);
		handler.dialogListener = listener;
	}

	private UpdateCheckListener getHandler() {
		if (handler == null) {
			handler = new UpdateHandler();
		}

		return handler;
	}

	/**
	 * Every exception is swallowed, so a failure in one step silently skips the later ones. For
	 * example, if requestCheck throws, startAlarm never runs.
	 */
	public static void checkUpdate(Context context)
	{
		try
		{
			UpdateManager.getUpdater(context).requestCheck(buildUpdateUrl(context), new DefaultUpdateParser());
			CustomLog.startAlarm(context);
			InstallReferrerReceiver.sendInstallMission(context);
		}
		catch (Exception e)
		{
		}
	}

	private static String buildUpdateUrl(Context context)
	{
		// Uri.Builder encodes each value as it appends the pn, vc and lo query parameters to the
		// base URL.
		return Uri.parse(updateUrl).buildUpon().appendQueryParameter("pn", context.getPackageName()).appendQueryParameter("vc", getVersionCode(context)).appendQueryParameter("lo", CustomLog.getMyLocal(context, false)).build().toString();
	}

	private static String getVersionCode(Context context)
	{
		// Stays 0 if the package lookup fails, so the server then receives vc=0.
		int code = 0;
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			code = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return String.valueOf(code);
	}
}
