package com.dalrodex.abtesting;

/**
 * Static access to the A/B testing manager that DalrodexStartup created.
 */
public class ExternalABTestingMethods {

    private static ABTestingManager sABTestingManager;

    public static void setABTestingManager(ABTestingManager abTestingManager) {
        sABTestingManager = abTestingManager;
    }
}
