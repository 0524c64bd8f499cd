package com.dalrodex.playscapeapp;

import android.app.Application;

import com.dalrodex.utils.L;

/**
 * The game's Application: starts the part of the SDK that needs only the application.
 */
public class DalrodexApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            DalrodexStartup.getInstance().onPreCreate(this);
        } catch (Exception e) {
            L.e(e, "DalrodexStartup.onPreCreate() failed");
        }
    }
}
