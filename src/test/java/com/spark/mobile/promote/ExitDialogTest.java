/*
 * Tests PromoteManager.showExitDialog with the promotion from stubs/promote.json, stored through
 * PromoteConfig before each test. No server is involved, and a plain Application keeps the library
 * from starting by itself. The stored promotion carries one exit ad, which is left out when its
 * package is installed. style and isLast change the dialog's texts and item backgrounds.
 */
package com.spark.mobile.promote;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.mobile.list.ItemAdapter;
import com.spark.mobile.list.dialog.CustomDialogBuilder;
import com.spark.mobile.list.dialog.ExitDialogItem;
import com.spark.mobile.res.ResourceIds.DrawableIds;
import com.spark.mobile.res.ResourceIds.ViewIds;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExitDialogTest
{
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * This records the order in which the listener's three methods are called.
     */
    private final List<String> calls = new ArrayList<String>();
    private final PromoteManager.ExitDialogListener listener = new PromoteManager.ExitDialogListener()
    {
        public void onConfirm()
        {
            calls.add("confirm");
        }

        public void onAlternate()
        {
            calls.add("alternate");
        }

        public void onCancel()
        {
            calls.add("cancel");
        }
    };

    @Before
    public void storePromotion() throws Exception
    {
        // Files.readString needs Java 11 or later. Storing before each test lets every show() find
        // the exit ad without a fetch.
        PromoteConfig.setPromoteItem(context, Files.readString(Paths.get("stubs/promote.json")));
    }

    private Dialog show(int style, boolean isLast)
    {
        PromoteManager.getInstance().showExitDialog(context, style, listener, isLast);
        // The show is completed on the main looper, so the looper is idled before the dialog is
        // read.
        shadowOf(getMainLooper()).idle();
        // Returns the newest dialog Robolectric recorded. In the loop below that is the one just
        // shown, not an earlier, dismissed one.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id)
    {
        TextView view = (TextView) dialog.findViewById(id);
        // Hidden views map to null, matching how CustomDialog hides null texts.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static View itemView(ListView list)
    {
        // Builds the first row straight from the adapter, so the test does not depend on the
        // ListView having laid out its children.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void exitCancelAndMoreCallTheListenerAndDismiss()
    {
        // Each pass opens a new dialog, since each click closes the previous one.
        for (int button : new int[] {ViewIds.positive_dialog_button, ViewIds.negative_dialog_button,
                ViewIds.neutral_dialog_button})
        {
            Dialog dialog = show(0, false);
            assertEquals("Are you sure to exit?", text(dialog, ViewIds.dialog_message));
            dialog.findViewById(button).performClick();
            // Every one of the three buttons leaves the dialog closed.
            assertFalse(dialog.isShowing());
        }
        // The order follows the buttons: positive calls onConfirm, negative calls onCancel,
        // neutral calls onAlternate.
        assertEquals(Arrays.asList("confirm", "cancel", "alternate"), calls);
    }

    @Test
    public void storedExitAdsAreListedWithLabelAndIcon_aTapOpensItsUrl()
    {
        Dialog dialog = show(0, false);
        ListView list = (ListView) dialog.findViewById(ViewIds.dialog_listview);
        assertEquals(1, list.getAdapter().getCount());
        View item = itemView(list);
        assertEquals("Puzzle Land: 500 free puzzles", ((TextView) item.findViewById(ViewIds.label)).getText().toString());
        assertNotNull(((ImageView) item.findViewById(ViewIds.icon)).getDrawable());
        // While ads are listed, the sub-message stays hidden.
        assertEquals(null, text(dialog, ViewIds.subtitle_text));

        shadowOf(list).performItemClick(0);
        // The opened url is the ad's url with "&utm_content=" and this package appended inside the
        // referrer parameter, encoded as %26 and %3D.
        assertEquals("market://details?id=com.example.puzzle&referrer=utm_source%3Dspark%26utm_content%3Dcom.spark.mobile",
                shadowOf(context).getNextStartedActivity().getDataString());
    }

    @Test
    public void installedPackagesAdIsLeftOut_theSubMessageShows_andTheRateTextWhenLast()
    {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.puzzle";
        // This makes the only exit ad's package count as installed, so that ad is left out.
        shadowOf(context.getPackageManager()).installPackage(installed);

        Dialog dialog = show(0, false);
        // With no ad left, the list is hidden, and the sub-message and the "More" button show.
        assertEquals(View.GONE, dialog.findViewById(ViewIds.dialog_listview).getVisibility());
        assertEquals("Would you like to try more apps?", text(dialog, ViewIds.subtitle_text));
        assertEquals("More", text(dialog, ViewIds.neutral_dialog_button));

        // When isLast is true, the neutral button becomes "Rate" and the sub-message turns to the
        // rating request.
        dialog = show(0, true);
        assertEquals("Rate", text(dialog, ViewIds.neutral_dialog_button));
        assertTrue(text(dialog, ViewIds.subtitle_text).startsWith("Rate the app with 5 stars"));
    }

    @Test
    public void style2GivesTheItemsTheBorderedBackgroundOfTheTheme()
    {
        // Style 2 under the default theme 0, which is dark, gives each row the gv_border_black
        // background.
        ListView list = (ListView) show(2, false).findViewById(ViewIds.dialog_listview);
        assertEquals(DrawableIds.gv_border_black, shadowOf(itemView(list).getBackground()).getCreatedFromResId());

        // Builds a light, theme 1 builder with style 2 and passes it straight to ItemAdapter. A
        // bare item with a null listener is enough to render one row.
        CustomDialogBuilder light = new CustomDialogBuilder(context, 1).setStyle(2)
                .setItems(Arrays.asList(new ExitDialogItem()), null);
        View item = new ItemAdapter(light).getView(0, null, list);
        assertEquals(DrawableIds.gv_border_light, shadowOf(item.getBackground()).getCreatedFromResId());
    }
}
