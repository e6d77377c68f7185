package com.spark.mobile.update;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import com.spark.mobile.StandIns;
import com.spark.mobile.res.ResourceIds.ViewIds;
import com.spark.mobile.update.internal.DefaultUpdateParser;
import com.spark.mobile.update.internal.UpdateActions;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateManagerTest
{
    static final String APK_URL = "http://updates.example:8080/app/spark-mobile-1.1.apk";

    @Rule
    public StandIns standIns = new StandIns();
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<Object> shown = new ArrayList<Object>();
    private final UpdateDialogListener listener = new UpdateDialogListener()
    {
        public void showDialog(UpdateInfo info)
        {
            shown.add(info);
        }

        public void onDismissed()
        {
            shown.add("dismissed");
        }
    };

    private Dialog check(int versionCode, int updateType) throws Exception
    {
        release(versionCode, updateType);
        UpdateManager.checkUpdate(context);
        standIns.settle();
        return ShadowDialog.getLatestDialog();
    }

    private void release(int versionCode, int updateType) throws Exception
    {
        Files.writeString(standIns.updateData, "com.spark.mobile\t" + versionCode + "\tSpark Mobile\t1.1\tFaster start.\t"
                + APK_URL + "\t" + updateType + "\tfalse\n");
    }

    private ShadowDownloadManager downloads()
    {
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private void setNetwork(int type)
    {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    @Test
    public void newerReleaseShowsTheDialog_updateDownloadsTheApk() throws Exception
    {
        Dialog dialog = check(2, 1);
        assertEquals("Spark Mobile", ((TextView) dialog.findViewById(ViewIds.title_text)).getText().toString());
        assertEquals("Faster start.", ((TextView) dialog.findViewById(ViewIds.dialog_message)).getText().toString());
        dialog.findViewById(ViewIds.positive_dialog_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, downloads().getRequestCount());
        assertEquals(APK_URL, shadowOf(downloads().getRequest(0)).getUri().toString());
    }

    @Test
    public void aFileAlreadyInDownloadsIsInstalledOnlyAsThisAppsPackage() throws Exception
    {
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "spark-mobile-1.1.apk");
        apk.getParentFile().mkdirs();
        Files.writeString(apk.toPath(), "left by another app");
        check(2, 1).findViewById(ViewIds.positive_dialog_button).performClick();
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals(1, downloads().getRequestCount());

        Files.copy(Paths.get("target/resources.ap_"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        check(2, 1).findViewById(ViewIds.positive_dialog_button).performClick();
        assertEquals(apk.getPath(), shadowOf(context).getNextStartedActivity().getData().getPath());
        assertEquals(1, downloads().getRequestCount());
        apk.delete();
    }

    @Test
    public void updateType0OpensTheMarketUrl() throws Exception
    {
        check(2, 0).findViewById(ViewIds.positive_dialog_button).performClick();
        assertEquals(APK_URL + "%26utm_content%3Dcom.spark.mobile",
                shadowOf(context).getNextStartedActivity().getDataString());
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void upToDateShowsNothingAndCallsOnDismissed() throws Exception
    {
        UpdateManager.setDialogListener(context, listener);
        assertNull(check(1, 1));
        assertEquals("[dismissed]", shown.toString());
    }

    @Test
    public void callersListenerReplacesTheDialog_callersParserIsUsed() throws Exception
    {
        release(2, 1);
        UpdateManager.setDialogListener(context, listener);
        UpdateManager.getUpdater(context).requestCheck("http://updates.example:8080/app/newupdate?pn=com.spark.mobile",
                new UpdateInfoParser()
                {
                    public UpdateInfo parseUpdateInfo(String response)
                    {
                        UpdateInfo info = new UpdateInfo();
                        info.description = response;
                        return info;
                    }
                });
        standIns.settle();
        assertEquals(1, shown.size());
        assertTrue(((UpdateInfo) shown.get(0)).description.startsWith("{\"title\":\"Spark Mobile\""));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wifiBackDownloadsThePendingUpdate_itsFinishedDownloadIsInstalled() throws Exception
    {
        UpdateManager.getUpdater(context);
        UpdateInfo pending = new UpdateInfo();
        pending.url = APK_URL;
        new UpdateActions(context).savePendingUpdate(pending);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        DownloadManager.Request request = downloads().getRequest(0);
        assertEquals(APK_URL, shadowOf(request).getUri().toString());

        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.createNewFile();
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(getMainLooper()).idle();
        Intent install = shadowOf(context).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertNull(new UpdateActions(context).getPendingUpdate());
        apk.delete();
    }

    @Test
    public void noSecondRequestWithin4hUnlessFlagged_noneWithoutConnection() throws Exception
    {
        check(1, 1);
        check(1, 1);
        assertEquals(1, standIns.update.requests.size());
        UpdatePreferences.setUpdateAvailable(context, true);
        check(1, 1);
        assertEquals(2, standIns.update.requests.size());

        setNetwork(-1);
        UpdatePreferences.setUpdateAvailable(context, true);
        check(1, 1);
        assertEquals(2, standIns.update.requests.size());
    }

    @Test
    public void noUpdateOnEmptyUnreadableOrFailedReply() throws Exception
    {
        DefaultUpdateParser parser = new DefaultUpdateParser();
        assertNull(parser.parseUpdateInfo(""));
        assertNull(parser.parseUpdateInfo("<html>"));
        UpdateManager.setDialogListener(context, listener);
        UpdateManager.getUpdater(context).requestCheck("http://updates.example:8080/app/missing", parser);
        standIns.settle();
        assertEquals("[dismissed]", shown.toString());
    }
}
