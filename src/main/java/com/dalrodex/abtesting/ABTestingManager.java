package com.dalrodex.abtesting;

import com.dalrodex.utils.L;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the subscribers by experiment name; the A/B testing service behind a subclass fetches the
 * experiments' variations and hands them to the subscribers.
 */
public abstract class ABTestingManager {

    /* one subscriber per experiment name, in registration order */
    protected final Map<String, IABTestingSubscriber> mSubscribers = new LinkedHashMap<String, IABTestingSubscriber>();

    public synchronized void RegisterABTestingSubscriber(String experimentName, IABTestingSubscriber subscriber) {
        mSubscribers.put(experimentName, subscriber);
        L.d("AB testing subscriber registered for experiment %s", experimentName);
    }

    /**
     * Fetches, off the main thread, the variation of each registered experiment and hands each
     * subscriber its experiment's variation on the main thread.
     */
    public abstract void getExperimentsDataFromServerAsync();
}
