// Stand-in for the Play Billing library's BillingClientStateListener (the real SDK ships only as an AAR; see README).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
