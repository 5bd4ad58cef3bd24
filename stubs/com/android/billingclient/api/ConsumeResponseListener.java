// Stand-in for the Play Billing library's ConsumeResponseListener (the real SDK ships only as an AAR; see README).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
