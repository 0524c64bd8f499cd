package com.dalrodex.iap;

import android.content.Intent;

import com.dalrodex.iap_utils.Transaction;
import com.dalrodex.utils.L;
import com.norrolio.logger.RemoteLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has the shape of an aspect (aspectOf, an advice per join point) but is a plain class: its
 * callers, DalrodexActivityLifeCycle and AdsLifeCycle, call the advice by hand. It reads Google
 * Play purchase results out of activity results, logs each one to the remote logger, and hands
 * every completed purchase to the listener.
 */
public class AndroidRemoteLoggerAspect {
    /**
     * Told of each completed purchase.
     */
    public interface PurchaseListener {
        void onPurchaseCompleted(Transaction transaction);
    }

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final String EVENT_NAME = "iap_purchase";

    private static final AndroidRemoteLoggerAspect sInstance = new AndroidRemoteLoggerAspect();
    private static PurchaseListener sListener;

    /**
     * DalrodexActivityLifeCycle hands each result here and then to AdsLifeCycle, which hands the
     * same Intent here again; the repeat is skipped so that a purchase is counted once.
     */
    private Intent mLastData;

    public static AndroidRemoteLoggerAspect aspectOf() {
        return sInstance;
    }

    public static void initListener(PurchaseListener listener) {
        sListener = listener;
    }

    /**
     * Results without a billing response code are not purchases and are passed over.
     */
    public void adviceOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null || !data.hasExtra(RESPONSE_CODE) || data == mLastData) {
            return;
        }
        mLastData = data;
        int responseCode = data.getIntExtra(RESPONSE_CODE, -1);
        String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
        try {
            JSONObject attrs = new JSONObject();
            attrs.put("requestCode", requestCode);
            attrs.put("resultCode", resultCode);
            attrs.put("responseCode", responseCode);
            attrs.put("status", responseCode == BILLING_RESPONSE_RESULT_OK ? "completed"
                    : responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED ? "cancelled" : "failed");
            JSONObject purchase = purchaseData == null ? null : new JSONObject(purchaseData);
            attrs.putOpt("purchase", purchase);
            RemoteLogger.logEvent(EVENT_NAME, attrs.toString());

            if (responseCode == BILLING_RESPONSE_RESULT_OK && purchase != null && sListener != null) {
                sListener.onPurchaseCompleted(new Transaction(purchase.optString("productId"), purchase.optString("orderId"),
                        purchase.optString("price"), purchase.optString("price_amount_micros"), purchase.optString("price_currency_code")));
            }
        } catch (JSONException e) {
            L.e(e, "Unreadable purchase data: %s", purchaseData);
        }
    }
}
