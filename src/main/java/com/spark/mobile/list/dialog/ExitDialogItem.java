/*
 * Holds one exit-dialog entry as public fields: two label texts, an icon given as Base64 text or
 * as a Drawable, a url, and colors and gravity that start at -1.
 */
package com.spark.mobile.list.dialog;

import android.graphics.drawable.Drawable;

public class ExitDialogItem
{
    public String label;
    public String sublabel;
    public String iconBase64;
    public Drawable iconDrawable;
    public String url;
    public int labelColor = -1;
    public int sublabelColor = -1;
    public int labelGravity = -1;
}
