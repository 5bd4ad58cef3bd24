// Stand-in for the Fyber Marketplace (Inneractive) SDK's ad spot (the real SDK ships only as an AAR and its ad service can't be reached; see README).
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InneractiveAdSpot {

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, String error);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RequestListener requestListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;
    private boolean ready;

    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        this.rewardedListener = listener;
    }

    /**
     * No ad is fetched: a non-empty spot id succeeds on a later main-looper turn, and an empty one
     * fails.
     */
    public void requestAd(final String spotId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (requestListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(spotId)) {
                    requestListener.onInneractiveFailedAdRequest(InneractiveAdSpot.this, "empty spot id");
                } else {
                    ready = true;
                    requestListener.onInneractiveSuccessfulAdRequest(InneractiveAdSpot.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * No ad is displayed; only the rewarded callback is posted.
     */
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardedListener != null) {
                    rewardedListener.onAdRewarded(InneractiveAdSpot.this);
                }
            }
        });
    }
}
