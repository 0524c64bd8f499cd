/*
 * A base for lifecycle listeners: being abstract it is used only through subclasses, which inherit
 * a no-op body for each of the ten ActivityLifeCycle callbacks.
 */
package com.dalrodex.lifecycle;

import android.content.Intent;
import android.os.Bundle;

/**
 * Every callback does nothing, so an ads adapter overrides only the ones it needs.
 */
public abstract class EmptyActivityLifeCycle implements ActivityLifeCycle {

    /**
     * Keeps the interface's throws Exception, so an override may throw checked exceptions and
     * callers of onCreate must handle them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) throws Exception {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onBackPressed() {
    }
}
