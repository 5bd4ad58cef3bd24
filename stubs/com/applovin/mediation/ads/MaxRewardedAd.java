// Stand-in for the AppLovin MAX SDK's MaxRewardedAd (the real SDK ships only as an AAR; see README).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {

    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private final AdEngine engine;

    private MaxRewardedAd(String adUnitId) {
        this.engine = new AdEngine(adUnitId, true);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        // One instance is kept per ad unit id, but the activity is ignored, whereas the SDK's
        // rewarded ad uses it to present the ad.
        return INSTANCES.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) {
        engine.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        engine.setRevenueListener(listener);
    }

    public void loadAd() {
        engine.loadAd();
    }

    public boolean isReady() {
        return engine.isReady();
    }

    public void showAd() {
        engine.showAd(null);
    }

    public void showAd(String placement) {
        engine.showAd(placement);
    }
}
