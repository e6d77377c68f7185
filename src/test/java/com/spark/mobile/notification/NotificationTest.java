/*
 * Tests the referrer report, the update alarm and the locale helper. The plain Application keeps
 * the library from starting by itself, so requests come only from the tests. The StandIns rule
 * gives each test fresh local servers and a paused AsyncTask executor. checkUpdate() therefore
 * settles after each call, so background tasks and their main-thread results finish before the
 * asserts.
 */
package com.spark.mobile.notification;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.spark.mobile.StandIns;
import com.spark.mobile.update.UpdateManager;
import com.spark.mobile.update.UpdatePreferences;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationTest
{
    @Rule
    public StandIns standIns = new StandIns();
    private final Application context = RuntimeEnvironment.getApplication();

    private void checkUpdate()
    {
        UpdateManager.checkUpdate(context);
        standIns.settle();
    }

    @Test
    public void keptReferrerIsReportedOnce()
    {
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=spark"));
        // Idling delivers the broadcast, so the referrer is stored before the first check.
        shadowOf(getMainLooper()).idle();
        checkUpdate();
        // There are two checks but only one report. The reported flag, set after the first HTTP
        // 200 reply, stops the second.
        checkUpdate();
        // The expected query shows the referrer's '=' percent-encoded as %3D.
        assertEquals(Arrays.asList("pn=com.spark.mobile&referrer=utm_source%3Dspark"), standIns.promote.installReports);
    }

    @Test
    public void startAlarmKeepsOneRepeatingAlarm_itsBroadcastRunsTheUpdateCheck()
    {
        CustomLog.startAlarm(context);
        checkUpdate();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(AlarmManager.class));
        // Exactly one alarm is scheduled after both startAlarm and a check.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The interval is four hours, as 4 × 3600 × 1000 ms.
        assertEquals(4 * 3600 * 1000L, alarm.getIntervalMs());
        assertEquals(1, standIns.update.requests.size());

        // Moves the last check time four hours back, so the check the alarm starts is not skipped
        // as too soon.
        UpdatePreferences.setLastCheckTime(context, System.currentTimeMillis() - 4 * 3600 * 1000L);
        alarms.fireAlarm(alarm);
        standIns.settle();
        assertEquals(2, standIns.update.requests.size());
        // Firing a repeating alarm leaves it scheduled, so the count is still one.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void myLocalIsLanguageAndCountryWhenFull_elseTheCountry()
    {
        assertEquals("fr_CA", CustomLog.getMyLocal(context, true));
        assertEquals("CA", CustomLog.getMyLocal(context, false));
    }
}
