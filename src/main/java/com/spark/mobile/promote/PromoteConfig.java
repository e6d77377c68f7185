/*
 * Stores promotion state in one private SharedPreferences file: when the config was last
 * requested, when a promotion was last shown, the raw JSON of the stored config, and the last
 * topApp value the user has seen. Each setter opens an editor and calls commit, which writes
 * synchronously, so the value is on disk before the setter returns. getPromoteItem parses the
 * stored JSON again on every call and caches nothing.
 */
package com.spark.mobile.promote;

import android.content.Context;
import android.content.SharedPreferences;

public class PromoteConfig
{
    private static final String PREFS_PROMOTE_CONFIG = "promoteconfig";
    private static final String LAST_REQUEST_TIME_KEY = "last_request_time";
    private static final String LAST_PROMOTE_TIME_KEY = "last_promote_time";
    private static final String PROMOTE_ITEM_KEY = "promote_item";
    private static final String LAST_READ_TOP_APP_KEY = "last_read_topapp";

    public static long getLastRequestTime(Context context)
    {
        // The default 0 stands for never requested, so on a fresh install the two-hour check in
        // PromoteManager passes at once.
        return context.getSharedPreferences(PREFS_PROMOTE_CONFIG, Context.MODE_PRIVATE).getLong(LAST_REQUEST_TIME_KEY, 0);
    }

    public static void setLastRequestTime(Context context, long value)
    {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_PROMOTE_CONFIG,
                Context.MODE_PRIVATE).edit();
        edit.putLong(LAST_REQUEST_TIME_KEY, value);
        edit.commit();
    }

    public static long getLastPromoteTime(Context context)
    {
        return context.getSharedPreferences(PREFS_PROMOTE_CONFIG, Context.MODE_PRIVATE).getLong(LAST_PROMOTE_TIME_KEY, 0);
    }

    public static void setLastPromoteTime(Context context, long value)
    {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_PROMOTE_CONFIG,
                Context.MODE_PRIVATE).edit();
        edit.putLong(LAST_PROMOTE_TIME_KEY, value);
        edit.commit();
    }

    public static PromoteItem getPromoteItem(Context context)
    {
        // The null default goes to PromoteItem.parse, which returns null for empty text, so a
        // missing config yields a null item.
        String json = context.getSharedPreferences(PREFS_PROMOTE_CONFIG, Context.MODE_PRIVATE).getString(PROMOTE_ITEM_KEY, null);
        return PromoteItem.parse(json);
    }

    public static void setPromoteItem(Context context, String value)
    {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_PROMOTE_CONFIG,
                Context.MODE_PRIVATE).edit();
        edit.putString(PROMOTE_ITEM_KEY, value);
        edit.commit();
    }

    public static int getLastReadTopApp(Context context)
    {
        // -1 means the value has never been written, and hasNewTopApp treats that as a first run.
        return context.getSharedPreferences(PREFS_PROMOTE_CONFIG, Context.MODE_PRIVATE).getInt(LAST_READ_TOP_APP_KEY, -1);
    }

    public static void setLastReadTopApp(Context context, int value)
    {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_PROMOTE_CONFIG,
                Context.MODE_PRIVATE).edit();
        edit.putInt(LAST_READ_TOP_APP_KEY, value);
        edit.commit();
    }
}
