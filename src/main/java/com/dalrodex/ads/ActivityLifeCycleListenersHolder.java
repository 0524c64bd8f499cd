/*
 * Keeps an ordered list of ActivityLifeCycle listeners and forwards one activity event to each of
 * them, in the order they were added. A LifeCycleBundle carries the arguments, and the constructor
 * used must match the event: the three-int form for ACTIVITY_RESULT, the Intent form for
 * NEW_INTENT, and the Bundle form for CREATE and SAVE_INSTANCE_STATE. Fields that the chosen
 * constructor does not set stay 0 or null. Listeners must not be added or removed from inside a
 * callback, since the ArrayList iterator would then throw ConcurrentModificationException.
 */
package com.dalrodex.ads;

import android.content.Intent;
import android.os.Bundle;

import com.dalrodex.lifecycle.ActivityLifeCycle;
import com.dalrodex.utils.L;

import java.util.ArrayList;

public class ActivityLifeCycleListenersHolder {
    
    public enum LifeCycleEvent {
        CREATE, START, RESUME, PAUSE, STOP, DESTROY, BACK_PRESSED, 
        NEW_INTENT, ACTIVITY_RESULT, SAVE_INSTANCE_STATE
    }
    
    public static class LifeCycleBundle {
        public int requestCode, resultCode;
        public Intent data;
        public Bundle instanceState;
        
        public LifeCycleBundle(int requestCode, int resultCode, Intent data) {
            super();
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
        
        public LifeCycleBundle(Intent data) {
            super();
            this.data = data;
        }
        
        public LifeCycleBundle(Bundle instanceState) {
            super();
            this.instanceState = instanceState;
        }
    }
    
    private static final String TAG = ActivityLifeCycleListenersHolder.class.getSimpleName();
    
    private ArrayList<ActivityLifeCycle> mLifeCycleListeners = new ArrayList<ActivityLifeCycle>();
    
    public void addListener(ActivityLifeCycle listener) {
        mLifeCycleListeners.add(listener);
    }
    
    /**
     * START through BACK_PRESSED never read the bundle, so it may be null for them. The other four
     * events dereference it.
     */
    public void notifyAllLifeCycleListeners(LifeCycleEvent event, LifeCycleBundle bundle) {
        if (mLifeCycleListeners != null) {
            for (ActivityLifeCycle listener : mLifeCycleListeners) {
                switch (event) {
                    case CREATE:
                        // Only CREATE is guarded. A failing onCreate, including one caused by a
                        // null bundle, is logged and the remaining listeners still run. An
                        // exception from any other callback stops notification of the listeners
                        // after it.
                        try {
                            listener.onCreate(bundle.instanceState);
                        } catch (Exception e) { L.e(TAG, "Got an exception in onCreate method: " + e); }
                        break;
                    case START:
                        listener.onStart();
                        break;
                    case RESUME:
                        listener.onResume();
                        break;
                    case PAUSE:
                        listener.onPause();
                        break;
                    case STOP:
                        listener.onStop();
                        break;
                    case DESTROY:
                        listener.onDestroy();
                        break;
                    case BACK_PRESSED:
                        listener.onBackPressed();
                        break;
                    case NEW_INTENT:
                        listener.onNewIntent(bundle.data);
                        break;
                    case ACTIVITY_RESULT:
                        listener.onActivityResult(bundle.requestCode, bundle.resultCode, bundle.data);
                        break;
                    case SAVE_INSTANCE_STATE:
                        listener.onSaveInstanceState(bundle.instanceState);
                        break;
                }
            }
        }
    }
    
    /**
     * Removes only the first matching entry. addListener allows duplicates, so a listener added
     * twice gets every event twice and needs two removals.
     */
    public boolean removeListener(ActivityLifeCycle listener) {
        return mLifeCycleListeners.remove(listener);
    }
}
