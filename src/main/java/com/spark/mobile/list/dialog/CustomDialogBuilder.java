/*
 * Collects the settings for a CustomDialog in public fields through chained setters, each of which
 * returns this. create() hands the builder itself to the CustomDialog constructor, which reads the
 * fields there. Text left null keeps its view hidden. cancelable starts true and
 * canceledOnTouchOutside starts false. style, labelColor and typeface are not read by
 * CustomDialog; ItemAdapter, which receives the whole builder, can read them.
 */
package com.spark.mobile.list.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;

import java.util.List;

import com.spark.mobile.list.CustomDialog;

public class CustomDialogBuilder
{
    /**
     * This context is passed to the Dialog superclass, so it must be one that can show a dialog.
     */
    public Context context;
    /**
     * When items is null, the dialog hides its list even if an item listener is set.
     */
    public List<ExitDialogItem> items;
    public DialogInterface.OnClickListener itemListener;
    public int style;
    /**
     * 1 selects the light Holo dialog theme; any other value selects the dark one.
     */
    public int theme;
    public int labelColor = -1;
    public Typeface typeface;
    public String title;
    public String message;
    public String subMessage;
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = false;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public String neutralText;
    public DialogInterface.OnClickListener neutralListener;

    /**
     * Uses DEFAULT_THEME, which is 0, so this constructor always gives the dark theme.
     */
    public CustomDialogBuilder(Context context)
    {
        this(context, CustomDialog.DEFAULT_THEME);
    }

    public CustomDialogBuilder(Context context, int theme)
    {
        this.context = context;
        this.theme = theme;
    }

    public CustomDialogBuilder setStyle(int style)
    {
        this.style = style;
        return this;
    }

    public CustomDialogBuilder setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public CustomDialogBuilder setMessage(String message)
    {
        this.message = message;
        return this;
    }

    public CustomDialogBuilder setSubMessage(String subMessage)
    {
        this.subMessage = subMessage;
        return this;
    }

    public CustomDialogBuilder setCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
        return this;
    }

    public CustomDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
    {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    /**
     * The text and listener are set as a pair. A null text hides the button, whatever listener is
     * given.
     */
    public CustomDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener)
    {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public CustomDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener)
    {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public CustomDialogBuilder setNeutralButton(String text, DialogInterface.OnClickListener listener)
    {
        neutralText = text;
        neutralListener = listener;
        return this;
    }

    /**
     * The listener receives the tapped item's position as its "which" argument.
     */
    public CustomDialogBuilder setItems(List<ExitDialogItem> items, DialogInterface.OnClickListener listener)
    {
        this.items = items;
        itemListener = listener;
        return this;
    }

    /**
     * Each call makes a new dialog. The dialog, its adapter and its item click handler keep
     * referring to this same builder.
     */
    public CustomDialog create()
    {
        return new CustomDialog(this);
    }
}
