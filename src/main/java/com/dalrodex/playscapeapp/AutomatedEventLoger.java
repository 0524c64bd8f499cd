package com.dalrodex.playscapeapp;

import android.content.Context;

import com.dalrodex.adience.AdienceWrapper;
import com.dalrodex.facebook.FacebookWrapper;
import com.dalrodex.iap.AndroidRemoteLoggerAspect;
import com.dalrodex.iap_utils.Transaction;

/**
 * Sends each completed purchase to Facebook's app events and to Adience as revenue. Registered by
 * DalrodexStartup with AndroidRemoteLoggerAspect.initListener.
 */
public class AutomatedEventLoger implements AndroidRemoteLoggerAspect.PurchaseListener {

    public AutomatedEventLoger(Context context) {
        FacebookWrapper.checkIfSupportFbVersion();
        FacebookWrapper.initAppEventsLogger(context);
    }

    @Override
    public void onPurchaseCompleted(Transaction transaction) {
        FacebookWrapper.logEvent(FacebookWrapper.EVENT_NAME_PURCHASED, transaction);
        AdienceWrapper.getInstance().sendRevenueEvent(transaction);
    }
}
