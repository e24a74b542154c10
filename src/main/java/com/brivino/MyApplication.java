/*
 * onCreate stores the application context in a static field; getContext returns null until Android
 * has created the Application.
 */
package com.brivino;

import android.app.Application;
import android.content.Context;

/**
 * The application, kept so the support client can reach its preferences and cache folder from
 * anywhere.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
