// Stand-in for the in-app billing sample's com.example.android.trivialdrivesample.util.Purchase:
// a small working replacement that reads a purchase's fields from its JSON (as Google Play sends
// it) and keeps the signature.
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    final String itemType;
    final String orderId;
    final String sku;
    final long purchaseTime;
    final int purchaseState;
    final String developerPayload;
    final String token;
    final String originalJson;
    final String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
        this.signature = signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
