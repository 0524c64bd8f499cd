package com.dalrodex.lifecycle;

import android.content.Intent;
import android.os.Bundle;

/**
 * The activity callbacks that the main activity hands on to the SDK (and the SDK to the ads
 * providers that want them).
 */
public interface ActivityLifeCycle {

    void onCreate(Bundle savedInstanceState) throws Exception;

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onBackPressed();
}
