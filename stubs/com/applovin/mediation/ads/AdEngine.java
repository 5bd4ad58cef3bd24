// Stand-in helper holding the load/show logic shared by the AppLovin MAX SDK stand-in's ad classes (the real SDK ships only as an AAR; see README).
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.function.Consumer;

final class AdEngine {

    static final String NETWORK_NAME = "AppLovin";

    private final String adUnitId;

    private final boolean rewarded;

    private volatile MaxAdListener listener;

    private volatile MaxAdRevenueListener revenueListener;

    private boolean ready;

    private int loadCount;

    AdEngine(String adUnitId, boolean rewarded) {
        this.adUnitId = adUnitId;
        this.rewarded = rewarded;
    }

    void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    synchronized boolean isReady() {
        return ready;
    }

    /**
     * Loads finish at once with no network request; the only failures are a null or empty id and a
     * no-fill queued by AppLovinSdk.failNextLoads.
     */
    synchronized void loadAd() {
        if (adUnitId == null || adUnitId.isEmpty()) {
            ready = false;
            AdError error = new AdError(-5001, "ad unit id is empty", "cannot load an ad: the ad unit id is empty");
            post(l -> l.onAdLoadFailed(adUnitId, error));
            return;
        }
        if (AppLovinSdk.consumeFailedLoad()) {
            ready = false;
            AdError error = new AdError(204, "no fill", "no fill for ad unit " + adUnitId);
            post(l -> l.onAdLoadFailed(adUnitId, error));
            return;
        }
        loadCount++;
        ready = true;
        MaxAd ad = currentAd(null);
        post(l -> l.onAdLoaded(ad));
    }

    /**
     * Nothing is drawn; the display, reward, revenue and hidden callbacks are queued back to back
     * on the main looper, with a fixed reward of one coin.
     */
    synchronized void showAd(String placement) {
        MaxAd ad = currentAd(placement);
        if (!ready) {
            AdError error = new AdError(-23, "ad not ready", "ad unit " + adUnitId + " has no ad ready to show");
            post(l -> l.onAdDisplayFailed(ad, error));
            return;
        }
        ready = false;
        post(l -> l.onAdDisplayed(ad));
        if (rewarded) {
            MaxReward reward = new Reward("coins", 1);
            postRewarded(l -> l.onRewardedVideoStarted(ad));
            postRewarded(l -> l.onRewardedVideoCompleted(ad));
            postRewarded(l -> l.onUserRewarded(ad, reward));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAdRevenueListener r = revenueListener;
            if (r != null) {
                r.onAdRevenuePaid(ad);
            }
        });
        post(l -> l.onAdHidden(ad));
    }

    private MaxAd currentAd(String placement) {
        int length = adUnitId == null ? 0 : adUnitId.length();
        // Revenue is invented, at 0.001 per character of the ad unit id, so a 10-character id
        // reports 0.01.
        return new Ad(adUnitId, placement, 0.001 * length, adUnitId + "-" + loadCount);
    }

    private void post(Consumer<MaxAdListener> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAdListener l = listener;
            if (l != null) {
                callback.accept(l);
            }
        });
    }

    private void postRewarded(Consumer<MaxRewardedAdListener> callback) {
        post(l -> {
            if (l instanceof MaxRewardedAdListener r) {
                callback.accept(r);
            }
        });
    }

    private record Ad(String adUnitId, String placement, double revenue, String creativeId) implements MaxAd {

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }

        @Override
        public String getNetworkName() {
            return NETWORK_NAME;
        }

        @Override
        public double getRevenue() {
            return revenue;
        }

        @Override
        public String getCreativeId() {
            return creativeId;
        }
    }

    private record AdError(int code, String message, String adLoadFailureInfo) implements MaxError {

        @Override
        public String getAdLoadFailureInfo() {
            return adLoadFailureInfo;
        }
    }

    private record Reward(String label, int amount) implements MaxReward {
    }
}
