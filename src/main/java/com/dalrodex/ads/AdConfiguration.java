package com.dalrodex.ads;

import java.util.List;
import java.util.Map;

/**
 * The ads configuration: its id, each ad network's ids, and the ordered provider ids per
 * location, OS and media type.
 */
public interface AdConfiguration {
    String getId();

    /**
     * @return the ordered provider ids keyed by (location, OS, type); location is a country code,
     * a continent code or "*"
     */
    Map<AdConfigurationParameters, List<String>> getAdConfigurationMap();

    /**
     * @return the id named key of the given network (e.g. "Admob", "BannersAdUnitId"), or null
     */
    String getProviderId(String network, String key);

    /**
     * Reads the configuration again, if it has a source to read from.
     */
    void syncConfiguration();
}
