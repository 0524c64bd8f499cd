/*
 * Downloads a games catalog, JSON holding a games array of name and link entries, on a schedule
 * into the app's files dir, and shows it as a pick list over the activity on screen. The first
 * init records the file location, tracks the resumed activity through application lifecycle
 * callbacks, and schedules downloadCatalog on the given executor; later init calls return at once.
 * showCatalog needs both a resumed activity and a downloaded file, reads the kept file, and opens
 * the picked game's link with a VIEW intent.
 */
package com.dalrodex.api.exchange;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalrodex.utils.FileManager;
import com.dalrodex.utils.L;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import norrolio.common.DalrodexSdk;

/**
 * Cross promotion (exchange): keeps a copy of the games catalog from the Dalrodex server in the
 * app's files and shows it to the player on request. DalrodexAspect guards showCatalog.
 */
public class ExchangeManager {

    /* the downloaded catalog, in the app's files dir */
    private static final String CATALOG_FILE_NAME = "exchange_catalog.json";

    private static final ExchangeManager sInstance = new ExchangeManager();

    /**
     * Set by the first init and null until then; showCatalog treats null as nothing downloaded
     * yet.
     */
    private File mCatalogFile;

    /* the periodic catalog download, scheduled by the first init */
    private ScheduledFuture<?> mSync;

    /* the activity on screen, the one the catalog dialog is shown over */
    private volatile Activity mCurrentActivity;

    private ExchangeManager() {
    }

    public static ExchangeManager getInstance() {
        return sInstance;
    }

    /**
     * Schedules the catalog download from the settings' catalog url, after the settings' initial
     * delay and then every periodic sync interval. Called by each main activity; only the first
     * call schedules.
     */
    public synchronized void init(Application app, Context context, ScheduledExecutorService executor) {
        // mSync is also the done flag, set at the end of the first call. The method is
        // synchronized, so two activities starting together cannot both schedule.
        if (mSync != null) {
            return;
        }
        final DalrodexSdk.Settings settings = DalrodexSdk.getSettings();
        mCatalogFile = new File(context.getFilesDir(), CATALOG_FILE_NAME);

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the one recorded, so destroying an
                // older activity after a newer one resumed leaves the newer one in place.
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
            }
        });

        // With a fixed delay, each download waits the full interval after the previous one ends.
        // Minutes are turned into seconds to match the delay's unit, so periodicSyncMinutes 30
        // gives 1800 s. downloadCatalog catches its own exceptions, which matters because a run
        // that throws stops all later runs.
        mSync = executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                downloadCatalog(settings.syncCatalogUrl);
            }
        }, settings.initDelaySeconds, settings.periodicSyncMinutes * 60L, TimeUnit.SECONDS);
        L.d("exchange catalog sync in %d s, then every %d min", settings.initDelaySeconds, settings.periodicSyncMinutes);
    }

    /* downloads the catalog into a temp file and then replaces the kept one */
    private void downloadCatalog(String catalogUrl) {
        // Written beside the kept file, so the rename swaps in only a complete download and the
        // kept catalog is never half-written.
        File tmp = new File(mCatalogFile.getPath() + ".tmp");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(catalogUrl).openConnection();
            try {
                // Any status but 200 leaves the kept catalog as it was.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    L.w("exchange catalog download failed: HTTP %d", connection.getResponseCode());
                    return;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            // On failure the kept copy is not replaced, and the temp file stays for the next
            // download to overwrite.
            if (!tmp.renameTo(mCatalogFile)) {
                L.w("exchange catalog could not be kept in %s", mCatalogFile);
                return;
            }
            L.d("exchange catalog downloaded from %s", catalogUrl);
        } catch (Exception e) {
            L.e(e, "exchange catalog download failed from %s", catalogUrl);
        }
    }

    /**
     * Shows the downloaded catalog's games in a dialog over the current activity; picking one
     * opens its link.
     */
    public void showCatalog() {
        // Read once into a local, so the activity cannot change between the check and the dialog.
        final Activity activity = mCurrentActivity;
        if (activity == null || mCatalogFile == null || !mCatalogFile.exists()) {
            L.w("exchange catalog not shown: no activity on screen or no catalog downloaded yet");
            return;
        }
        final String[] names;
        final String[] links;
        try {
            // Parsing runs on the caller's thread. One game missing a name or link drops the whole
            // catalog rather than showing part of it.
            JSONArray games = new JSONObject(FileManager.readInternalFile(activity, CATALOG_FILE_NAME))
                    .getJSONArray("games");
            names = new String[games.length()];
            links = new String[games.length()];
            for (int i = 0; i < games.length(); i++) {
                names[i] = games.getJSONObject(i).getString("name");
                links[i] = games.getJSONObject(i).getString("link");
            }
        } catch (Exception e) {
            L.e(e, "exchange catalog could not be read");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("More games")
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the picked row, and names and links were
                                // filled in the same order, so it picks the matching link.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[which])));
                            }
                        })
                        .show();
                L.d("exchange catalog shown: %d games", names.length);
            }
        });
    }
}
