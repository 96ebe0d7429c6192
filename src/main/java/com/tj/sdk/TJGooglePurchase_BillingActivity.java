package com.tj.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class TJGooglePurchase_BillingActivity extends Activity{
    /**
     * Must match the request code passed to handleActivityResult in onDestroy.
     */
    static final int RC_REQUEST = 10001;

    @Override
    protected void onStart() {
        super.onStart();
        // _cbKey goes in as the developer payload and comes back in the success and failure
        // messages. This runs on every onStart.
        TJGooglePurchase.Instance._IabHelper.launchPurchaseFlow(this, TJGooglePurchase.Instance._sku, "inapp", RC_REQUEST,TJGooglePurchase.Instance._OnIabPurchaseFinishedListener, TJGooglePurchase.Instance._cbKey);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass on the activity result to the helper for handling

        Log.v("unity", "requestCode = " + requestCode + "  resultCode = " + resultCode + "  data = " + data);
        if (TJGooglePurchase.Instance._IabHelper == null || !TJGooglePurchase.Instance._IabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper
        }
        else {
            Log.v("unity", "onActivityResult handled by IABUtil.");
        }
        Log.v("unity", "onActivityResult finish");
        // The activity finishes whether or not the helper handled the result.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Report a cancelled result to the helper so a pending purchase flow is closed
        if (TJGooglePurchase.Instance._IabHelper != null) TJGooglePurchase.Instance._IabHelper.handleActivityResult(RC_REQUEST,0,null);
    }
}
