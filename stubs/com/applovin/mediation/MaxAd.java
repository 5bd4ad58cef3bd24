// Stand-in for the AppLovin MAX SDK's MaxAd (the real SDK ships only as an AAR; see README).
package com.applovin.mediation;

public interface MaxAd {

    String getAdUnitId();

    String getNetworkName();

    double getRevenue();

    String getCreativeId();
}
