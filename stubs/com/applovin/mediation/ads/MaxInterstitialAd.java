// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd (the real SDK ships only as an AAR; see README).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {

    private final AdEngine engine;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        // The activity is ignored in this stub, while the SDK's interstitial uses it to present
        // the ad.
        this.engine = new AdEngine(adUnitId, false);
    }

    public void setListener(MaxAdListener listener) {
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
