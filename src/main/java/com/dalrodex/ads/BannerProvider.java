package com.dalrodex.ads;

/**
 * Banner providers cache themselves (load on creation and again after a hide).
 */
public interface BannerProvider extends BaseAdProvider {
    boolean hasCachedBanner();

    void showBanner();

    void hideBanner();
}
