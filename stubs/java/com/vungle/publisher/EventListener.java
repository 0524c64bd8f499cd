/* Stand-in for the Vungle SDK (an outside ad service that can't be had here): only the members VungleAdapter calls. */
package com.vungle.publisher;

/**
 * Told on the main thread when an ad has started playing and when it has ended.
 */
public interface EventListener {
    void onAdStart();

    void onAdEnd();
}
