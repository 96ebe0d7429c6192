// Stand-in for the in-app billing sample's com.example.android.trivialdrivesample.util.IabHelper:
// a small working replacement with no billing service behind it. It answers unpaid: setup
// succeeds, and a purchase flow ends at once without a purchase (a failure result), unless a
// test has queued one with queueTestPurchase(); consuming a purchase always succeeds.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Purchases queued by tests; each purchase flow takes one while any are left. */
    static int queuedTestPurchases = 0;

    final Context context;
    boolean debugLog = false;
    String debugTag = "IabHelper";

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx;
    }

    /** Test hook: the next purchase flow returns a purchase of its sku, with its payload. */
    public static void queueTestPurchase() {
        queuedTestPurchases++;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        debugTag = tag;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("startSetup");
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("launchPurchaseFlow " + sku + " payload " + extraData);
        if (queuedTestPurchases == 0) {
            listener.onIabPurchaseFinished(new IabResult(1, "No purchase made (billing stand-in answers unpaid)"), null);
            return;
        }
        queuedTestPurchases--;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "test-order-" + System.currentTimeMillis())
                    .put("packageName", act.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", extraData)
                    .put("purchaseToken", "test-token-" + sku);
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(itemType, json.toString(), ""));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(-1002, "Bad purchase data"), null);
        }
    }

    /** Purchase flows end inside launchPurchaseFlow, so no result is ever pending here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        logDebug("consume " + purchase.sku);
        listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.sku));
    }

    void logDebug(String msg) {
        if (debugLog) {
            Log.d(debugTag, msg);
        }
    }
}
