package com.dalrodex.playscapeapp;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.norrolio.logger.RemoteLogger;
import com.dalrodex.abtesting.ABTestingManager;
import com.dalrodex.abtesting.ExternalABTestingMethods;
import com.dalrodex.abtesting.IABTestingSubscriber;
import com.dalrodex.abtesting.amazon.AmazonABTestingManager;
import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.ServiceProvider;
import com.dalrodex.iap.AndroidRemoteLoggerAspect;
import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.L;
import com.dalrodex.utils.MoDi;

import java.io.File;
import java.io.IOException;
import java.util.List;

import norrolio.common.ExchangeMoDiMapper;
import norrolio.common.MoDiMapper;
import norrolio.common.DalrodexSdk;

/**********************************************************************************************************************
 * This class handles the startup of the Dalrodex SDK.
 * Partner should call the corresponding partner's method based on the partner's application class
 *         onCreate() from the partner's override Application.onCreate(). That is, the partner should
 *         override his on an application class and add the call for this method (onCreate()).
 *
 **********************************************************************************************************************
 */

public class DalrodexStartup {
    /* message for the log */
    private static final String TAG = DalrodexStartup.class.getSimpleName();

    /**
     * Looked up by name in callStartupCallback. When no class of this name is on the classpath,
     * startup goes on without an engine callback.
     */
    private static final String ENGINE_STARTUP_CLASS_NAME = "com.dalrodex.playscapeapp.EngineStartupCallback";

    private static final String L_TAG = "Dalrodex-Log";

    /**
     * Remote logger campaign for every package origin except Amazon. initRemoteLogger picks
     * between this and AMAZON_CAMPAIGN_ID.
     */
    private static final String GOOGLE_CAMPAIGN_ID = "game_log";

    private static final String AMAZON_CAMPAIGN_ID = "amazon_game_log";

    private static final int DEFAULT_CP_INIT_TIMEOUT = 10;

    /**
     * The only column requested from the attribution provider in getFbAttrId, and the one read
     * back from the cursor.
     */
    private static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";
    private static final Uri ATTRIBUTION_ID_CONTENT_URI = Uri
            .parse("content://com.facebook.katana.provider.AttributionIdProvider");

    private static final String BUNDLED_META_DATA_REPORTER_ID = "DALRODEX_REPORTER_ID";

    /* the singelton instance */
    private static final DalrodexStartup sInstance;

    private boolean mInitialized = false;

    private boolean mOnPreCreateInvoked = false;
    private boolean mOnCreateInvoked = false;

    private boolean mDebugMode;

    private DalrodexConfig mDalrodexConfig;

    /* used to manage ABTesting subscribers in the system */
    private ABTestingManager mABTestingManager = null;

    static {
        // Runs once, before the singleton exists, so the native methods below are linked before
        // any instance can call them. The C++ runtime is loaded before the library that links
        // against it. A load failure throws from class initialization, and the class cannot be
        // used.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("dalrodex_pubkit");
        sInstance = new DalrodexStartup();
    }

    /**
     * Package-private, so outside this package getInstance() is the only way to get an instance.
     */
    DalrodexStartup() {
        /* Constructor is set to be Empty - used to prevent instantiation */
    }

    /**
     * gets the existing singleton instance of this object
     *
     * @return the existing instance
     */
    public static DalrodexStartup getInstance() {
        // Created eagerly in the static block; never null once the class has loaded.
        return sInstance;
    }

    /**
     * The method entry point for continuing the initialiazation of the
     * Dalrodex SDK - called from the Application class of the partner.
     * This will initialize the part of Dalrodex that is not dependent on Context
     *
     * @param app the application instance of the partner's application class
     * @throws Exception in any erroneous case
     */
    public void onPreCreate(Application app) throws Exception {
        // Set before any work, so a call that throws partway still counts and cannot be retried.
        if (mOnPreCreateInvoked) {
            throw new IllegalStateException("onPreCreate() cannot be called twice");
        }
        mOnPreCreateInvoked = true;

        AppContextHolder.setContext(app);

        /* singleton holding the configuration */
        mDalrodexConfig = DalrodexConfig.getInstance();
        /* set the base Context for config usage */
        mDalrodexConfig.setContext(app);

        // Read only after the config has its context. onCreate and the activity lifecycle read the
        // same flag again, so the mapper chosen here and the later exchange setup follow one
        // setting.
        if (DalrodexConfig.getInstance().getDalrodexExchangeEnabled() == true) {
            /* override MoDiMapper with ExchangeMoDiMapper */
            MoDi.overrideMapper(new ExchangeMoDiMapper());
        } else {
            /* override MoDiMapper with MoDiMapper */
            MoDi.overrideMapper(new MoDiMapper());
        }
    }

    /**
     * The method entry point for initialiazation of the Dalrodex SDK -
     * called from the Application class of the partner.
     *
     * @param app the application instance of the partner's application class
     * @throws Exception in any erroneous case
     */
    public void onCreate(Application app) throws Exception {
        // Requires onPreCreate first: mDalrodexConfig is assigned only there. Without it, initJni
        // fails with a NullPointerException on the config.
        if (mOnCreateInvoked) {
            throw new IllegalStateException("onCreate() cannot be called twice");
        }

        // Both flags are set before any step runs. isDalrodexInitialized() is then true even if a
        // later step throws, and a second call is rejected.
        mInitialized = true;
        mOnCreateInvoked = true;

        /* initializes JNI calls */
        initJni(app);

        /* set the debug mode after the config has the context */
        mDebugMode = mDalrodexConfig.getDebugMode();

        /* enable the logger <=> on debug mode */
        if (mDebugMode) {
            // Enabled before the later steps, so their L.isEnabled() checks already see debug
            // logging.
            L.enable(L_TAG);
        }

        /* init the RemoteLogger, needs to be initialized before any other use of the RemoteLogger */
        initRemoteLogger(app);

        // initialize the AB Testing system after the remote logger
        initABTestingSystem(app);

        /* execute engine's callback class, if exists */
        callStartupCallback(app);

        /* registers the automated event logger as listener */
        AutomatedEventLoger automatedEventLoger = new AutomatedEventLoger(app.getApplicationContext());
        AndroidRemoteLoggerAspect.initListener(automatedEventLoger);

        /* initialize the service provider */
        ServiceProvider.init(app);

        // init push manager
        IPushManager pushManger = ServiceProvider.getInstance(IPushManager.class);
        // Needs ServiceProvider.init(app) above to have run.
        pushManger.onStartup();

        /* check to see if Exchange was disabled by config file (and THEN initialized) */
        if (DalrodexConfig.getInstance().getDalrodexExchangeEnabled() == true) {
            /* initializes Dalrodex cross promotion functionality */
            initDalrodexCrossPromotion(app);
            L.d("dalrodex Exchange was initialiazed");
        } else {
            L.d("dalrodex Exchange wasn't initialized because it was disabled");
        }

        if (L.isEnabled()) {
            L.d("dalrodex startup on create finished");
        }
    }

    /**
     * Checks if the dalrodex manager was already initialized before.
     *
     * @return true if already initialized, false otherwise.
     */
    public boolean isDalrodexInitialized() {
        // True from the moment onCreate starts, not when it finishes.
        return mInitialized;
    }

    /**
     * Starts the cross promotion functionality.
     *
     * @param app the application instance of the partner's application class
     * @throws Exception in any erroneous case
     */
    private void initDalrodexCrossPromotion(Application app) throws Exception {
        final long start = System.currentTimeMillis();
        /* generate the settings for the cross promotion SDK */
        DalrodexSdk.Settings settings = initCrossPromotionSettings();

        /* initializes the cross promotion lifecycle listener */
        DalrodexSdk.LifecycleListener listener = DalrodexSdk.getLifecycleListener();
        // When the SDK exposes no listener, cross promotion gets no start call and the settings
        // are dropped.
        if (listener != null) {
            listener.onApplicationStart(app, settings);
        }

        if (L.isEnabled()) {
            L.d("DalrodexApp.onCreate() took: %d", System.currentTimeMillis() - start);
        }
    }

    /* initializes the Dalrodex cross promotion settings based on the provided config file */
    /**
     * Initiialize the cross promotion configuration settings as suppied by the config file (DalrodexConfig).
     *
     * @return the initialized config
     * @throws Exception in any erroneous case
     */
    private DalrodexSdk.Settings initCrossPromotionSettings() throws Exception {
        // Built fresh on each call from the current config; nothing is cached.
        DalrodexSdk.Settings settings = new DalrodexSdk.Settings();

        settings.catalogCategory = mDalrodexConfig.getCPMainCategory();
        settings.mobPartnerCampaignId = mDalrodexConfig.getMobPartnerCampaignId();
        settings.welcomeNotificationUrl = mDalrodexConfig.getCPWelcomeNotificationUrl();
        settings.userDataUpdateUrl = mDalrodexConfig.getCPUserDataUpdateUrl();
        settings.userDataLoginUrl = mDalrodexConfig.getCPuserDataLoginUrl();
        settings.syncCategoriesUrl = mDalrodexConfig.getCPCategoriesUrl();
        settings.syncResolutionsUrl = mDalrodexConfig.getCPResolutionsUrl();
        settings.syncCatalogUrl = mDalrodexConfig.getCPCatalogUrl();
        settings.syncMissionsUrl = mDalrodexConfig.getCPMissionsUrl();

        /* initializes from config file (integer) */
        settings.initDelaySeconds = mDalrodexConfig.getCPInitTimeout();

        // Copied as given with no range check, so any ordering between the min and max values is
        // left to the config.
        settings.initialFailureDelayMin = mDalrodexConfig.getCPSyncInitialFailureDelayMin();
        settings.failureRecedeFactor = mDalrodexConfig.getCPSyncFailureRecedeFactor();
        settings.maxFailureDelayMin = mDalrodexConfig.getCPSyncMaxFailureDelayMin();

        settings.minRandomDelaySec = mDalrodexConfig.getCPSyncMinRandomDelaySec();
        settings.maxRandomDelaySec = mDalrodexConfig.getCPSyncMaxRandomDelaySec();

        settings.minMinutesBetweenSyncs = mDalrodexConfig.getCPSyncMinMinutesBetweenSyncs();
        settings.periodicSyncMinutes = mDalrodexConfig.getCPSyncPeriodicSyncMinutes();
        settings.maxMinutesFromLastLaunch = mDalrodexConfig.getCPSyncMaxMinutesFromLastLaunch();

        /* gets the URL adress for getting the game notifications from the Dalrodex server */
        settings.gameNotificationsDownloadUri = mDalrodexConfig.getCPNotificationDownloadUrl();

        /* sets the cross promotion app package origin detection to automatic */
        settings.originMode = AndroidUtils.OriginMode.Auto;

        return settings;
    }

    /* calls the engine startup class - if found. */
    private void callStartupCallback(Application app) {
        try {
            // A missing class is the normal case. Exceptions thrown by the callback's own onCreate
            // are not caught and propagate out of onCreate.
            Class<?> engineStartupCallbackClass = Class.forName(ENGINE_STARTUP_CLASS_NAME);
            try {
                // Needs a public no-arg constructor. A class that does not implement
                // StartupCallback throws ClassCastException, which is not caught here.
                StartupCallback engineStartupCallback = (StartupCallback) engineStartupCallbackClass.newInstance();
                if (L.isEnabled()) {
                    L.d("Executing engine callback...");
                }

                engineStartupCallback.onCreate(app);

                if (L.isEnabled()) {
                    L.d("Executing engine finished...");
                }

            } catch (InstantiationException e) {
                if (L.isEnabled()) {
                    L.e(e, "Failed instansiating engine callback.");
                }
            } catch (IllegalAccessException e) {
                if (L.isEnabled()) {
                    L.e(e, "Failed invoking engine callback.");
                }
            }
        } catch (ClassNotFoundException e) {
            if (L.isEnabled()) {
                L.d("Engine callback NOT found, continuing as usual...");
            }
        }
    }

    /**
     * Interface implemented by the engine's startup class
     */
    public interface StartupCallback {
        void onCreate(Application app);
    }

    /* sets some data required by the JNI side */
    private void initJni(Application app) {
        // Always set. Only the public path below may end up empty.
        String path = app.getFilesDir().getAbsolutePath();
        setPrivateFilesPath(path);

        // Stays empty unless the block below replaces it; the native side gets an empty string,
        // never null.
        path = "";
        final File fileDir = app.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable.
        if (fileDir != null) {
            final File outFile = new File(fileDir, "test_file" + System.currentTimeMillis() + "___.tmp");
            try {
                outFile.createNewFile();
            } catch (IOException e) {
                // not writable: the public path stays empty
            }
            if (outFile != null && outFile.exists()) {
                path = fileDir.getAbsolutePath();
                outFile.delete();
            }
        }
        setPublicFilesPath(path);

        String fbAttrId = getFbAttrId(app.getApplicationContext().getContentResolver());
        // Mapped so initReport never gets null, e.g. when the provider returns a null column
        // value.
        if (fbAttrId == null) {
            fbAttrId = "";
        }
        initReport(mDalrodexConfig.getReporterId(), fbAttrId);
    }

    private String getFbAttrId(ContentResolver contentResolver) {
        // Returned unchanged on every failure path: no provider, no rows, or an exception.
        String attributionId = "";
        String[] projection = new String[]{ATTRIBUTION_ID_COLUMN_NAME};
        Cursor c = null;
        try {
            c = contentResolver.query(ATTRIBUTION_ID_CONTENT_URI,
                    projection, null, null, null);
            // query returns null when no provider answers for the URI.
            if (c == null || !c.moveToFirst()) {
                Log.w(TAG, "IDFA wan't set.");
                return attributionId;
            }

            // getColumnIndex returns -1 for an absent column; getString then throws, and the catch
            // below handles it.
            attributionId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
        } catch (Exception e) {
            Log.w(TAG, "IDFA could not be retrieved: " + e.getMessage());
        } finally {
            // Runs on every path, including the early return above.
            if (c != null) {
                c.close();
            }
        }

        return attributionId;
    }

    /* handles the initialization of the RemoteLogger */
    private void initRemoteLogger(Application app) {
        /* fetch the package origin of the app */
        AndroidUtils.PackageOrigin packageOrigin = AndroidUtils.getPackageOrigin(app, app.getPackageName());

        /* fetch the proper campaign id based on the package origin */
        String campaign;
        // Only Amazon gets its own campaign; every other origin, including an unknown one, uses
        // the Google campaign.
        if (packageOrigin.getOrigin() == AndroidUtils.PackageOrigin.Origin.Amazon) {
            campaign = AMAZON_CAMPAIGN_ID;
        } else {
            campaign = GOOGLE_CAMPAIGN_ID;
        }

        /* initialize the remote logger with the proper configuration fetched from config file */
        RemoteLogger.init(app, mDalrodexConfig.getRemoteLoggerUrl(), campaign, mDalrodexConfig.getPublishingKitVersion(),
                mDalrodexConfig.getReporterId(), mDalrodexConfig.getRemoteLoggerDumpSizeThresholdBytes(), -1, mDalrodexConfig.getRemoteLoggerFileSizeLimitBytes(), mDalrodexConfig.getRemoteLoggerEntrySizeLimitBytes());
    }

    /**
     * Does nothing unless enabled in config. mABTestingManager then stays null, and
     * ExternalABTestingMethods is never given a manager.
     */
    private void initABTestingSystem(Application app) {
        /* initialize the ABTesting module with the ABTesting subscribers from config */
        if (mDalrodexConfig.getEnableABTestingSystem()) {
            mABTestingManager = new AmazonABTestingManager(app);

            // Subscribers are registered before the manager is exposed and before the server fetch
            // starts.
            registerABTestingSubscribers();

            /* expose the ABTesting manager to the external ABTesting methods */
            ExternalABTestingMethods.setABTestingManager(mABTestingManager);

            /* update the experiements and subscribers data from the server (async) */
            mABTestingManager.getExperimentsDataFromServerAsync();
        }
    }

    /**
     * Each experiment is handled on its own: a missing or uninstantiable class is logged and
     * skipped, and the rest still register. An empty list registers nothing.
     */
    private void registerABTestingSubscribers() {
        /* get the experiments list */
        List<ExperimentConfigElement> experimentsConfig = mDalrodexConfig.getAllExperimentsConfig();
        /* iterate over all experiements in the config */
        for (ExperimentConfigElement experiment : experimentsConfig) {
            try {
                /* load the subscriber class */
                Class<?> subscriberClass = Class.forName(experiment.getExperimentType());
                try {
                    /* create a subscriber instance */
                    IABTestingSubscriber subscriber = (IABTestingSubscriber) subscriberClass.newInstance();
                    if (L.isEnabled()) {
                        L.d("Register subscriber type %s for experiment %s", experiment.getExperimentType(), experiment.getExperimentName());
                    }
                    /* register the subscriber instance with the ABTestingManager */
                    mABTestingManager.RegisterABTestingSubscriber(experiment.getExperimentName(), subscriber);
                } catch (InstantiationException e) {
                    if (L.isEnabled()) {
                        L.e(e, "Failed instansiating subscriber %s for experiment %s", experiment.getExperimentType(), experiment.getExperimentName());
                    }
                } catch (IllegalAccessException e) {
                    if (L.isEnabled()) {
                        L.e(e, "Failed invoking subscriber %s for experiment %s", experiment.getExperimentType(), experiment.getExperimentName());
                    }
                }
            } catch (ClassNotFoundException e) {
                if (L.isEnabled()) {
                    L.e("subscriber %s for experiment %s NOT found", experiment.getExperimentType(), experiment.getExperimentName());
                }
            }
        }
    }

    private native void setPrivateFilesPath(String path);

    private native void setPublicFilesPath(String path);

    private native void initReport(String reporterId, String initId);

}
