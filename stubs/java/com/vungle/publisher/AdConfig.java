/* Stand-in for the Vungle SDK (an outside ad service that can't be had here): only the members VungleAdapter calls. */
package com.vungle.publisher;

/**
 * How one ad is played: incentivised (rewarded) or not.
 */
public class AdConfig {
    boolean mIncentivized;

    public void setIncentivized(boolean incentivized) {
        mIncentivized = incentivized;
    }
}
