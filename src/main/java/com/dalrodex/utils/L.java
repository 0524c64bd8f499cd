package com.dalrodex.utils;

import android.util.Log;

/**
 * The SDK's logger: logcat under one tag. Debug and info lines are written only once enable() was
 * called (debug mode); warnings and errors always. A message with arguments is a String.format
 * pattern; a message without arguments is logged as given.
 */
public class L {

    private static final String DEFAULT_TAG = "Dalrodex";

    /* read by Ln as well */
    static String sTag = DEFAULT_TAG;

    private static boolean sEnabled = false;

    /**
     * Turns debug logging on, under the given tag from now on.
     */
    public static void enable(String tag) {
        sTag = tag;
        sEnabled = true;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void d(String fmt, Object... args) {
        if (sEnabled) {
            Log.d(sTag, format(fmt, args));
        }
    }

    public static void i(String fmt, Object... args) {
        if (sEnabled) {
            Log.i(sTag, format(fmt, args));
        }
    }

    public static void w(String fmt, Object... args) {
        Log.w(sTag, format(fmt, args));
    }

    public static void e(String fmt, Object... args) {
        Log.e(sTag, format(fmt, args));
    }

    public static void e(Throwable t, String fmt, Object... args) {
        Log.e(sTag, format(fmt, args), t);
    }

    static String format(String fmt, Object... args) {
        // Messages built by the caller (e.g. a response text) may hold a '%' of their own.
        if (args == null || args.length == 0) {
            return fmt;
        }
        return String.format(fmt, args);
    }
}
