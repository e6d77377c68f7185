/*
 * Holds one exit-dialog ad read from JSON. parse needs all five keys and returns null when the
 * object is null or any key is missing, so callers never receive a partly filled ad.
 */
package com.spark.mobile.promote;

import org.json.JSONObject;

public class ExitAd
{
    String title;
    String description;
    String url;
    String packageName;
    String base64Icon;

    public static ExitAd parse(JSONObject json)
    {
        if (json != null)
            try
            {
                ExitAd item = new ExitAd();
                item.title = json.getString("title");
                item.description = json.getString("des");
                item.url = json.getString("url");
                item.packageName = json.getString("pn");
                item.base64Icon = json.getString("base64icon");
                return item;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        return null;
    }
}
