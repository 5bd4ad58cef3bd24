// Stand-in for the Play Billing library's SkuDetailsResponseListener (the real SDK ships only as an AAR; see README).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
