// Stand-in for the Fyber Marketplace (Inneractive) SDK's rewarded listener (the real SDK ships only as an AAR; see README).
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullScreenAdRewardedListener {
    void onAdRewarded(InneractiveAdSpot adSpot);
}
