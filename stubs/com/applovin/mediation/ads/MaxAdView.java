// Stand-in for the AppLovin MAX SDK's MaxAdView (the real SDK ships only as an AAR; see README).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {

    private final AdEngine engine;

    private boolean autoRefresh;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.engine = new AdEngine(adUnitId, false);
    }

    public void setListener(MaxAdViewAdListener listener) {
        engine.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        engine.setRevenueListener(listener);
    }

    public void loadAd() {
        engine.loadAd();
    }

    /**
     * Only sets a flag; this view never reloads on its own, unlike the SDK's banner, which
     * refreshes on a timer.
     */
    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public void destroy() {
        stopAutoRefresh();
        engine.setListener(null);
        engine.setRevenueListener(null);
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup group) {
            group.removeView(this);
        }
    }
}
