// Stand-in for the in-app billing sample's com.example.android.trivialdrivesample.util.IabHelper:
// a small working replacement with no billing service behind it. It answers unpaid: setup
// succeeds; launchPurchaseFlow records the pending flow and, standing in for the Play store
// returning its purchase screen's result, posts an activity result to the activity's own
// onActivityResult (called through reflection): RESULT_CANCELED with no data, unless a test has
// queued a purchase with queueTestPurchase(), then RESULT_OK with the purchase data. As with the
// real helper, the activity passes that result to handleActivityResult, which ends the flow and
// calls its listener. Consuming a purchase always succeeds.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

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

    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /** Purchases queued by tests; each purchase flow takes one while any are left. */
    static int queuedTestPurchases = 0;

    final Context context;
    boolean debugLog = false;
    String debugTag = "IabHelper";

    // The pending purchase flow (none while purchaseListener is null).
    OnIabPurchaseFinishedListener purchaseListener;
    int requestCode;
    String itemType;
    String sku;
    String payload;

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

    public void launchPurchaseFlow(final Activity act, String sku, String itemType, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("launchPurchaseFlow " + sku + " payload " + extraData);
        purchaseListener = listener;
        this.requestCode = requestCode;
        this.itemType = itemType;
        this.sku = sku;
        payload = extraData;
        final Intent data = queuedTestPurchases > 0 ? storePurchaseData(act) : null;
        if (data != null) queuedTestPurchases--;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(act, requestCode, data != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** The store's answer for a paid flow: the purchase JSON (payload = the flow's payload). */
    Intent storePurchaseData(Activity act) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "test-order-" + System.currentTimeMillis())
                    .put("packageName", act.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", payload)
                    .put("purchaseToken", "test-token-" + sku);
            return new Intent().putExtra(RESPONSE_CODE, 0)
                    .putExtra(INAPP_PURCHASE_DATA, json.toString())
                    .putExtra(INAPP_DATA_SIGNATURE, "");
        } catch (JSONException e) {
            return null;
        }
    }

    /** Ends the pending flow of this request code and calls its listener; false if none. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != this.requestCode) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        logDebug("handleActivityResult resultCode " + resultCode + " data " + data);
        if (resultCode != Activity.RESULT_OK || data == null || data.getIntExtra(RESPONSE_CODE, 0) != 0) {
            listener.onIabPurchaseFinished(new IabResult(-1005, "No purchase made (billing stand-in answers unpaid)"), null);
            return true;
        }
        try {
            listener.onIabPurchaseFinished(new IabResult(0, "Success"),
                    new Purchase(itemType, data.getStringExtra(INAPP_PURCHASE_DATA), data.getStringExtra(INAPP_DATA_SIGNATURE)));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(-1002, "Bad purchase data"), null);
        }
        return true;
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
