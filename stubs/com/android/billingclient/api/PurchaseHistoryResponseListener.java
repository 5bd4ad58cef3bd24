// Stand-in for the Play Billing library's PurchaseHistoryResponseListener (the real SDK ships only as an AAR; see README).
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
