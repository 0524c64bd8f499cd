package com.dalrodex.optin.lifecycle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dalrodex.utils.L;

/**
 * Asks the player once whether to opt in to news about other games, and keeps the answer. The
 * question comes back on each showOptDialog until it is answered.
 */
public class OptinManager {

    private static final String PREFS_NAME = "dalrodex_optin";
    private static final String PREF_ANSWERED = "answered";
    private static final String PREF_OPTED_IN = "opted_in";

    private final SharedPreferences mPrefs;

    /* the dialog on screen, so a resume while it is up does not stack another */
    private AlertDialog mDialog;

    public OptinManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void showOptDialog(Activity activity) {
        if (mPrefs.getBoolean(PREF_ANSWERED, false) || (mDialog != null && mDialog.isShowing())) {
            return;
        }
        mDialog = new AlertDialog.Builder(activity)
                .setTitle("Stay in the game")
                .setMessage("Would you like to hear about our other games and offers?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveAnswer(true);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveAnswer(false);
                    }
                })
                .show();
        L.d("opt-in dialog shown");
    }

    private void saveAnswer(boolean optedIn) {
        mPrefs.edit().putBoolean(PREF_ANSWERED, true).putBoolean(PREF_OPTED_IN, optedIn).apply();
        L.d("opt-in answered: %s", optedIn);
    }
}
