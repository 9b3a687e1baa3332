/*
 * Stand-in for the in-app billing helper. The app store's billing service can't be had here, so
 * this answers for it: setup succeeds, no purchase is owned and a purchase flow ends unpaid, unless
 * a test's own call to setOwned marked that SKU owned. Every result arrives later on the main
 * thread, as the billing service's do.
 */
package com.minenia.MentalFitness.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
    public static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static final Set<String> sOwnedSkus = new HashSet<String>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: the store then reports this SKU as owned (or no longer owned).
     */
    public static void setOwned(String sku, boolean owned) {
        synchronized (sOwnedSkus) {
            if (owned) {
                sOwnedSkus.add(sku);
            } else {
                sOwnedSkus.remove(sku);
            }
        }
    }

    private static boolean isOwned(String sku) {
        synchronized (sOwnedSkus) {
            return sOwnedSkus.contains(sku);
        }
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (sOwnedSkus) {
            inventory = new Inventory(sOwnedSkus);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener) {
        if (mDebugLog) {
            Log.d(TAG, "purchase flow for " + sku);
        }
        final IabResult result = isOwned(sku)
                ? new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned")
                : new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Payment not completed: no billing service");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, null);
            }
        });
    }

    /**
     * No purchase screen is ever started, so no activity result belongs to billing.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
