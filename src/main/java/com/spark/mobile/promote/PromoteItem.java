/*
 * Parses the stored config JSON into one promotion (type, title, body, URL, package, image URL and
 * decoded icon) plus a list of exit ads. Only text that is not a JSON object returns null; the
 * other steps are lenient and each catches its own errors. A missing topapp becomes 0. A failure
 * in the main fields keeps the values read before it and leaves defaults for the rest. A failure
 * in exitads keeps the ads parsed before it.
 */
package com.spark.mobile.promote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.spark.mobile.setup.Base64Coder;

public class PromoteItem
{
    /**
     * The default -1 matches no case in PromoteManager.showPromoteIfAvailable, so an item that
     * fails before type is read is never shown.
     */
    int type = -1;
    int topApp = 0;
    String title = "";
    String body = "";
    String url = "";
    String packageName = "";
    String image = "";
    ArrayList<ExitAd> exitAds = new ArrayList<ExitAd>();
    Bitmap icon;

    public static PromoteItem parse(String json)
    {
        if (TextUtils.isEmpty(json))
            return null;
        PromoteItem item = new PromoteItem();
        JSONTokener jsonTokener = new JSONTokener(json);
        JSONObject body = null;
        try
        {
            // An array or a bare value at the top level makes the cast throw, and parse returns
            // null.
            body = (JSONObject) jsonTokener.nextValue();
        } catch (Exception e)
        {
            return null;
        }

        try
        {
            item.topApp = body.getInt("topapp");
        } catch (Exception e)
        {
            item.topApp = 0;
        }

        try
        {
            item.type = body.getInt("type");
            // Fields are read in order; a missing "pn", for example, leaves type, title, body and
            // url set, while packageName, image and icon keep their defaults.
            item.title = body.getString("title");
            item.body = body.getString("body");
            item.url = body.getString("url");
            item.packageName = body.getString("pn");
            item.image = body.getString("image");
            String base64Icon = body.getString("icon");
            if (!TextUtils.isEmpty(base64Icon))
            {
                byte[] iconBytes = Base64Coder.decode(base64Icon, 0);
                item.icon = BitmapFactory
                        .decodeByteArray(iconBytes, 0, iconBytes.length);
            }
        } catch (Exception e)
        {

        }

        try
        {
            JSONArray exitAdsArr = body.getJSONArray("exitads");
            if (exitAdsArr != null)
            {
                int len = exitAdsArr.length();
                for (int i = 0; i < len; i++)
                {
                    // A non-object element makes the cast throw and ends the loop, keeping the ads
                    // read before it; an object missing a key makes ExitAd.parse return null, and
                    // that ad is skipped.
                    ExitAd exitAd = ExitAd.parse((JSONObject) exitAdsArr.get(i));
                    if (exitAd != null)
                    {
                        item.exitAds.add(exitAd);
                    }
                }
            }
        } catch (Exception e)
        {

        }

        return item;
    }

}
