// Stand-in for the AppLovin MAX SDK's MaxAdViewAdListener (the real SDK ships only as an AAR; see README).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {

    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
