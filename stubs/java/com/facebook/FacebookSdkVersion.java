/* Stand-in for the Facebook SDK (an outside sign-in and app events service that can't be had here): only the members FacebookWrapper calls. */
package com.facebook;

public final class FacebookSdkVersion {
    public static final String BUILD = "4.0.0";

    private FacebookSdkVersion() {
    }
}
