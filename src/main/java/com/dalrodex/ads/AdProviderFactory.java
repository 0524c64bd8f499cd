/*
 * Turns a provider class name into a configured ad provider instance, or null. getAdProvider loads
 * the named class, matches the name against the adapter constants, and passes the loaded class to
 * one private builder per adapter. Each builder reads that adapter's setup values from
 * AdManager.getProviderId and returns null when a required value is empty; otherwise it calls a
 * declared constructor by reflection with the activity and those values. Reflection failures are
 * caught in getAdProvider and also yield null, so callers receive a ready instance or null and
 * never a checked exception. Only the banner builder receives the container argument.
 */
package com.dalrodex.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dalrodex.utils.L;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This class is responsible for instantiating the supported {@code AdProvider}s (banners, interstitials and videos).
 * 
 */
public class AdProviderFactory {
    
    private static final String TAG = AdProviderFactory.class.getSimpleName();
    
    /**
     * Fully qualified names that getAdProvider compares with equals, so a caller must pass one of
     * them verbatim. A different name that still loads matches no branch and yields null.
     */
    public static final String AD_MOB_BANNER_ADAPTER_CLASS = "com.dalrodex.ads.adapters.AdMobBannerAdapter";
    public static final String AD_MOB_INTERSTITIAL_ADAPTER_CLASS = "com.dalrodex.ads.adapters.AdMobInterstitialAdapter";
    public static final String START_APP_ADAPTER_CLASS = "com.dalrodex.ads.adapters.StartAppAdapter";
    public static final String AD_COLONY_ADAPTER_CLASS = "com.dalrodex.ads.adapters.AdColonyAdapter";
    public static final String CHARTBOOST_ADAPTER_CLASS = "com.dalrodex.ads.adapters.ChartboostAdapter";
    public static final String VUNGLE_ADAPTER_CLASS = "com.dalrodex.ads.adapters.VungleAdapter";
    public static final String MILLENIAL_MEDIA_ADAPTER_CLASS = "com.dalrodex.ads.adapters.MillennialMediaInterstitialAdapter";
    /**
     * In charge of instanting a supported Ad Provider by passing the provider's setup parameters to a 
     * {@link BaseAdProvider} implementation constructor, via reflection, which manages the Ad Provider.
     * 
     * Returns {@code null} if the provider class is unknown, cannot be instantiated, or its setup parameters
     * from {@link AdManager} are missing.
     * 
     * @param adProvider class name of the provider to instantiate
     * @param adManager source of the provider's setup parameters
     * @param activity activity in which the ad provider will operate. most "Interstitial" ad providers need it. Banner ad providers require it as well.
     * @return the ad provider instance related to the requested provider
     */
    @SuppressWarnings("unchecked")
    public static BaseAdProvider getAdProvider(String adProvider, AdManager adManager, Activity activity) {
        
        // Delegates with a null container, so a banner requested through this overload gets a null
        // ViewGroup in its constructor. The other builders never receive the container.
        return getAdProvider(adProvider, adManager, activity, null);
    }
        
    /**
     * The class is loaded before any name matching. If a name equal to one of the constants is not
     * on the classpath, for example VUNGLE_ADAPTER_CLASS, Class.forName throws
     * ClassNotFoundException, and the method returns null without calling any builder.
     */
    @SuppressWarnings("unchecked")
    public static BaseAdProvider getAdProvider(String adProvider, AdManager adManager, Activity activity, ViewGroup container) {

        // Declared outside the try so the catch blocks can read it. It is still null only when
        // Class.forName fails, which is why the ClassNotFoundException handler names the
        // adProvider string instead.
        Class providerClass = null;
        try{
            providerClass = Class.forName(adProvider);
            // Exact string dispatch. Each branch returns the builder's result directly, including
            // null when that builder finds its setup values empty.
            if(adProvider.equals(AD_MOB_BANNER_ADAPTER_CLASS)){
                return getAdMobBannerAdapter(providerClass, adManager, activity, container);
            }
            
            else if(adProvider.equals(AD_MOB_INTERSTITIAL_ADAPTER_CLASS)){
                return getAdMobInterstitialAdapter(providerClass, adManager, activity);
            }
            
            else if(adProvider.equals(START_APP_ADAPTER_CLASS)){
                return getStartAppAdapter(providerClass, adManager, activity);
            }
            
            else if(adProvider.equals(AD_COLONY_ADAPTER_CLASS)){
                return getAdColonyAdapter(providerClass, adManager, activity);
            }

            else if(adProvider.equals(CHARTBOOST_ADAPTER_CLASS)){
                return getChartboostAdapter(providerClass, adManager, activity);
            }
            else if(adProvider.equals(MILLENIAL_MEDIA_ADAPTER_CLASS)){
                 return getMillenialMediaAdapter(providerClass, adManager, activity);
            }
            else if(adProvider.equals(VUNGLE_ADAPTER_CLASS)){
                return getVungleAdapter(providerClass, adManager, activity);
            }
        }
        catch(InstantiationException e){
            L.d("%s Unable to instansiate %s.", e.getClass().getSimpleName(), providerClass.getName());
            return null;
        }
        catch(IllegalAccessException e){
            L.d("%s Unable to instansiate %s.", e.getClass().getSimpleName(), providerClass.getName());
            return null;
        }
        catch (InvocationTargetException e) {
            L.d("%s Unable to instansiate %s.", e.getClass().getSimpleName(), providerClass.getName());
            // Only this handler prints the stack trace. The exception wraps the error thrown
            // inside the adapter's own constructor, and the printed trace includes that cause.
            e.printStackTrace();
            return null;
        }
        catch (NoSuchMethodException e) {
            // Thrown when the loaded class has no declared constructor with the exact parameter
            // types the builder asks for.
            L.d("%s Unable to instansiate %s.", e.getClass().getSimpleName(), providerClass.getName());
            return null;
        } catch (ClassNotFoundException e) {
            L.d("%s Unable to instansiate %s.", e.getClass().getSimpleName(), adProvider);
            return null;
        }
        // Reached only when the class loads but its name equals none of the constants, so nothing
        // is instantiated.
        return null;
    }
    
    /**
     * will be instantiated only if the setup parameters passed by {@link AdManager} are valid. Otherwise {@code null} will be
     * returned
     */
    @SuppressWarnings("rawtypes")
    private static BaseAdProvider getAdMobBannerAdapter(Class providerClass, AdManager adManager, Activity activity, ViewGroup container)
            throws InvocationTargetException, InstantiationException, NoSuchMethodException, IllegalAccessException {
        
        BaseAdProvider adProvider;
        
        Constructor<BaseAdProvider> constructor;
        
        // Only the banner ad unit id decides whether banners are created. The test device id is
        // forwarded without a check, so the adapter may receive null or an empty value for it.
        String admobBannersAdUnitId = adManager.getProviderId(AdManager.KnownProviders.Admob, "BannersAdUnitId");
        String admobTestDeviceId = adManager.getProviderId(AdManager.KnownProviders.Admob, "TestDeviceId");
        
        // Check if Admob Banners are enabled or not
        if(!TextUtils.isEmpty(admobBannersAdUnitId)) {
            
            // The adapter must declare exactly (Activity, ViewGroup, String, String) in this
            // order. Any other signature raises NoSuchMethodException, which getAdProvider turns
            // into null.
            constructor = providerClass.getDeclaredConstructor(Activity.class, ViewGroup.class, String.class, String.class);
            // Allows a non-public constructor to be invoked. Without it, newInstance on a private
            // constructor throws IllegalAccessException.
            constructor.setAccessible(true);
            
            // Argument order must match the looked-up parameter types; the two strings are both
            // String, so swapping them would compile and silently pass the wrong ids.
            adProvider = constructor.newInstance(activity, container, admobBannersAdUnitId, admobTestDeviceId);
            L.d("%s - AdMob Banners Enabled, AdUnitId = %s, TestDeviceId = %s", "Ads_Management", admobBannersAdUnitId, admobTestDeviceId);
        }
        else {
            L.d("%s - AdMob Banners Disabled", "Ads_Management");
            adProvider = null;
        }
        
        return adProvider;
    }
    
    /**
     * Same pattern as the banner builder but without a container. The interstitial ad unit id must
     * be non-empty, while the test device id is forwarded as is, to a (Activity, String, String)
     * constructor.
     */
    @SuppressWarnings("rawtypes")
    private static BaseAdProvider getAdMobInterstitialAdapter(Class providerClass, AdManager adManager, Activity activity)
            throws InvocationTargetException, InstantiationException, NoSuchMethodException, IllegalAccessException {
        
        BaseAdProvider adProvider;
        
        Constructor<BaseAdProvider> constructor;
        
        String admobInterstitialsAdUnitId = adManager.getProviderId(AdManager.KnownProviders.Admob, "InterstitialsAdUnitId");
        String admobTestDeviceId = adManager.getProviderId(AdManager.KnownProviders.Admob, "TestDeviceId");
        
        if(!TextUtils.isEmpty(admobInterstitialsAdUnitId)) {
            constructor = providerClass.getDeclaredConstructor(Activity.class, String.class, String.class);
            constructor.setAccessible(true);
            
            adProvider = constructor.newInstance(activity, admobInterstitialsAdUnitId, admobTestDeviceId);
            L.d("%s - AdMob Interstitials Enabled, AdUnitId = %s, TestDeviceId = %s", "Ads_Management", admobInterstitialsAdUnitId, admobTestDeviceId);
        }
        else {
            L.d("%s - AdMob Interstitials Disabled", "Ads_Management");
            adProvider = null;
        }
        
        return adProvider;
    }
    
    @SuppressWarnings("rawtypes")
    private static BaseAdProvider getStartAppAdapter(Class providerClass, AdManager adManager, Activity activity)
            throws InvocationTargetException, InstantiationException, NoSuchMethodException, IllegalAccessException {
        
        BaseAdProvider adProvider = null;
        
        Constructor<BaseAdProvider> constructor;
        
        String startAppDeveloperId = adManager.getProviderId(AdManager.KnownProviders.Startapp, "DeveloperId");
        String startAppAppId = adManager.getProviderId(AdManager.KnownProviders.Startapp, "AppId");
        
        // Both ids are required. If DeveloperId comes back null while AppId is set,
        // TextUtils.isEmpty(startAppDeveloperId) is true, the condition fails, and the builder
        // returns null without looking up any constructor.
        if(!TextUtils.isEmpty(startAppDeveloperId) && !TextUtils.isEmpty(startAppAppId)) {
                        
            constructor = providerClass.getDeclaredConstructor(Activity.class, String.class, String.class);
            constructor.setAccessible(true);
            
            // The developer id goes first and the app id second; both are String parameters, so
            // the order is not checked by the lookup.
            adProvider = constructor.newInstance(activity, startAppDeveloperId, startAppAppId);
            L.d("%s - StartApp Interstitials Enabled, DeveloperId = %s, AppId = %s", "Ads_Management", startAppDeveloperId, startAppAppId);
        }
        else {
            L.d("%s - StartApp Interstitials Disabled", "Ads_Management");
            adProvider = null;
        }
        
        return adProvider;
    }
    
    @SuppressWarnings("rawtypes")
    private static BaseAdProvider getAdColonyAdapter(Class providerClass, AdManager adManager, Activity activity)
            throws InvocationTargetException, InstantiationException, NoSuchMethodException, IllegalAccessException {
        
        BaseAdProvider adProvider;
        
        Constructor<BaseAdProvider> constructor;
        
        String adColonyAppId = adManager.getProviderId(AdManager.KnownProviders.Adcolony, "AppId");
        String adColonyZoneId = adManager.getProviderId(AdManager.KnownProviders.Adcolony, "VideoZoneId");
        String adColonyIncentivisedZoneId = adManager.getProviderId(AdManager.KnownProviders.Adcolony, "IncentivisedVideoZoneId");
        
        // All three ids must be non-empty. A missing incentivised zone id alone disables the whole
        // adapter, even when the regular zone id is present.
        if(!TextUtils.isEmpty(adColonyAppId) && !TextUtils.isEmpty(adColonyZoneId) && !TextUtils.isEmpty(adColonyIncentivisedZoneId)) {
            constructor = providerClass.getDeclaredConstructor(Activity.class, String.class, String.class, String.class);
            constructor.setAccessible(true);
            // Written before newInstance, so this message appears even when the adapter
            // constructor then throws and getAdProvider returns null.
            L.d("%s - AdColony Video Ads Enabled, AppId = %s, VideoZoneId = %s IncentivisedVideoZoneId = %s", "Ads_Management", adColonyAppId, adColonyZoneId, adColonyIncentivisedZoneId);
            // The two zone ids follow the app id in the order regular, then incentivised, matching
            // the four-parameter lookup.
            adProvider = constructor.newInstance(activity, adColonyAppId, adColonyZoneId, adColonyIncentivisedZoneId);
        }
        else {
            L.d("%s - AdColony Videos Disabled", "Ads_Management");
            adProvider = null;
        }
        
        return adProvider;
    }
    
    @SuppressWarnings("rawtypes")
    private static BaseAdProvider getChartboostAdapter(Class providerClass, AdManager adManager, Activity activity)
            throws InvocationTargetException, InstantiationException, NoSuchMethodException, IllegalAccessException {
        
        BaseAdProvider adProvider;
        
        Constructor<BaseAdProvider> constructor;

        String chartboostAppId = adManager.getProviderId(AdManager.KnownProviders.Chartboost, "AppId");
        String chartboostAppSignature = adManager.getProviderId(AdManager.KnownProviders.Chartboost, "AppSignature");
        
        // The app id and the app signature are both required; either one empty returns null.
        if(!TextUtils.isEmpty(chartboostAppId) && !TextUtils.isEmpty(chartboostAppSignature)) {
                        
            constructor = providerClass.getDeclaredConstructor(Activity.class, String.class, String.class);
            constructor.setAccessible(true);
            
            adProvider = constructor.newInstance(activity, chartboostAppId, chartboostAppSignature);
            // The app signature is secret and is not written to the log
            L.d("%s - Chartboost Interstitials Enabled, AppId = %s, AppSignature = %s", "Ads_Management", chartboostAppId, "***");
        }
        else {
            L.d("%s - Chartboost Interstitials Disabled", "Ads_Management");
            adProvider = null;
        }
        
        return adProvider;
    }
    
  
    @SuppressWarnings("rawtypes")
    private static BaseAdProvider getMillenialMediaAdapter(Class providerClass, AdManager adManager, Activity activity) 
            throws InvocationTargetException, InstantiationException, NoSuchMethodException, IllegalAccessException {

        BaseAdProvider adProvider;
        // Final because it is assigned at most once, only in the enabled branch; the disabled
        // branch never reads it.
        final Constructor<BaseAdProvider> constructor;
        
        String millenialMediaAppId = adManager.getProviderId(AdManager.KnownProviders.MillennialMedia, "AppId");
        
        // Only an app id is needed, and it is passed to a two-parameter (Activity, String)
        // constructor.
        if(!TextUtils.isEmpty(millenialMediaAppId)) {
            constructor = providerClass.getDeclaredConstructor(Activity.class, String.class);
            constructor.setAccessible(true);
            adProvider = constructor.newInstance(activity, millenialMediaAppId);
            L.d("%s - MillennialMedia Enabled with AppId = %s", "Ads_Management", millenialMediaAppId);
            
        } else {
            L.d("%s - MillennialMedia Disabled", "Ads_Management");
            adProvider = null;
        }
    
        return adProvider;
    
    }
    
    @SuppressWarnings("rawtypes")
    private static BaseAdProvider getVungleAdapter(Class providerClass, AdManager adManager, Activity activity)
            throws InvocationTargetException, InstantiationException, NoSuchMethodException, IllegalAccessException {
        
        BaseAdProvider adProvider;
        final Constructor<BaseAdProvider> constructor;
        
        String vungleAppId = adManager.getProviderId(AdManager.KnownProviders.Vungle, "AppId");
        
        // Same single-id rule as the previous builder. If getProviderId returns null or an empty
        // value for AppId, no constructor is looked up and null is returned.
        if(!TextUtils.isEmpty(vungleAppId)){
                constructor = providerClass.getDeclaredConstructor(Activity.class, String.class);
                constructor.setAccessible(true);
                // Any exception thrown by the adapter constructor reaches getAdProvider wrapped in
                // InvocationTargetException, where it is printed and converted to null.
                adProvider = constructor.newInstance(activity, vungleAppId);
                L.d("%s - Vungle Video Ads Enabled with AppId: %s", "Ads_Management", vungleAppId);
        }
        else {
            L.d("%s - Vungle Video Ads Disabled", "Ads_Management");
            adProvider = null;
        }

        return adProvider;
    }
}
