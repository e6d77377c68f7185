/*
 * Stores the referrer extra of each install-referrer broadcast in private preferences.
 * sendInstallMission later sends the package name and the referrer as query parameters on a
 * background AsyncTask. The reported flag is set only after an HTTP 200 reply, and it makes later
 * calls return early. A failed or non-200 request therefore leaves the flag unset, and the report
 * is tried again on the next call. Nothing is sent until a broadcast carrying a referrer has been
 * stored.
 */
package com.spark.mobile.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps the referrer of com.android.vending.INSTALL_REFERRER and reports the install with it
 * to the promotion server once.
 */
public class InstallReferrerReceiver extends BroadcastReceiver
{
    private static final String INSTALL_URL = "http://promote.example:8080/hahaweb/install";
    private static final String PREFS_REFERRER = "installreferrer";
    private static final String REFERRER_KEY = "referrer";
    private static final String REPORTED_KEY = "reported";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A broadcast without the extra leaves the stored referrer untouched.
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null)
        {
            // commit() writes synchronously, so the referrer is stored before onReceive returns. A
            // later referrer overwrites the stored one, but once the reported flag is set it is
            // never sent.
            getPreferences(context).edit().putString(REFERRER_KEY, referrer).commit();
        }
    }

    public static void sendInstallMission(final Context context)
    {
        final SharedPreferences preferences = getPreferences(context);
        final String referrer = preferences.getString(REFERRER_KEY, null);
        // Both checks run on the calling thread, before any task is started.
        if (referrer == null || preferences.getBoolean(REPORTED_KEY, false))
        {
            return;
        }
        new AsyncTask<Void, Void, Void>()
        {
            protected Void doInBackground(Void... params)
            {
                HttpURLConnection conn = null;
                try
                {
                    // appendQueryParameter percent-encodes each value. For example, the referrer
                    // "utm_source=spark" is sent as "utm_source%3Dspark".
                    Uri uri = Uri.parse(INSTALL_URL).buildUpon()
                            .appendQueryParameter("pn", context.getPackageName())
                            .appendQueryParameter("referrer", referrer).build();
                    conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    // getResponseCode sends the request. The reply body is never read.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        preferences.edit().putBoolean(REPORTED_KEY, true).commit();
                    }
                } catch (Exception e)
                {
                    // Any failure, such as having no connection, is only logged, and the reported
                    // flag stays false.
                    e.printStackTrace();
                } finally
                {
                    // The connection is closed whether the request succeeded or threw.
                    if (conn != null)
                        conn.disconnect();
                }
                return null;
            }
        }.execute();
    }

    private static SharedPreferences getPreferences(Context context)
    {
        // onReceive and sendInstallMission both use this one preferences file, which is how the
        // stored referrer reaches the report.
        return context.getSharedPreferences(PREFS_REFERRER, Context.MODE_PRIVATE);
    }
}
