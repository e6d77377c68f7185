package com.spark.mobile.setup;

import android.content.Context;

import com.spark.mobile.promote.PromoteManager;
import com.spark.mobile.update.UpdateManager;

/**
 * Keeps the application context and sets the library going: the promotion fetch and the update check.
 */
public class AppContext
{
    /**
     * Created at class load, so getInstance never returns null.
     */
    private static AppContext instance = new AppContext();

    private Context context;

    private AppContext()
    {

    }

    public static synchronized AppContext getInstance()
    {
        return instance;
    }

    /**
     * Each call stores the context and starts both the promotion fetch and the update check again.
     */
    public void init(Context context)
    {
        this.context = context;
        PromoteManager.getInstance().init(context);
        UpdateManager.checkUpdate(context);
    }
}
