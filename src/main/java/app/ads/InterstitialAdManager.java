/*
 * Wraps a MaxInterstitialAd so the app receives the MAX callbacks through one optional listener
 * and one optional revenue listener. Display, click and revenue-paid events are also sent to
 * AdRevenueTracker. Build it with an ad unit id and an activity, set the listeners, then call
 * loadAd, check isReady and call showAd.
 */
package app.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import app.codec.StringDecoder;

public class InterstitialAdManager {

    /**
     * Created once per manager; every public method delegates to it.
     */
    private MaxInterstitialAd interstitialAd;

    /**
     * May be replaced at any time through setListener. Callbacks that arrive while it is null are
     * dropped, but the revenue reports still run.
     */
    private MaxAdListener listener;

    private MaxAdRevenueListener revenueListener;

    public InterstitialAdManager(String adUnitId, Activity activity) {
        this.interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        // The inner listener reads the listener field at each callback, so a later setListener
        // takes effect on the next event without registering again with the SDK.
        this.interstitialAd.setListener(new MaxAdListener() {
            @Override // com.applovin.mediation.MaxAdListener
            public void onAdLoaded(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdLoaded(maxAd);
                }
            }

            @Override // com.applovin.mediation.MaxAdListener
            public void onAdLoadFailed(String failedAdUnitId, MaxError maxError) {
                if (listener != null) {
                    listener.onAdLoadFailed(failedAdUnitId, maxError);
                }
            }

            @Override // com.applovin.mediation.MaxAdListener
            public void onAdDisplayed(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdDisplayed(maxAd);
                }
                // Runs after the app's callback, so an exception thrown by that callback skips
                // this report.
                AdRevenueTracker.reportAdRevenue(StringDecoder.decode(new byte[0], ""), StringDecoder.decode(new byte[0], ""), maxAd);
            }

            @Override // com.applovin.mediation.MaxAdListener
            public void onAdHidden(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdHidden(maxAd);
                }
            }

            @Override // com.applovin.mediation.MaxAdListener
            public void onAdClicked(MaxAd maxAd) {
                if (listener != null) {
                    listener.onAdClicked(maxAd);
                }
                // Clicks use the same tracker path as displays, so an ad that is shown and then
                // clicked is reported twice.
                AdRevenueTracker.reportAdRevenue(StringDecoder.decode(new byte[0], ""), StringDecoder.decode(new byte[0], ""), maxAd);
            }

            @Override // com.applovin.mediation.MaxAdListener
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                if (listener != null) {
                    listener.onAdDisplayFailed(maxAd, maxError);
                }
            }
        });
        this.interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(maxAd);
                }
                // Paid revenue is reported whether or not a revenue listener is set, in addition
                // to the display and click reports above.
                AdRevenueTracker.reportAdRevenue(StringDecoder.decode(new byte[0], ""), StringDecoder.decode(new byte[0], ""), maxAd);
            }
        });
    }

    public boolean isReady() {
        return this.interstitialAd.isReady();
    }

    public void loadAd() {
        this.interstitialAd.loadAd();
    }

    public void showAd() {
        this.interstitialAd.showAd();
    }

    /**
     * Same as showAd(), but passes a placement string to the SDK.
     */
    public void showAd(String placement) {
        this.interstitialAd.showAd(placement);
    }

    public void setListener(MaxAdListener maxAdListener) {
        this.listener = maxAdListener;
    }

    public void setRevenueListener(MaxAdRevenueListener maxAdRevenueListener) {
        this.revenueListener = maxAdRevenueListener;
    }
}
