package com.dalrodex.services;

import com.dalrodex.services.location.LocationServices;

/**
 * Holds the one instance of each service the SDK shares, so every caller of getLocationServices()
 * works with the same listener and connection state.
 */
public class ServicesProvider {
    public static final ServicesProvider instance = new ServicesProvider();

    private final LocationServices mLocationServices = new LocationServices();

    private ServicesProvider() {
    }

    public LocationServices getLocationServices() {
        return mLocationServices;
    }
}
