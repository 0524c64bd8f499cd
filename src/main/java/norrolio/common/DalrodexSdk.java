package norrolio.common;

import android.app.Application;

import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.L;

/**
 * Entry of the cross promotion (exchange) SDK: DalrodexStartup fills the Settings from the config
 * and hands them to the lifecycle listener on application start; ExchangeManager reads them back.
 */
public class DalrodexSdk {

    /* the settings handed in on application start, null until then */
    private static volatile Settings sSettings = null;

    /* keeps the settings given on application start */
    private static final LifecycleListener sLifecycleListener = new LifecycleListener() {
        @Override
        public void onApplicationStart(Application app, Settings settings) {
            sSettings = settings;
            L.d("cross promotion started, catalog url: %s", settings.syncCatalogUrl);
        }
    };

    /**
     * The cross promotion settings, as set by DalrodexStartup from the config file.
     */
    public static class Settings {
        public String catalogCategory;
        public String mobPartnerCampaignId;
        public String welcomeNotificationUrl;
        public String userDataUpdateUrl;
        public String userDataLoginUrl;
        public String syncCategoriesUrl;
        public String syncResolutionsUrl;
        public String syncCatalogUrl;
        public String syncMissionsUrl;
        public int initDelaySeconds;
        public int initialFailureDelayMin;
        public float failureRecedeFactor;
        public int maxFailureDelayMin;
        public int minRandomDelaySec;
        public int maxRandomDelaySec;
        public int minMinutesBetweenSyncs;
        public int periodicSyncMinutes;
        public int maxMinutesFromLastLaunch;
        public String gameNotificationsDownloadUri;
        public AndroidUtils.OriginMode originMode;
    }

    /**
     * Told of the application start, with the cross promotion settings.
     */
    public interface LifecycleListener {
        void onApplicationStart(Application app, Settings settings);
    }

    public static LifecycleListener getLifecycleListener() {
        return sLifecycleListener;
    }

    /**
     * @return the settings given on application start, or null before it
     */
    public static Settings getSettings() {
        return sSettings;
    }
}
