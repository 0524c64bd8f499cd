package com.dalrodex.utils;

import android.util.Log;

/**
 * The file helpers' logger: the same logcat tag and switch as L, with a verbose level.
 */
public class Ln {

    public static boolean isDebugEnabled() {
        return L.isEnabled();
    }

    public static boolean isVerboseEnabled() {
        return L.isEnabled();
    }

    public static void d(String fmt, Object... args) {
        L.d(fmt, args);
    }

    public static void e(String fmt, Object... args) {
        L.e(fmt, args);
    }

    public static void e(Throwable t, String fmt, Object... args) {
        L.e(t, fmt, args);
    }

    public static void v(Throwable t, String fmt, Object... args) {
        if (isVerboseEnabled()) {
            Log.v(L.sTag, L.format(fmt, args), t);
        }
    }
}
