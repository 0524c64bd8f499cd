package com.dalrodex.gcm.services;

import android.os.Bundle;

public interface IPushManager {

    /* called once the SDK has started: registers the device for push messages if needed */
    void onStartup();

    /* called for each incoming GCM message with the message's extras */
    void onMessage(Bundle extras);
}
