/*
 * Fetches each registered experiment's variation from Amazon's A/B testing client and hands it to
 * that experiment's subscriber. The subscriber map is copied under the manager's lock, the
 * blocking fetch runs on a worker thread named "AmazonABTesting", and the results are posted to
 * the main looper, so every onExperimentData call happens on the main thread.
 */
package com.dalrodex.abtesting.amazon;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.amazon.abtesting.ABTestClient;
import com.dalrodex.abtesting.ABTestingManager;
import com.dalrodex.abtesting.IABTestingSubscriber;
import com.dalrodex.utils.L;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A/B testing through Amazon's A/B testing service: the variation of each registered experiment
 * is fetched on a worker thread and handed to its subscriber on the main thread.
 */
public class AmazonABTestingManager extends ABTestingManager {

    private final ABTestClient mClient;

    /**
     * Bound to the main looper, so whatever it posts runs on the main thread, whichever thread
     * posts it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public AmazonABTestingManager(Application app) {
        mClient = new ABTestClient(app);
    }

    @Override
    public void getExperimentsDataFromServerAsync() {
        final Map<String, IABTestingSubscriber> subscribers;
        // Copied under the same lock that RegisterABTestingSubscriber takes, so the worker never
        // reads the live map while a registration changes it; subscribers registered after this
        // copy are not fetched this round.
        synchronized (this) {
            subscribers = new LinkedHashMap<String, IABTestingSubscriber>(mSubscribers);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, ABTestClient.Variation> variations;
                try {
                    variations = mClient.getVariations(subscribers.keySet());
                } catch (Exception e) {
                    L.e(e, "Failed fetching AB testing variations");
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Map.Entry<String, ABTestClient.Variation> entry : variations.entrySet()) {
                            ABTestClient.Variation variation = entry.getValue();
                            L.d("experiment %s: variation %s", entry.getKey(), variation.getName());
                            subscribers.get(entry.getKey()).onExperimentData(entry.getKey(), variation.getName(), variation.getData());
                        }
                    }
                });
            }
        }, "AmazonABTesting").start();
    }
}
