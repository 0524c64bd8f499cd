package com.dalrodex.gcm.services;

/* The device data that goes with the GCM registration id to the push registration server */
public interface IClientDataProvider {

    String getAndroidID();

    String getAdvertisingID();

    String getIMSI();

    String getDeviceUDID();
}
