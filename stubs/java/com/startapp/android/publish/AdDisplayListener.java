/* Stand-in for the StartApp SDK (an outside ad service that can't be had here): only the members StartAppAdapter calls. */
package com.startapp.android.publish;

/**
 * Told on the main thread when a shown ad is displayed and when it is hidden again.
 */
public interface AdDisplayListener {
    void adDisplayed(StartAppAd ad);

    void adHidden(StartAppAd ad);
}
