// Stand-in for the Play Billing library's AcknowledgePurchaseResponseListener (the real SDK ships only as an AAR; see README).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
