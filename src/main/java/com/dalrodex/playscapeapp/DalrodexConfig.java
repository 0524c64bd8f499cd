/*
 * Holds the SDK settings as one shared instance. setContext reads the properties asset into a new
 * Properties object and swaps it in, and each getter then reads one key through getString,
 * getBoolean or getInt. setContext must run first: getReporterId dereferences the context, and
 * before that call the other getters see the initial empty settings, where strings are null,
 * booleans are false and ints throw. getReporterId looks at the manifest meta-data before falling
 * back to the settings.
 */
package com.dalrodex.playscapeapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dalrodex.utils.L;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The SDK's settings, read from the app's asset dalrodex_config.properties when the context is
 * set. The getters read the loaded settings on each call.
 */
public class DalrodexConfig {

    /**
     * Opened through AssetManager, so the name is relative to the app's assets folder.
     */
    private static final String SETTINGS_ASSET = "dalrodex_config.properties";

    /**
     * An application meta-data entry under this key takes precedence over the reporter_id setting.
     */
    private static final String META_DATA_REPORTER_ID = "DALRODEX_REPORTER_ID";

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final DalrodexConfig sInstance = new DalrodexConfig();

    /**
     * Null until setContext; getReporterId then fails with a NullPointerException.
     */
    private Context mContext;

    /**
     * Starts empty rather than null, so getters called before setContext answer from an empty set
     * instead of failing on a null reference.
     */
    private Properties mSettings = new Properties();

    private DalrodexConfig() {
    }

    public static DalrodexConfig getInstance() {
        return sInstance;
    }

    /**
     * Loads the settings; a missing or unreadable file leaves them empty and is logged.
     */
    public void setContext(Context context) {
        mContext = context;
        // A new object on each call, so a second setContext replaces the earlier settings rather
        // than merging with them.
        Properties settings = new Properties();
        try {
            InputStream in = context.getAssets().open(SETTINGS_ASSET);
            try {
                settings.load(in);
            } finally {
                // Closed in finally so the stream is released even when load throws; an
                // IOException from close is caught below as well.
                in.close();
            }
        } catch (IOException e) {
            L.e(e, "DalrodexConfig: cannot read %s", SETTINGS_ASSET);
        }
        // Runs after success and failure alike; if load throws partway, the keys read before the
        // error are kept.
        mSettings = settings;
    }

    /**
     * The manifest's application meta-data DALRODEX_REPORTER_ID, else the settings' reporter_id.
     */
    public String getReporterId() {
        try {
            // Looked up on every call, not cached.
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.getString gives null for a value that is not a string, so a manifest value
            // the platform parses as a number (for example 12345) falls through to the settings.
            if (info.metaData != null && info.metaData.getString(META_DATA_REPORTER_ID) != null) {
                return info.metaData.getString(META_DATA_REPORTER_ID);
            }
        } catch (PackageManager.NameNotFoundException e) {
            L.e(e, "DalrodexConfig: no application info for %s", mContext.getPackageName());
        }
        // Also reached when the package lookup failed, and may itself be null when reporter_id is
        // unset.
        return getString("reporter_id");
    }

    public String getPublishingKitVersion() {
        return getString("publishing_kit_version");
    }

    public boolean getDebugMode() {
        return getBoolean("debug_mode");
    }

    public String getAdsConfigUrl() {
        return getString("ads_config_url");
    }

    public String getRemoteLoggerUrl() {
        return getString("remote_logger_url");
    }

    public int getRemoteLoggerDumpSizeThresholdBytes() {
        return getInt("remote_logger_dump_size_threshold_bytes");
    }

    public int getRemoteLoggerFileSizeLimitBytes() {
        return getInt("remote_logger_file_size_limit_bytes");
    }

    public int getRemoteLoggerEntrySizeLimitBytes() {
        return getInt("remote_logger_entry_size_limit_bytes");
    }

    public String getPushRegistrationUrl() {
        return getString("push_registration_url");
    }

    public String getGcmSenderId() {
        return getString("gcm_sender_id");
    }

    public boolean getEnableABTestingSystem() {
        return getBoolean("enable_ab_testing_system");
    }

    /**
     * The experiments as "name:subscriber class" items separated by commas; none when unset.
     */
    public List<ExperimentConfigElement> getAllExperimentsConfig() {
        // A new list on each call, so a caller may change it without affecting later calls.
        List<ExperimentConfigElement> experiments = new ArrayList<ExperimentConfigElement>();
        String value = getString("experiments");
        if (value == null || value.trim().isEmpty()) {
            return experiments;
        }
        // Example: "a:com.x.A,,b" gives "a:com.x.A" (name a, type com.x.A); the empty item and "b"
        // have no colon, so each is logged and skipped. The limit of 2 keeps later colons in the
        // type: "n:p:q" gives name n and type p:q.
        for (String item : value.split(",")) {
            String[] parts = item.trim().split(":", 2);
            if (parts.length != 2) {
                L.e("DalrodexConfig: experiment '%s' is not name:class", item);
                continue;
            }
            experiments.add(new ExperimentConfigElement(parts[0].trim(), parts[1].trim()));
        }
        return experiments;
    }

    public boolean getDalrodexExchangeEnabled() {
        return getBoolean("dalrodex_exchange_enabled");
    }

    public String getCPMainCategory() {
        return getString("cp_main_category");
    }

    public String getMobPartnerCampaignId() {
        return getString("mob_partner_campaign_id");
    }

    public String getCPWelcomeNotificationUrl() {
        return getString("cp_welcome_notification_url");
    }

    public String getCPUserDataUpdateUrl() {
        return getString("cp_user_data_update_url");
    }

    public String getCPuserDataLoginUrl() {
        return getString("cp_user_data_login_url");
    }

    public String getCPCategoriesUrl() {
        return getString("cp_categories_url");
    }

    public String getCPResolutionsUrl() {
        return getString("cp_resolutions_url");
    }

    public String getCPCatalogUrl() {
        return getString("cp_catalog_url");
    }

    public String getCPMissionsUrl() {
        return getString("cp_missions_url");
    }

    public String getCPNotificationDownloadUrl() {
        return getString("cp_notification_download_url");
    }

    public int getCPInitTimeout() {
        return getInt("cp_init_timeout");
    }

    public int getCPSyncInitialFailureDelayMin() {
        return getInt("cp_sync_initial_failure_delay_min");
    }

    public int getCPSyncFailureRecedeFactor() {
        return getInt("cp_sync_failure_recede_factor");
    }

    public int getCPSyncMaxFailureDelayMin() {
        return getInt("cp_sync_max_failure_delay_min");
    }

    public int getCPSyncMinRandomDelaySec() {
        return getInt("cp_sync_min_random_delay_sec");
    }

    public int getCPSyncMaxRandomDelaySec() {
        return getInt("cp_sync_max_random_delay_sec");
    }

    public int getCPSyncMinMinutesBetweenSyncs() {
        return getInt("cp_sync_min_minutes_between_syncs");
    }

    public int getCPSyncPeriodicSyncMinutes() {
        return getInt("cp_sync_periodic_sync_minutes");
    }

    public int getCPSyncMaxMinutesFromLastLaunch() {
        return getInt("cp_sync_max_minutes_from_last_launch");
    }

    /**
     * Not trimmed; null for an unset key.
     */
    private String getString(String key) {
        return mSettings.getProperty(key);
    }

    /* an unset key is false */
    private boolean getBoolean(String key) {
        // Boolean.parseBoolean is true only for "true" in any case, so "yes" or "1" count as
        // false.
        return Boolean.parseBoolean(mSettings.getProperty(key));
    }

    /* an unset key throws, naming the key */
    private int getInt(String key) {
        // Unlike getString and getBoolean, an unset key is an error here, so a missing integer
        // setting fails the caller at once.
        String value = mSettings.getProperty(key);
        if (value == null) {
            throw new IllegalStateException("DalrodexConfig: " + key + " is not set");
        }
        // trim accepts "30 " with trailing spaces; a value such as "30s" throws
        // NumberFormatException.
        return Integer.parseInt(value.trim());
    }
}
