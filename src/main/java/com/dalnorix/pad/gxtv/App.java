package com.dalnorix.pad.gxtv;

import android.app.Application;

public class App extends Application {

    public static App instance;
    /**
     * Set by BaseRequestController once it knows whether the in-network portal answers.
     */
    public static boolean isInNet;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
