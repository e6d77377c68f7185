/*
 * Builds a dialog from the fields a CustomDialogBuilder has collected, all in the constructor. It
 * picks a Holo theme, inflates dialog_main, and sets each text or button view from its builder
 * value, hiding the view when that value is null. The item list gets an ItemAdapter over the
 * builder and passes taps, by position, to the builder's item listener. Each button passes its tap
 * to its own listener with the matching DialogInterface.BUTTON_* code. Both listeners are read
 * when the tap happens, so they see the builder as it is at that moment.
 */
package com.spark.mobile.list;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.mobile.list.dialog.CustomDialogBuilder;
import com.spark.mobile.res.ResourceIds;

/**
 * The dialog that {@link CustomDialogBuilder} creates from the dialog_main layout:
 * title, message, sub-message, items and up to three buttons, each hidden when not set.
 * Theme 1 is light, {@link #DEFAULT_THEME} dark.
 */
public class CustomDialog extends Dialog
{
    public static final int DEFAULT_THEME = 0;

    public CustomDialog(final CustomDialogBuilder builder)
    {
        // Only a theme of exactly 1 selects the light theme. Any other value, not only 0, gives
        // the dark one.
        super(builder.context, builder.theme == 1 ? android.R.style.Theme_Holo_Light_Dialog_NoActionBar
                : android.R.style.Theme_Holo_Dialog_NoActionBar);
        // This must come before the findViewById lookups below. Without a content view they would
        // find no views, and the casts and calls on them would fail.
        setContentView(ResourceIds.LayoutIds.dialog_main);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        // A null text hides the view. An empty string still shows it, with no text.
        showText(ResourceIds.ViewIds.title_text, builder.title);
        showText(ResourceIds.ViewIds.dialog_message, builder.message);
        showText(ResourceIds.ViewIds.subtitle_text, builder.subMessage);

        ListView listView = (ListView) findViewById(ResourceIds.ViewIds.dialog_listview);
        // Only null hides the list. An empty list still shows an empty ListView.
        if (builder.items == null)
        {
            listView.setVisibility(View.GONE);
        } else
        {
            listView.setAdapter(new ItemAdapter(builder));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The position is the adapter position, passed on as the "which" argument.
                    // Nothing here dismisses the dialog, so any closing is left to the listener.
                    if (builder.itemListener != null)
                        builder.itemListener.onClick(CustomDialog.this, position);
                }
            });
        }

        // A null text hides the button but still attaches its click handler. A null listener
        // leaves a visible button whose tap does nothing.
        showButton(ResourceIds.ViewIds.positive_dialog_button, builder.positiveText, builder.positiveListener,
                DialogInterface.BUTTON_POSITIVE);
        showButton(ResourceIds.ViewIds.negative_dialog_button, builder.negativeText, builder.negativeListener,
                DialogInterface.BUTTON_NEGATIVE);
        showButton(ResourceIds.ViewIds.neutral_dialog_button, builder.neutralText, builder.neutralListener,
                DialogInterface.BUTTON_NEUTRAL);
    }

    /**
     * The id must name a TextView or a subclass of it. Button is one, which is why showButton can
     * reuse this method.
     */
    private void showText(int id, String text)
    {
        TextView view = (TextView) findViewById(id);
        if (text == null)
        {
            view.setVisibility(View.GONE);
        } else
        {
            view.setText(text);
        }
    }

    private void showButton(int id, String text, final DialogInterface.OnClickListener listener, final int which)
    {
        Button button = (Button) findViewById(id);
        // Because Button extends TextView, this either sets the label or hides the button.
        showText(id, text);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog stays open after the listener returns unless the listener closes it.
                if (listener != null)
                    listener.onClick(CustomDialog.this, which);
            }
        });
    }
}
