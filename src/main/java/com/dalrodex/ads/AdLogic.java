package com.dalrodex.ads;

import com.dalrodex.ads.logic.BannerFilter;
import com.dalrodex.ads.logic.IncentivisedVideoAdsFilter;
import com.dalrodex.ads.logic.InterstitialFilter;
import com.dalrodex.ads.logic.VideoAdsFilter;
import com.dalrodex.services.location.Location;
import com.dalrodex.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chooses an ad provider per media type from config-ordered id lists and rotates round-robin
 * through them. The lists and rotation cursors are read and written only under mLock.
 */
public class AdLogic {

    /**
     * Passed to FileAdConfiguration, so a config change rebuilds every provider list through
     * initAdLogic.
     */
    public class ConfigChangedListener
    {
        public void onConfigChanged()
        {
            if (L.isEnabled()) {
                L.d("onConfigChanged listener - Config has changed! Re-initializing Ad Logic.");
            }
            initAdLogic();
        }
    }
    
    /**
     * the last seen user location
     */
    public static Location lastLocation = null;

    /**
     * Registered providers keyed by their ids with a type suffix - for fast access while iterating on
     * model config map.
     */
    private Map<String, BaseAdProvider> mIdsToAdProvidersMap = new HashMap<String, BaseAdProvider>();
    /**
     * Built at field initialization, so it exists before the constructor hands it to
     * FileAdConfiguration.
     */
    private ConfigChangedListener mConfigChangedListener = new ConfigChangedListener();

    /**
     * lastLocation is read only when initAdLogic runs, so a new location takes effect at the next
     * reinitialization. With no location, country and continent are null.
     */
    private String getUserContinent() {
        return lastLocation == null ? null : lastLocation.getmContinentCode();
    }

    private String getUserCountry() {
        return lastLocation == null ? null : lastLocation.getmCountryCode();
    }

    private String getUserOS() {
        return "ANDROID";
    }

    // List of insertion-ordered provider ids based on current model config
    private List<String> mVideoProvidersIds;
    /**
     * A null list means the config map had no entry for the type, and the getters then fall back
     * to every registered provider. An empty list means ads of that type are switched off.
     */
    private List<String> mIncentivisedVideoProvidersIds;
    private List<String> mInterstitialProvidersIds;
    private List<String> mBannerProvidersIds;
    // List of all insertion ordered provider ids
    private List<String> mDefaultVideoProvidersIds;
    /**
     * Every id registered for the type, in registration order. The getters use this only when the
     * config list for that type is null.
     */
    private List<String> mDefaultIncentivisedVideoProvidersIds;
    private List<String> mDefaultInterstitialProvidersIds;
    private List<String> mDefaultBannerProvidersIds;

    /**
     * Rotation cursors. After a hit, each getter leaves its cursor one past the returned provider,
     * so the next request starts with the following entry. initAdLogic does not reset them.
     */
    private int mLastSavedVideoProviderIndex = 0;
    private int mLastSavedIncentivisedVideoProviderIndex = 0;
    private int mLastSavedInterstitialProviderIndex = 0;
    private int mLastSavedBannerProviderIndex = 0;

    private AdConfiguration mAdConfiguration;

    /**
     * register() and getRegisteredProviders() run without this lock.
     */
    private Object mLock = new Object();

    /**
     * Every successful lookup in loadOrderedProviderIds overwrites these. initAdLogic loads VIDEO,
     * INCENTIVISED_VIDEO, INTERSTITIAL, BANNER in that order, so they describe the last of those
     * types that found an entry.
     */
    private String mConfigOrigin = "GameDefault";
    private String mConfigLocation = "Unknown";

    /**
     * A null configURL selects MockAdConfiguration. Both branches create the default lists before
     * initAdLogic and before any register call, which adds to them.
     */
    public AdLogic(String configURL) {
        if(L.isEnabled()) {
            L.d("Initializing Ad Logic with Config URL: %s", configURL);
        }

        if (configURL != null) {
            mDefaultVideoProvidersIds = new ArrayList<String>();
            mDefaultIncentivisedVideoProvidersIds = new ArrayList<String>();
            mDefaultInterstitialProvidersIds = new ArrayList<String>();
            mDefaultBannerProvidersIds = new ArrayList<String>();
            mAdConfiguration = new FileAdConfiguration(configURL, mConfigChangedListener);
        } else {
            if(L.isEnabled()) {
                L.d("Using Mock Ad configuration");
            }
            mAdConfiguration = new MockAdConfiguration(configURL);
            mDefaultVideoProvidersIds = new ArrayList<String>();
            mDefaultIncentivisedVideoProvidersIds = new ArrayList<String>();
            mDefaultInterstitialProvidersIds = new ArrayList<String>();
            mDefaultBannerProvidersIds = new ArrayList<String>();
        }

        initAdLogic();
    }

    /**
     * Private method for loading provider ids (according to config map, OS and location)
     * @param OS User OS
     * @param continent User continent
     * @param country User country
     * @return A List of ordered providers, or null if the config has no matching entry
     */
    private List<String> loadOrderedProviderIds(String type, String OS, String country, String continent) {
        if (L.isEnabled()) {
            L.d("Initializing providers for - Type: %s , OS: %s Country: %s, Continent: %s", type,OS,country,continent);
        }
        List<String> providersIds = new ArrayList<String>();
        Map<AdConfigurationParameters, List<String>> modelsHash = mAdConfiguration.getAdConfigurationMap();

        if (modelsHash != null) {
            // Precedence is country, then continent, then the "*" wildcard. The first match wins
            // and lists are never merged, so a country entry hides the continent and default
            // entries for the same OS and type.
            AdConfigurationParameters countryConfig = new AdConfigurationParameters(country, OS, type);
            AdConfigurationParameters continentConfig = new AdConfigurationParameters(continent, OS, type);
            AdConfigurationParameters defaultConfig = new AdConfigurationParameters("*", OS, type);

            List<String> countryProviders = modelsHash.get(countryConfig);
            List<String> continentProviders = modelsHash.get(continentConfig);
            List<String> defaultProviders = modelsHash.get(defaultConfig);

            if (countryProviders != null) {
                if (L.isEnabled()) {
                    L.d("Loading providers based on country.");
                }
                mConfigOrigin = "Country";
                mConfigLocation = country;
                providersIds.addAll(countryProviders);
            } else if (continentProviders != null) {
                if (L.isEnabled()) {
                    L.d("Loading providers based on continent.");
                }
                mConfigOrigin = "Continent";
                mConfigLocation = continent;
                providersIds.addAll(continentProviders);
            } else if (defaultProviders != null) {
                if (L.isEnabled()) {
                    L.d("Loading providers based on default entries.", "Ads_Management");
                }
                mConfigOrigin = "Default";
                mConfigLocation = "*";
                providersIds.addAll(defaultProviders);
            } else {
                if (L.isEnabled()) {
                    L.e("No default entries available! Check the config file. (Using bootstrap configuration...)");
                }
                // If the map is null, an empty list is returned instead, which the getters treat
                // as "configured empty" and answer with null.
                providersIds = null;
            }
        }

        return providersIds;
    }

    public AdConfiguration getAdConfig() {
        return mAdConfiguration;
    }

    /**
     * Return relevant banner provider based on given matcher.
     *
     * @param matcher To be used for filtering the configured providers based on current needs in the view.
     * @return      null                    If the banner providers list is configured to be empty<br>
     *              A valid banner provider which is accepted by matcher and has a cached banner.
     * @throws ProviderUnavailableException If none of the providers is available.
     */
    public BannerProvider getBannerProvider(BannerFilter matcher, String place, boolean shouldReport) throws ProviderUnavailableException {
        // Returns null at once if the config list is empty. Otherwise it tries each id once,
        // starting at the cursor, and throws if none is accepted and cached.
        List<String> bannerProviderIds = null;

        synchronized (mLock) {
            if (mBannerProvidersIds != null) {
                if (mBannerProvidersIds.isEmpty()) {
                    if (L.isEnabled()) {
                        L.d("%s - Banner providers list configured to be empty. Skipping...", "Ads_Management");
                    }
                    return null;
                }
                if (L.isEnabled()) {
                    L.d("%s - Searching for an available banner provider...", "Ads_Management");
                }
                bannerProviderIds = mBannerProvidersIds;
            } else {
                if (L.isEnabled()) {
                    L.d("%s - Banner providers not initialized from config file. Searching for any available registered provider...", "Ads_Management");
                }
                // With no config list and no banner provider registered, this list is empty, the
                // loop never runs, and the method throws.
                bannerProviderIds = mDefaultBannerProvidersIds;
            }

            String providerKey = "";
            BannerProvider validBannerProvider = null;

            // A reload can shorten the list below a saved cursor, so the cursor restarts at the
            // head.
            if (mLastSavedBannerProviderIndex >= bannerProviderIds.size()) {
                mLastSavedBannerProviderIndex = 0;
            }

            // Find first available banner provider
            for (int i=0; i<bannerProviderIds.size(); i++) {
                // The modulo wraps the scan. With size 3 and the cursor at 2, the scan checks
                // indexes 2, 0, 1.
                int bannerProviderIndex = mLastSavedBannerProviderIndex % bannerProviderIds.size();
                // 1-based priority for reports. Index 0 is reported as Priority=1.
                int currentPosition = bannerProviderIndex+1;
                // The suffix must match the one register() used, or the lookup finds nothing.
                providerKey = bannerProviderIds.get(bannerProviderIndex) + "_Banner";
                BannerProvider currentProvider = (BannerProvider)mIdsToAdProvidersMap.get(providerKey);

                if (currentProvider != null) {
                    if (L.isEnabled()) {
	                    L.d("%s - Checking provider: %s", "Ads_Management", currentProvider.getId());
                    }

	                if (matcher.accept(currentProvider) && currentProvider.hasCachedBanner()) {
                        if (L.isEnabled()) {
	                        L.d("%s - Provider accepted %s", "Ads_Management", currentProvider.getId());
                        }
	                    validBannerProvider = currentProvider;
	                    // The break skips the increment at the end of the loop, so the cursor ends
	                    // one past the hit. Example: cursor 0 with a hit at index 1 leaves it at
	                    // 2.
	                    mLastSavedBannerProviderIndex++; // Forward to the next provider when we return to this request
	                    break;
	                } else if (!matcher.accept(currentProvider)) {
	                    // place is appended right after the priority number with no separator.
	                    if (shouldReport) AdManager.report("DisplayAd/Result=NotApplicable/Priority=" + currentPosition + place + "/MediaType=Banner/AdProvider=" + currentProvider.getId());
	                } else if (!currentProvider.hasCachedBanner()) {
	                    if (shouldReport) AdManager.report("DisplayAd/Result=NotCached/Priority=" + currentPosition + place + "/MediaType=Banner/AdProvider=" + currentProvider.getId());
	                }
                } else {
                    // An id with no registered provider is skipped and never reported. It still
                    // advances the cursor.
                    if (L.isEnabled()) {
                        L.d("%s - Provider Key doesn't exist: %s. Please check config file.", "Ads_Management", providerKey);
                    }
                }

                mLastSavedBannerProviderIndex++;
            }


            // Also reached when the list is non-empty but none of its ids is registered.
            if (validBannerProvider == null) {
                throw new ProviderUnavailableException("None of the valid providers are available");
            }

            return validBannerProvider;
        }
    }

    /**
     * Gets the id of the ad configuration
     */
    public String getConfigurationId() {
        return mAdConfiguration.getId();
    }

    /**
     * @return one of "GameDefault", "Country", "Continent", "Default"
     */
    public String getConfigurationOrigin() {
        return mConfigOrigin;
    }

    /**
     * Return relevant incentivised video provider based on given matcher.
     *
     * @param matcher To be used for filtering the configured providers based on current needs in the view.
     * @return      null                    If the incentivised video providers list is configured to be empty<br>
     *              A valid incentivised video provider which is accepted by matcher and has a cached ad.
     * @throws ProviderUnavailableException If none of the providers is available.
     */
    public IncentivisedVideoAdProvider getIncentivisedVideoAdProvider(IncentivisedVideoAdsFilter matcher, String place, boolean shouldReport) throws ProviderUnavailableException {
        // Same selection and rotation as getBannerProvider, over the incentivised video list and
        // cursor.
        List<String> incentivisedVideoProviderIds = null;
        synchronized (mLock) {
            if (mIncentivisedVideoProvidersIds != null) {
                if (mIncentivisedVideoProvidersIds.isEmpty()) {
                    if (L.isEnabled()) {
                        L.d("Incentivised video providers list configured to be empty. Skipping...");
                    }
                    return null;
                }
                if(L.isEnabled()) {
                    L.d("Searching for an available incentivised video ad provider...");
                }
                incentivisedVideoProviderIds = mIncentivisedVideoProvidersIds;
            }  else {
                if (L.isEnabled()) {
                    L.d("Incentivised video providers not initialized from config file. Searching for any available registered provider...");
                }
                incentivisedVideoProviderIds = mDefaultIncentivisedVideoProvidersIds;
            }

            IncentivisedVideoAdProvider validIncentivisedVideoAdProvider = null;
            String providerKey = "";

            // A shrunken list after a reload restarts the scan at the head.
            if (mLastSavedIncentivisedVideoProviderIndex >= incentivisedVideoProviderIds.size()) {
                mLastSavedIncentivisedVideoProviderIndex = 0;
            }

            // Find first available incentivised video provider
            for (int i=0; i<incentivisedVideoProviderIds.size(); i++) {
                // The modulo wraps the scan back to the head after the last id.
                int incentivisedVideoProviderIndex = mLastSavedIncentivisedVideoProviderIndex % incentivisedVideoProviderIds.size();
                int currentPosition = incentivisedVideoProviderIndex+1;
                providerKey = incentivisedVideoProviderIds.get(incentivisedVideoProviderIndex) + "_IncentivisedVideo";

                IncentivisedVideoAdProvider currentIncentivisedVideoProvider = (IncentivisedVideoAdProvider)mIdsToAdProvidersMap.get(providerKey);

                if (currentIncentivisedVideoProvider != null) {
                    if(L.isEnabled()) {
                        L.d("Checking provider: %s", currentIncentivisedVideoProvider.getId());
                    }

                    if (matcher.accept(currentIncentivisedVideoProvider) && currentIncentivisedVideoProvider.hasCachedIncentivisedVideoAd()) {
	                    if(L.isEnabled()) {
	                    	L.d("Provider accepted: %s", currentIncentivisedVideoProvider.getId());
	                    }
                        validIncentivisedVideoAdProvider = currentIncentivisedVideoProvider;
                        // The increment at the end of the loop is skipped on a hit, so the cursor
                        // ends one past the returned provider.
                        mLastSavedIncentivisedVideoProviderIndex++; // Forward to the next provider when we return to this request
                        break;
                    } else if (!matcher.accept(currentIncentivisedVideoProvider)) {
                        if (shouldReport) AdManager.report("DisplayAd/Result=NotApplicable/Priority=" + currentPosition + place + "/MediaType=IncentivisedVideo/AdProvider=" + currentIncentivisedVideoProvider.getId());
                    } else if (!currentIncentivisedVideoProvider.hasCachedIncentivisedVideoAd()) {
                        if (shouldReport) AdManager.report("DisplayAd/Result=NotCached/Priority=" + currentPosition + place + "/MediaType=IncentivisedVideo/AdProvider=" + currentIncentivisedVideoProvider.getId());
                    }
                } else {
                	if (L.isEnabled()) {
                        L.e("Provider Key doesn't exist: %s. Please check config file.", providerKey);
                    }
                }

                mLastSavedIncentivisedVideoProviderIndex++;
            }

            if (validIncentivisedVideoAdProvider == null) {
                throw new ProviderUnavailableException("None of the valid providers are available");
            }

            return validIncentivisedVideoAdProvider;
        }
    }

    /**
     * Return relevant interstitial provider based on given filter.
     *
     * @param filter To be used for filtering the configured providers based on current needs in the view.
     * @return      null                    If the interstitial providers list is configured to be empty<br>
     *              A valid interstitial provider which is accepted by filter and has a cached interstitial.
     * @throws ProviderUnavailableException If none of the providers is available.
     */
    public InterstitialProvider getInterstitialProvider(InterstitialFilter filter, String place, boolean shouldReport) throws ProviderUnavailableException {
        // Same selection and rotation as getBannerProvider, over the interstitial list and cursor.
        List<String> interstitialProviderIds = null;
        synchronized (mLock) {
            if (mInterstitialProvidersIds != null) {
                if (mInterstitialProvidersIds.isEmpty()) {
                    if (L.isEnabled()) {
                        L.d("Interstitial providers list configured to be empty. Skipping...");
                    }
                    return null;
                }
                if(L.isEnabled()) {
                    L.d("Searching for an available interstitial provider...");
                }

                interstitialProviderIds = mInterstitialProvidersIds;
            } else {
                if (L.isEnabled()) {
                    L.d("Interstitial providers not initialized from config file. Searching for any available registered provider...");
                }
                interstitialProviderIds = mDefaultInterstitialProvidersIds;
            }

            InterstitialProvider validInterstitialProvider = null;
            String providerKey = "";

            if (mLastSavedInterstitialProviderIndex >= interstitialProviderIds.size()) {
                mLastSavedInterstitialProviderIndex = 0;
            }

            // Find first available interstitial provider
            for (int i=0; i<interstitialProviderIds.size(); i++) {
                // The modulo wraps the scan back to the head after the last id.
                int interstitialProviderIndex = mLastSavedInterstitialProviderIndex % interstitialProviderIds.size();
                int currentPosition = interstitialProviderIndex+1;
                providerKey = interstitialProviderIds.get(interstitialProviderIndex) + "_Interstitial";

                InterstitialProvider currentInterstitialProvider = (InterstitialProvider)mIdsToAdProvidersMap.get(providerKey);

                if (currentInterstitialProvider != null) {
                    if (L.isEnabled()) {
                        L.d("Checking provider: %s", currentInterstitialProvider.getId());
                    }
                    if (filter.accept(currentInterstitialProvider) && currentInterstitialProvider.hasCachedInterstitial()) {
                    	if(L.isEnabled()) {
                    		L.d("Provider accepted: %s", currentInterstitialProvider.getId());
                    	}
                        validInterstitialProvider = currentInterstitialProvider;
                        // The increment at the end of the loop is skipped on a hit, so the cursor
                        // ends one past the returned provider.
                        mLastSavedInterstitialProviderIndex++; // Forward to the next provider when we return to this request
                        break;
                    } else if (!filter.accept(currentInterstitialProvider)) {
                        if (shouldReport) AdManager.report("DisplayAd/Result=NotApplicable/Priority=" + currentPosition + place + "/MediaType=Interstitial/AdProvider=" + currentInterstitialProvider.getId());
                    } else if (!currentInterstitialProvider.hasCachedInterstitial()) {
                        if (shouldReport) AdManager.report("DisplayAd/Result=NotCached/Priority=" + currentPosition + place + "/MediaType=Interstitial/AdProvider=" + currentInterstitialProvider.getId());
                    }
                } else {
                	if (L.isEnabled()) {
                        L.e("Provider Key doesn't exist: %s. Please check config file.", providerKey);
                    }
                }

                mLastSavedInterstitialProviderIndex++;
            }

            if (validInterstitialProvider == null) {
                throw new ProviderUnavailableException("None of the valid providers are available");
            }

            return validInterstitialProvider;
        }
    }

    /**
     *
     * @return List of all registered providers.
     */
    public List<BaseAdProvider> getRegisteredProviders() {
        // A provider registered for several media types is stored under several keys. The contains
        // check lists it once. The order follows HashMap iteration, which is unspecified.
        List<BaseAdProvider> allProviders = new ArrayList<BaseAdProvider>();

        for (BaseAdProvider currentProvider : mIdsToAdProvidersMap.values()) {
            if (!allProviders.contains(currentProvider)) {
                allProviders.add(currentProvider);
            }
        }

        return allProviders;
    }


    /**
     * Returns the selected location in the config that resulted in the current configuration.
     *
     * @return the user country, the user continent, "*" for default entries, or "Unknown"
     */
    public String getSelectedLocation() {
        return mConfigLocation;
    }

    /**
     * Return relevant video provider based on given filter.
     *
     * @param filter To be used for filtering the configured providers based on current needs in the view.
     * @return      null                    If the video providers list is configured to be empty<br>
     *              A valid video provider which is accepted by filter and has a cached video ad.
     * @throws ProviderUnavailableException If none of the providers is available.
     */
    public VideoAdProvider getVideoAdProvider(VideoAdsFilter filter, String place, boolean shouldReport) throws ProviderUnavailableException {
        // Same selection and rotation as getBannerProvider, over the video list and cursor.
        List<String> videoProviderIds = null;
        synchronized (mLock) {
            if (mVideoProvidersIds != null) {
                if (mVideoProvidersIds.isEmpty()) {
                    if (L.isEnabled()) {
                        L.d("Video providers list configured to be empty. Skipping...");
                    }
                    return null;
                }
                if(L.isEnabled()) {
                    L.d("Searching for an available video ad provider...");
                }
                videoProviderIds = mVideoProvidersIds;
            } else {
                if (L.isEnabled()) {
                    L.d("Video providers not initialized from config file. Searching for any available registered provider...");
                }
                videoProviderIds = mDefaultVideoProvidersIds;
            }

            VideoAdProvider validVideoProvider = null;
            String providerKey = "";

            if (mLastSavedVideoProviderIndex >= videoProviderIds.size()) {
                mLastSavedVideoProviderIndex = 0;
            }

            // Find first available video provider
            for (int i=0; i<videoProviderIds.size(); i++) {
                // The modulo wraps the scan back to the head after the last id.
                int videoProviderIndex = mLastSavedVideoProviderIndex % videoProviderIds.size();
                int currentPosition = videoProviderIndex+1;
                providerKey = videoProviderIds.get(videoProviderIndex) + "_Video";

                VideoAdProvider currentVideoProvider = (VideoAdProvider)mIdsToAdProvidersMap.get(providerKey);

                if (currentVideoProvider != null) {
                    if(L.isEnabled()) {
                        L.d("Checking provider: %s", currentVideoProvider.getId());
                    }
                    if (filter.accept(currentVideoProvider) && currentVideoProvider.hasCachedVideoAd()) {
	                    if(L.isEnabled()) {
	                    	L.d("Provider accepted: %s", currentVideoProvider.getId());
	                    }
                        validVideoProvider = currentVideoProvider;
                        // The increment at the end of the loop is skipped on a hit, so the cursor
                        // ends one past the returned provider.
                        mLastSavedVideoProviderIndex++; // Forward to the next provider when we return to this request
                        break;
                    } else if (!filter.accept(currentVideoProvider)) {
                        if (shouldReport) AdManager.report("DisplayAd/Result=NotApplicable/Priority=" + currentPosition + place + "/MediaType=Video/AdProvider=" + currentVideoProvider.getId());
                    } else if (!currentVideoProvider.hasCachedVideoAd()) {
                        if (shouldReport) AdManager.report("DisplayAd/Result=NotCached/Priority=" + currentPosition + place + "/MediaType=Video/AdProvider=" + currentVideoProvider.getId());
                    }
                } else {
                	if (L.isEnabled()) {
                        L.e("Provider Key doesn't exist: %s. Please check config file.", providerKey);
                    }
                }

                mLastSavedVideoProviderIndex++;
            }

            if (validVideoProvider == null) {
                throw new ProviderUnavailableException("None of the valid providers are available");
            }

            return validVideoProvider;
        }
    }

    /**
     * Used to allow re-initialization of the registered providers
     */
    public void initAdLogic() {
        // The whole rebuild runs under mLock, so a getter never sees old lists for some types and
        // new ones for others.
        synchronized (mLock) {
            if (L.isEnabled()) {
                L.d("Initializing Provider IDs used according to config map");
            }
            if(mVideoProvidersIds != null) {
                mVideoProvidersIds = null;
            }

            if(mIncentivisedVideoProvidersIds != null) {
                mIncentivisedVideoProvidersIds = null;
            }

            if(mBannerProvidersIds != null) {
                mBannerProvidersIds = null;
            }

            if(mInterstitialProvidersIds != null) {
                mInterstitialProvidersIds = null;
            }

            String userOS = getUserOS();
            String userCountry = getUserCountry();
            String userContinent = getUserContinent();

            // Each type resolves on its own. Video may come from a country entry while banners
            // come from the default entry.
            mVideoProvidersIds = loadOrderedProviderIds("VIDEO", userOS, userCountry, userContinent);
            mIncentivisedVideoProvidersIds = loadOrderedProviderIds("INCENTIVISED_VIDEO", userOS, userCountry, userContinent);
            mInterstitialProvidersIds = loadOrderedProviderIds("INTERSTITIAL", userOS, userCountry, userContinent);
            mBannerProvidersIds = loadOrderedProviderIds("BANNER", userOS, userCountry, userContinent);
        }
    }

    /**
     * Register a new banner provider.
     * @param provider To register.
     */
    public void register(BannerProvider provider) {
        // The type suffix lets one id be registered for several media types. Registering the same
        // id twice replaces the map entry but adds the id to the default list again, so the
        // fallback rotation visits it twice.
        mIdsToAdProvidersMap.put(provider.getId() + "_Banner", provider);
        mDefaultBannerProvidersIds.add(provider.getId());
    }

    /**
     * Register a new incentivised video ad provider
     * @param provider To register.
     */
    public void register(IncentivisedVideoAdProvider provider) {
        mIdsToAdProvidersMap.put(provider.getId() + "_IncentivisedVideo", provider);
        mDefaultIncentivisedVideoProvidersIds.add(provider.getId());

    }
    /**
     * Register a new interstitial provider.
     * @param provider To register.
     */
    public void register(InterstitialProvider provider) {
        mIdsToAdProvidersMap.put(provider.getId() + "_Interstitial", provider);
        mDefaultInterstitialProvidersIds.add(provider.getId());
    }

    /**
     * Register a new video provider
     * @param provider To register.
     */
    public void register(VideoAdProvider provider) {
        mIdsToAdProvidersMap.put(provider.getId() + "_Video", provider);
        mDefaultVideoProvidersIds.add(provider.getId());
    }

    /**
     * Whenever a new configuration might be available this method must be called
     */
    public void syncConfiguration() {
        // When a new configuration is found, the file configuration may trigger onConfigChanged
        // and so rebuild the provider lists.
        mAdConfiguration.syncConfiguration();
    }
}
