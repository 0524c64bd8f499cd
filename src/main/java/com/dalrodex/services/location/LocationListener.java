package com.dalrodex.services.location;

/**
 * Gets the answer of LocationServices.retrieveLocation on the main thread; the location is null
 * when there is no fix or its country is unknown.
 */
public interface LocationListener {
    void onLocationAvailable(Location location);
}
