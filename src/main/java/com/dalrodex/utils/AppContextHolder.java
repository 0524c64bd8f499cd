package com.dalrodex.utils;

import android.content.Context;

/**
 * Keeps the application context that DalrodexStartup.onPreCreate sets.
 */
public class AppContextHolder {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
