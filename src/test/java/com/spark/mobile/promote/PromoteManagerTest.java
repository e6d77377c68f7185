/*
 * Tests PromoteManager.init against the local promotion server. fetch() writes the reply into the
 * data file the server reads, calls init, settles background and main-thread work, and returns the
 * newest dialog. Replies are the stub promotion, the same promotion edited to type 2 for the image
 * dialog, or "0" for none. Tests that fetch twice first reset PromoteConfig's last request and
 * promote times to 0, so the second fetch is requested and shown again. The StandIns rule gives
 * each test a fresh server, temporary data files and a fresh UpdateManager.
 */
package com.spark.mobile.promote;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.spark.mobile.StandIns;
import com.spark.mobile.res.ResourceIds.ViewIds;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromoteManagerTest
{
    /**
     * This is the stub promotion's url. Opening it appends %26utm_content%3D followed by this
     * package, as the asserts below expect.
     */
    static final String URL = "market://details?id=com.example.photolab&referrer=utm_source%3Dspark";

    @Rule
    public StandIns standIns = new StandIns();
    private final Application context = RuntimeEnvironment.getApplication();

    private static String promotion() throws Exception
    {
        return Files.readString(Paths.get("stubs/promote.json"));
    }

    private Dialog fetch(String reply) throws Exception
    {
        // promoteData is the temporary file StandIns made in before(), so overwriting it leaves
        // stubs/ unchanged.
        Files.writeString(standIns.promoteData, reply);
        PromoteManager.getInstance().init(context);
        standIns.settle();
        // Returns null when no dialog has been shown during the test, which the installed-package
        // case relies on.
        return ShadowDialog.getLatestDialog();
    }

    private void idle(int seconds)
    {
        // idleFor moves the main looper's clock ahead, running work posted with a delay of up to
        // that many seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void initFetchesStoresAndShowsATextPromotion_aTapOpensItsUrl() throws Exception
    {
        Dialog dialog = fetch(promotion());
        assertTrue(dialog instanceof PromoteDialog && dialog.isShowing());
        assertEquals("Photo Lab", ((TextView) dialog.findViewById(ViewIds.title)).getText().toString());
        assertEquals("Turn your photos into art. Free today.",
                ((TextView) dialog.findViewById(ViewIds.body)).getText().toString());
        assertEquals("com.example.photolab", PromoteConfig.getPromoteItem(context).packageName);

        dialog.findViewById(ViewIds.content_frame).performClick();
        // Closing the dialog and opening the url are checked only after the looper has run up to a
        // second ahead.
        idle(1);
        assertFalse(dialog.isShowing());
        assertEquals(URL + "%26utm_content%3Dcom.spark.mobile",
                shadowOf(context).getNextStartedActivity().getDataString());
    }

    @Test
    public void closeButtonAndEndOfCountdownCloseTheTextPromotion() throws Exception
    {
        Dialog dialog = fetch(promotion());
        dialog.findViewById(ViewIds.close_btn).performClick();
        idle(1);
        assertFalse(dialog.isShowing());
        // The close button opens nothing.
        assertNull(shadowOf(context).getNextStartedActivity());

        PromoteConfig.setLastRequestTime(context, 0);
        PromoteConfig.setLastPromoteTime(context, 0);
        dialog = fetch(promotion());
        // After two seconds on the looper, the countdown has not yet closed the dialog.
        idle(2);
        assertTrue(dialog.isShowing());
        long end = System.currentTimeMillis() + 10000;
        // Alternates 100 ms of real sleep with one looper second, stopping when the countdown
        // closes the dialog or after 10 seconds of real time.
        while (dialog.isShowing() && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
            idle(1);
        }
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void promotionRules_zeroReplyNotStored_noSecondRequestWithin2h_installedPackageNotShown() throws Exception
    {
        // A "0" reply stores no promotion.
        fetch("0");
        assertNull(PromoteConfig.getPromoteItem(context));
        fetch(promotion());
        // The second fetch sends no request: the "0" reply still counts as the last request, and
        // fewer than two hours have passed since.
        assertEquals(1, standIns.promote.requests.size());
        assertNull(PromoteConfig.getPromoteItem(context));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.photolab";
        shadowOf(context.getPackageManager()).installPackage(installed);
        // Sets the last request just over two hours back (2 h + 1 s), so the next fetch is
        // requested.
        PromoteConfig.setLastRequestTime(context, System.currentTimeMillis() - 2 * 3600 * 1000L - 1000);
        // The promotion is stored but not shown, because its package is now installed.
        assertNull(fetch(promotion()));
        assertEquals(2, standIns.promote.requests.size());
        assertNotNull(PromoteConfig.getPromoteItem(context));
    }

    @Test
    public void imagePromotionShowsItsImage_closeImageClosesIt_aTapOpensItsUrl() throws Exception
    {
        // Replacing "type": 1 with 2 in the stub reply makes the manager show a
        // PromoteImageDialog.
        Dialog dialog = fetch(promotion().replace("\"type\": 1", "\"type\": 2"));
        assertTrue(dialog instanceof PromoteImageDialog && dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(ViewIds.image_view)).getDrawable());
        dialog.findViewById(ViewIds.close_image).performClick();
        // Unlike the text promotion, the image dialog closes at once, with no looper idle.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(context).getNextStartedActivity());

        PromoteConfig.setLastRequestTime(context, 0);
        PromoteConfig.setLastPromoteTime(context, 0);
        dialog = fetch(promotion().replace("\"type\": 1", "\"type\": 2"));
        // The image tap closes the dialog and opens the url immediately.
        dialog.findViewById(ViewIds.image_view).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(URL + "%26utm_content%3Dcom.spark.mobile",
                shadowOf(context).getNextStartedActivity().getDataString());
    }

    @Test
    public void newTopAppBadge() throws Exception
    {
        PromoteManager manager = PromoteManager.getInstance();
        // There is no new-top-app badge before any fetch. A fetch sets it, and markTopAppSeen
        // clears it.
        assertFalse(manager.hasNewTopApp(context));
        fetch(promotion());
        assertTrue(manager.hasNewTopApp(context));
        manager.markTopAppSeen(context);
        assertFalse(manager.hasNewTopApp(context));
    }
}
