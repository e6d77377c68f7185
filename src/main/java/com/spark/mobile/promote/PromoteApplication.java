/*
 * Application subclass that hands the application context to AppContext as soon as the application
 * is created.
 */
package com.spark.mobile.promote;

import android.app.Application;

import com.spark.mobile.setup.AppContext;

public class PromoteApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        AppContext.getInstance().init(this.getApplicationContext());
    }

}
