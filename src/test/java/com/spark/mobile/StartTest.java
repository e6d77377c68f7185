/*
 * Starts the host application as the manifest declares it and checks its start-up against local
 * promotion and update servers serving stubs/promote.json and stubs/updates.tsv. StandIns.start is
 * called directly once per class, rather than used as a rule. Because of that, the AsyncTask
 * executor is not paused and background work runs by itself. The test therefore polls the main
 * looper until both dialogs appear.
 */
package com.spark.mobile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.spark.mobile.list.CustomDialog;
import com.spark.mobile.promote.PromoteApplication;
import com.spark.mobile.promote.PromoteDialog;

import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the host creates PromoteApplication from the manifest, with the stand-ins of stubs/ running. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception
    {
        // start() serves the stub files in place, with no temporary copies.
        standIns = new StandIns().start(Paths.get("stubs/promote.json"), Paths.get("stubs/updates.tsv"));
    }

    @AfterClass
    public static void stopStandIns()
    {
        // This only stops the server. The proxy system properties stay set.
        standIns.after();
    }

    @Test
    public void startFetchesThePromotionAndChecksForAnUpdate() throws Exception
    {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PromoteApplication);
        // The loop waits up to 20 seconds of real time and exits as soon as both dialogs show. The
        // asserts below then report which one is missing.
        long end = System.currentTimeMillis() + 20000;
        while (!(shown(PromoteDialog.class) && shown(CustomDialog.class)) && System.currentTimeMillis() < end)
        {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        String promotionQuery = standIns.promote.requests.get(0);
        // The promotion query has a 32-hex-digit di, a numeric ch and lo as language_COUNTRY. The
        // update query below has lo as the country alone. These are the two forms
        // CustomLog.getMyLocal returns.
        assertTrue(promotionQuery, promotionQuery.matches("pn=com.spark.mobile&di=[0-9a-f]{32}&ch=\\d+&imi=false&lo=en_US"));
        assertEquals("pn=com.spark.mobile&vc=1&lo=US", standIns.update.requests.get(0));
        assertTrue(shown(PromoteDialog.class));
        assertTrue(shown(CustomDialog.class));
    }

    /**
     * Looks through every dialog Robolectric recorded as shown and counts only one of the given
     * type that is still showing.
     */
    private static boolean shown(Class<? extends Dialog> type)
    {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (type.isInstance(dialog) && dialog.isShowing())
                return true;
        return false;
    }
}
