/* Stand-in for the Adience SDK (an outside ad attribution service that can't be had here): only the members AdienceWrapper calls. */
package com.adience.sdk;

import android.app.Application;

/**
 * The SDK's service runs in a process of its own, named after the app's with ":adience".
 */
public final class SdkService {
    private static final String PROCESS_SUFFIX = ":adience";

    private SdkService() {
    }

    public static boolean isServiceProcess(Application application) {
        return Application.getProcessName().equals(application.getPackageName() + PROCESS_SUFFIX);
    }
}
