/*
 * Shows a promotion image in a translucent dialog whose window type, TYPE_SYSTEM_ALERT, places it
 * above other windows; that window type needs the system-alert-window permission. Because the
 * dialog is not cancelable, only its two click handlers can close it. The image handler dismisses
 * the dialog before opening the url through PromoteManager.openUrl.
 */
package com.spark.mobile.promote;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.spark.mobile.res.ResourceIds;

/**
 * Shows an image promotion (type 2): a tap on the image opens the item's url, close_image closes it.
 */
public class PromoteImageDialog extends Dialog
{

    public PromoteImageDialog(Context context, final PromoteItem item, Bitmap image)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // The window type is set before setContentView, while the window is still being
        // configured.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setContentView(ResourceIds.LayoutIds.image_dialog);
        // With this off, the back key cannot close the dialog; only the two click handlers below
        // can.
        setCancelable(false);
        ImageView imageView = (ImageView) findViewById(ResourceIds.ViewIds.image_view);
        imageView.setImageBitmap(image);
        imageView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dismiss();
                // getContext() still returns the dialog's context after dismiss(), so the url can
                // be opened here.
                PromoteManager.openUrl(getContext(), item.url);
            }
        });
        findViewById(ResourceIds.ViewIds.close_image).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }
}
