/*
 * Keeps one manager per ad unit id, each wrapping the MAX rewarded ad for that unit. Callbacks,
 * including video start, completion and reward, go to an optional app listener. Display, click and
 * revenue-paid events are also reported to AdRevenueTracker. Callers get a manager through
 * getInstance, set listeners, then load, check readiness and show.
 */
package app.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import app.codec.StringDecoder;

import java.util.HashMap;
import java.util.Map;

public class RewardedAdManager {

    /**
     * Cache keyed by ad unit id. No entry is ever removed in this class, so each manager stays
     * reachable for the life of the process.
     */
    private static final Map<String, RewardedAdManager> instances = new HashMap<>();

    private MaxRewardedAd rewardedAd;

    private MaxRewardedAdListener listener;

    private MaxAdRevenueListener revenueListener;

    /**
     * Returns the cached manager for this unit if one exists, and in that case ignores the
     * activity argument; otherwise it builds a manager with this activity and caches it. Two
     * callers with the same id share one object, so a listener set by one replaces the other's.
     */
    public static RewardedAdManager getInstance(String adUnitId, Activity activity) {
        RewardedAdManager existing = instances.get(adUnitId);
        if (existing != null) {
            return existing;
        }
        RewardedAdManager created = new RewardedAdManager(adUnitId, activity);
        instances.put(adUnitId, created);
        return created;
    }

    /**
     * Private, so managers are only created through getInstance and its cache.
     */
    private RewardedAdManager(String adUnitId, Activity activity) {
        this.rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        // The listener field is read at each callback, so setListener can be called after
        // construction.
        this.rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {
                if (listener != null) {
                    listener.onRewardedVideoStarted(maxAd);
                }
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {
                if (listener != null) {
                    listener.onRewardedVideoCompleted(maxAd);
                }
            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                // The reward is only forwarded; granting it is left to the app listener, and
                // nothing is granted if none is set.
                if (listener != null) {
                    listener.onUserRewarded(maxAd, maxReward);
                }
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdLoaded(maxAd);
                }
            }

            @Override
            public void onAdLoadFailed(String failedAdUnitId, MaxError maxError) {
                if (listener != null) {
                    listener.onAdLoadFailed(failedAdUnitId, maxError);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdDisplayed(maxAd);
                }
                // Reported after the app callback, so an exception thrown there skips this report.
                AdRevenueTracker.reportAdRevenue(StringDecoder.decode(new byte[0], ""), StringDecoder.decode(new byte[0], ""), maxAd);
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdHidden(maxAd);
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdClicked(maxAd);
                }
                AdRevenueTracker.reportAdRevenue(StringDecoder.decode(new byte[0], ""), StringDecoder.decode(new byte[0], ""), maxAd);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                if (listener != null) {
                    listener.onAdDisplayFailed(maxAd, maxError);
                }
            }
        });
        this.rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(maxAd);
                }
                // Revenue is reported whether or not a revenue listener is set.
                AdRevenueTracker.reportAdRevenue(StringDecoder.decode(new byte[0], ""), StringDecoder.decode(new byte[0], ""), maxAd);
            }
        });
    }

    public void setListener(MaxRewardedAdListener maxRewardedAdListener) {
        this.listener = maxRewardedAdListener;
    }

    public void setRevenueListener(MaxAdRevenueListener maxAdRevenueListener) {
        this.revenueListener = maxAdRevenueListener;
    }

    public boolean isReady() {
        return this.rewardedAd.isReady();
    }

    /**
     * Readiness is not checked here, so call isReady before showing.
     */
    public void showAd() {
        this.rewardedAd.showAd();
    }

    public void showAd(String placement) {
        this.rewardedAd.showAd(placement);
    }

    public void loadAd() {
        this.rewardedAd.loadAd();
    }
}
