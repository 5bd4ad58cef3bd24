// Stand-in for the Play Billing library's PurchasesUpdatedListener (the real SDK ships only as an AAR; see README).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
