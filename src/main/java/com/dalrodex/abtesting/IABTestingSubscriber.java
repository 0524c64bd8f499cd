package com.dalrodex.abtesting;

import java.util.Map;

/**
 * A game class that takes part in one experiment. Created by name from the config and registered
 * with the ABTestingManager, which hands it its experiment's variation on the main thread.
 */
public interface IABTestingSubscriber {

    /**
     * @param experimentName the experiment this subscriber was registered for
     * @param variationName  the variation chosen for this device
     * @param data           the variation's values (never null, may be empty)
     */
    void onExperimentData(String experimentName, String variationName, Map<String, String> data);
}
