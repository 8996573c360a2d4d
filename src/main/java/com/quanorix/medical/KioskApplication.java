package com.quanorix.medical;

import android.app.Application;

import com.quanorix.medical.manager.DBManager;

/**
 * Opens the database before any screen, the download service or the leaflet sync needs it.
 */
public class KioskApplication extends Application {

    private static KioskApplication sInstance;

    public static KioskApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        DBManager.init(this);
    }
}
