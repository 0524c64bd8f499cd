package com.dalrodex.services.location;

/**
 * Told of the connection state of LocationServices: onStart connects or fails, onStop
 * disconnects.
 */
public interface LocationServicesListener {
    void onLocationConnected();

    void onLocationConnectionFailed();

    void onLocationDisconnected();
}
