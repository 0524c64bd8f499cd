/* Stand-in for the Google Mobile Ads (AdMob) SDK (an outside ad service that can't be had here): only the members AdMobBannerAdapter and AdMobInterstitialAdapter call. */
package com.google.android.gms.ads;

/**
 * What an ad is asked for with: here only the test device it is asked from.
 */
public class AdRequest {
    final String mTestDeviceId;

    private AdRequest(String testDeviceId) {
        mTestDeviceId = testDeviceId;
    }

    public static class Builder {
        private String mTestDeviceId;

        public Builder addTestDevice(String testDeviceId) {
            mTestDeviceId = testDeviceId;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mTestDeviceId);
        }
    }
}
