/*
 * Connects Unity to in-app billing through IabHelper. Init must run first: it stores this object
 * in the static Instance, which the billing activity reads, and sets isInit from the asynchronous
 * setup result. Purchase saves the sku and callback key, then starts
 * TJGooglePurchase_BillingActivity, which launches the purchase flow using those fields. The
 * outcome reaches _OnIabPurchaseFinishedListener, which consumes any returned purchase and reports
 * Success, Failure or Error to the Unity object TJSDK. Consume rebuilds a purchase from stored
 * strings, and consume results are only logged.
 */
package com.tj.sdk;

import android.content.Intent;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Purchase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;

public class TJGooglePurchase {

    /**
     * The field is static because the billing activity, started by an intent with no extras,
     * reaches the helper, sku and key through it.
     */
    static TJGooglePurchase Instance;
    IabHelper _IabHelper;
    boolean isInit = false;
    String _cbKey;
    String _sku;

    public void Init(String base64EncodedPublicKey) {
        Instance = this;
        _IabHelper = new IabHelper(UnityPlayer.currentActivity, base64EncodedPublicKey);
        _IabHelper.enableDebugLogging(true, "unity");
        _IabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // isInit stays false until setup reports back, so a Purchase call made earlier
                // sends "Error|key|no init".
                isInit =  result.isSuccess();
                if(isInit)
                    Log.v("unity", "onIabSetupFinished\tisSuccess");
                else
                    Log.v("unity", "onIabSetupFinished\tProblem setting up In-app Billing: " + result);
            }
        });
    }

    IabHelper.OnIabPurchaseFinishedListener _OnIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            Log.v("unity", "onIabPurchaseFinished" + "\t\t" + "result = " + result + "\t\t" + "info =" + info );

            // Every returned purchase is consumed, whatever the result, so the same item can be
            // bought again.
            if(_IabHelper != null)
                if(info != null)
                    _IabHelper.consumeAsync(info,_OnConsumeFinishedListener);


            if(info != null) {
                if (result.isSuccess())
                    UnityPlayer.UnitySendMessage("TJSDK","TJGooglePurchase_OnPayResult", "Success|" + info.getDeveloperPayload());
                else
                    UnityPlayer.UnitySendMessage("TJSDK","TJGooglePurchase_OnPayResult", "Failure|" + info.getDeveloperPayload() + "|" + result);
            } else {
                // Without purchase info there is no developer payload to send back, so the stored
                // _cbKey identifies the request instead.
                UnityPlayer.UnitySendMessage("TJSDK","TJGooglePurchase_OnPayResult", "Error|" + _cbKey + "|" + result);
            }
        }
    };

    public void Purchase(String sku, String cbKey) {
        _sku = sku;
        // Each call overwrites the previous sku and key, which the activity and error messages
        // read later.
        _cbKey = cbKey;
        if(isInit)
            UnityPlayer.currentActivity.startActivity(new Intent(UnityPlayer.currentActivity,TJGooglePurchase_BillingActivity.class));
        else
            UnityPlayer.UnitySendMessage("TJSDK","TJGooglePurchase_OnPayResult", "Error|" + _cbKey + "|no init");
    }

    public void Consume(String itemInfo, String purchaseData) {
        Purchase p;
        try {
            // The purchase is rebuilt with item type "inapp"; on a JSON error the stack trace is
            // printed and nothing is consumed.
            p = new Purchase("inapp", itemInfo,purchaseData);
            _IabHelper.consumeAsync(p,_OnConsumeFinishedListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    IabHelper.OnConsumeFinishedListener _OnConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.v("unity", "onConsumeFinished" + "\t\t" + "purchase = " + purchase + "\t\t" + "result = " + result );
        }
    };
}
