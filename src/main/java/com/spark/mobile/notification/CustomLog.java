/*
 * Gives two helpers: the device locale as text, and a repeating alarm. The alarm's broadcast is
 * received by the nested AlarmReceiver, which calls UpdateManager.checkUpdate with the application
 * context. The alarm uses the RTC clock, so it does not wake the device. It first fires one
 * interval after the call and then repeats at that interval.
 */
package com.spark.mobile.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;

import com.spark.mobile.update.UpdateManager;

public class CustomLog
{
    /**
     * 4 × 3600 × 1000 = 14,400,000 ms, which is four hours.
     */
    private static final long ALARM_INTERVAL = 4 * 3600 * 1000L;

    /**
     * @return language_COUNTRY of the device's locale when full, else its country
     */
    public static String getMyLocal(Context context, boolean full)
    {
        // This reads the configuration's locale field. For a fr-CA device, this method returns
        // "fr_CA" when full and "CA" otherwise.
        Locale locale = context.getResources().getConfiguration().locale;
        return full ? locale.getLanguage() + "_" + locale.getCountry() : locale.getCountry();
    }

    /**
     * Keeps one repeating inexact alarm whose broadcast runs the update check again.
     */
    public static void startAlarm(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same receiver Intent give an equal PendingIntent on every call.
        // An alarm set again with an equal PendingIntent replaces the earlier one rather than
        // adding a second. FLAG_IMMUTABLE is required on newer platform versions.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + ALARM_INTERVAL,
                ALARM_INTERVAL, pendingIntent);
    }

    public static class AlarmReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The application context is passed because it outlives this broadcast's receiver
            // context.
            UpdateManager.checkUpdate(context.getApplicationContext());
        }
    }
}
