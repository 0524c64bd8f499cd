package com.dalrodex.ads;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves when there is no configuration URL: no lists (so AdLogic falls back to every registered
 * provider) and no network ids (so AdProviderFactory creates no adapter).
 */
public class MockAdConfiguration implements AdConfiguration {

    public MockAdConfiguration(String url) {
    }

    public String getId() {
        return "Mock";
    }

    public Map<AdConfigurationParameters, List<String>> getAdConfigurationMap() {
        return new HashMap<AdConfigurationParameters, List<String>>();
    }

    public String getProviderId(String network, String key) {
        return null;
    }

    public void syncConfiguration() {
    }
}
