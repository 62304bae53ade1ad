/*
 * Stand-in for the Google Play billing client (Google Play can't be had here): an owned purchase.
 */
package com.fensaria.vigor.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mOriginalJson;
    private final String mSignature;

    Purchase(String orderId, String packageName, String sku, String developerPayload, String token) {
        mOrderId = orderId;
        mSku = sku;
        mDeveloperPayload = developerPayload;
        mToken = token;
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mOriginalJson = json.toString();
        // Google Play signs purchase data with the app's private RSA key, but this stub's
        // signature is only the hex hash code of the JSON string, so checking it against the app's
        // public key would fail.
        mSignature = Integer.toHexString(mOriginalJson.hashCode());
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
