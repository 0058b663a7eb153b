package com.welnenix.common;

import android.app.Application;

/**
 * The app's Application. It gives the utilities a context.
 */
public class CommonApplication extends Application {
    public static CommonApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
