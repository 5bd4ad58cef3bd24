// Stand-in for the AppLovin MAX SDK's MaxAdRevenueListener (the real SDK ships only as an AAR; see README).
package com.applovin.mediation;

public interface MaxAdRevenueListener {

    void onAdRevenuePaid(MaxAd ad);
}
