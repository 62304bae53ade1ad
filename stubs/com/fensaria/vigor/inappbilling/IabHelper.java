/*
 * Stand-in for the Google Play billing client (Google Play and its store can't be had here). It
 * answers unpaid: a purchase flow ends as cancelled by the user (response 1) unless a test's own
 * call (setPurchasesPay) makes purchases pay; a paid one gives an owned Purchase, kept until it is
 * consumed. Consuming a purchase that isn't owned fails (response 8). Answers come on the UI
 * thread after the call has returned.
 */
package com.fensaria.vigor.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final String TAG = "IabHelper";

    // What the Google Play account owns, for the life of the process
    private static List<Purchase> sOwned = new ArrayList<Purchase>();
    private static boolean sPurchasesPay = false;
    private static int sNextOrder = 0;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mDisposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
    }

    /** A test's own call: purchases pay (true) or end as cancelled by the user (false). */
    public static void setPurchasesPay(boolean pay) {
        sPurchasesPay = pay;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String developerPayload) {
        answer(new Runnable() {
            @Override
            public void run() {
                if (!sPurchasesPay) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
                    return;
                }
                Purchase purchase;
                synchronized (IabHelper.class) {
                    sNextOrder += 1;
                    purchase = new Purchase("GPA.3300-" + String.format("%04d", sNextOrder), mContext.getPackageName(), sku,
                            developerPayload, UUID.randomUUID().toString());
                    sOwned.add(purchase);
                }
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            }
        });
    }

    /** The purchase flow answers without an activity round-trip, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                boolean owned;
                synchronized (IabHelper.class) {
                    owned = sOwned.remove(purchase);
                }
                listener.onConsumeFinished(purchase, owned
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
            }
        });
    }

    public List<Purchase> getOwnedPurchases() {
        synchronized (IabHelper.class) {
            return new ArrayList<Purchase>(sOwned);
        }
    }

    public void dispose() {
        mDisposed = true;
    }

    private void answer(final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) {
                    return;
                }
                if (mDebugLog) {
                    Log.d(TAG, "answering a billing call");
                }
                runnable.run();
            }
        });
    }
}
