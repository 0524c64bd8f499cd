/*
 * Wraps calls into the Adience SDK in one lazily created, shared instance so that SDK failures
 * never reach callers. The constructor fetches the event tracker once. If that throws, the tracker
 * stays null and sendRevenueEvent only logs and returns false. The start, stop and service-process
 * calls each swallow their own exceptions.
 */
package com.dalrodex.adience;

import android.app.Application;
import android.content.Context;

import com.adience.sdk.EventTracker;
import com.adience.sdk.SdkAgent;
import com.adience.sdk.SdkService;
import com.dalrodex.iap_utils.Transaction;
import com.dalrodex.utils.L;

public class AdienceWrapper {
    private static final String TAG = AdienceWrapper.class.getSimpleName();
    private EventTracker mEventTracker;
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a half-built instance.
     */
    private static volatile AdienceWrapper sInstance;
    private static Object sLockObject = new Object(); // to be used for aquiring lock in singelton methods
    
    private AdienceWrapper() {
    	try {
            // This is the only place the tracker is set, so a failure here is never retried for
            // the life of the singleton.
            mEventTracker = SdkAgent.getEventTracker();
    	} catch (Exception e) {
    	    L.e("Unable to intialize Adience");
    	}
    }
    
    private boolean eventTrackerIntialized() {
        return mEventTracker != null;
    }
    
    public static AdienceWrapper getInstance() {
        if (sInstance == null) {
            synchronized (sLockObject) {
                // The second check stops two threads that both passed the outer check from each
                // building an instance.
                if (sInstance == null) {
                    sInstance = new AdienceWrapper();
                }
            }
        }
        return sInstance;
    }
    
    public boolean isServiceProcess(Application application) {
        boolean is = false;
        try {
            is = SdkService.isServiceProcess(application);
        } catch (Exception e) {
            L.w("isServiceProcess() crashed with exception - returning default value");
        }
        // This stays false when the SDK call throws.
        return is;
    }
    
    public void onCreate(Context context) {
        try {
            SdkAgent.appStarted(context);
        } catch (Exception e) { }
    }
    
    public void onDestroy(Context context) {
        try {
            SdkAgent.appStopped(context);
        } catch (Exception e) { }
    }
    
    public boolean sendRevenueEvent(Transaction transaction) {
        boolean sent = false;
        if (!eventTrackerIntialized()) {
            L.w("AdienceWrapper.sendRevenueEvent() falied since the class was not initialized successfully");
        } else {
            float price = 0; // declared here so it is visible in the catch clause
            try {                
                // A micro-unit string such as "1990000" becomes 1.99f. If parsing throws, price
                // stays 0 for the log in the catch.
                price = Float.parseFloat(transaction.getPriceAmount()) / 1000000; // price_amount is multiplied by 1 million
                mEventTracker.sendRevenueEvent(transaction.getCurrency(), price, transaction.getProductId());
                L.d("invoked eventTracker.sendRevenueEvent(%s, %f, %s)" , transaction.getCurrency(), price, transaction.getProductId());
                sent = true;
            } catch (Exception e) {
                // The nested try is there because the transaction getters used for logging may
                // themselves throw.
                try {
                    L.w("%s Got an exception for (transaction id: %s, price: %f, getProductId: %s)", 
                            TAG, transaction.getTransactionId(), price, transaction.getProductId());
                } catch (Exception e1) {
                    L.w("AdienceWrapper.sendRevenueEvent() falied and log print failed as well");
                }
            }
        }
        return sent;
    }
}
