/*
 * Wraps one AppLovin MAX banner view bound to an ad unit id and an activity. Each paid impression
 * is passed to AdRevenueTracker along with two strings from StringDecoder. Callers set a listener,
 * load, attach the view returned by getView, and may start auto-refresh. recycle stops refreshing
 * and detaches the view from its parent.
 */
package app.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxAdView;

import app.codec.StringDecoder;

public class MaxBannerView {

    private MaxAdView adView;

    public MaxBannerView(String adUnitId, Activity activity) {
        this.adView = new MaxAdView(adUnitId, activity);
        this.adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                AdRevenueTracker.reportAdRevenue(StringDecoder.decode(new byte[0], ""), StringDecoder.decode(new byte[0], ""), maxAd);
            }
        });
    }

    public void setListener(MaxAdViewAdListener maxAdViewAdListener) {
        this.adView.setListener(maxAdViewAdListener);
    }

    public void loadAd() {
        this.adView.loadAd();
    }

    public View getView() {
        return this.adView;
    }

    public void startAutoRefresh() {
        this.adView.startAutoRefresh();
    }

    /**
     * Refresh is stopped before detaching, so a removed view does not keep loading new ads.
     */
    public void recycle() {
        this.adView.stopAutoRefresh();
        // A view that was never attached has no parent, so recycling it only stops refresh.
        if (this.adView.getParent() != null) {
            ((ViewGroup) this.adView.getParent()).removeView(this.adView);
        }
    }
}
