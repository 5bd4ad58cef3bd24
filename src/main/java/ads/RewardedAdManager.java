/*
 * Wraps one rewarded-ad object in a process-wide singleton and forwards its load, display, click,
 * hide and reward callbacks to a single AdListener, tagged with the last shown placement. Callers
 * set the ad unit id and listener, then call loadRewardedAd to install the callback and start
 * loading. Failed loads and failed displays schedule reloads on the main-thread handler with
 * exponential backoff. Loads, displays and hides reset that backoff, and each hide starts the next
 * load at once.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import app.codec.StringDecoder;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import util.MainHandlerHolder;

public class RewardedAdManager {

    private static final RewardedAdManager INSTANCE;
    private app.ads.RewardedAdManager rewardedAd;
    private String adUnitId = "";
    /**
     * Exponent for the next backoff delay. Each scheduleRetry raises it, and resetRetry sets it
     * back to zero.
     */
    private int retryAttempt = 0;
    private long lastDisplayTime = 0;
    private static String TAG = "";
    private AdListener listener = null;
    private final Runnable retryRunnable;
    /**
     * This field is static and shared, so every callback reports whichever placement was last
     * passed to showRewardedVideo, or the empty string before any show.
     */
    public static String placement = "";

    static {
        TAG = StringDecoder.decode(new byte[]{}, "");
        INSTANCE = new RewardedAdManager();
    }

    private RewardedAdManager() {
        // The runnable reads the field when it runs, so a retry posted before loadRewardedAd
        // swapped the object reloads the newer one.
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                // 尝试重新加载广告
                if (rewardedAd != null) {
                    rewardedAd.loadAd();
                }
            }
        };
    }

    public static RewardedAdManager getInstance() {
        return INSTANCE;
    }

    public RewardedAdManager loadRewardedAd(final Activity activity) {
        // Both checks return this without loading and leave rewardedAd as it was, so a rejected id
        // never reaches the ad object.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return this;
        } else if (TextUtils.equals(adUnitId, StringDecoder.decode(new byte[]{}, ""))) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return this;
        }
        rewardedAd = app.ads.RewardedAdManager.getInstance(adUnitId, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) {
                    listener.onAdLoaded(placement);
                }
                // A successful load ends the failure streak, so the next failure waits 1000 ms
                // again.
                resetRetry();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError err) {
                Log.e(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, "") + err.getAdLoadFailureInfo());

                if (listener != null) {
                    listener.onAdLoadFailed(placement);
                }
                scheduleRetry();
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                if (listener != null) {
                    listener.onAdClicked(placement);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // Stamped here so hasRewardedVideo can tell how long the shown ad has gone without
                // a hide.
                lastDisplayTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onAdDisplayed(placement);
                }
                resetRetry();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                lastDisplayTime = 0;
                if (listener != null) {
                    listener.onAdHidden(placement);
                }
                resetRetry();
                // Ad dismissed, load the next ad
                if (rewardedAd != null) {
                    rewardedAd.loadAd();
                }
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                Log.e(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, "") + error.getAdLoadFailureInfo());
                // Display failed, schedule a reload
                scheduleRetry();
            }

            @Override
            public void onUserRewarded(MaxAd ad,MaxReward reward) {
                if (listener != null) {
                    listener.onAdRewarded(placement);
                }
            }

            @Override
            public void onRewardedVideoStarted(final MaxAd ad) {
                
            }

            @Override
            public void onRewardedVideoCompleted(final MaxAd ad) {
                
            }
        });

        rewardedAd.loadAd();
        return this;
    }

    public boolean hasRewardedVideo(final String placement) {
        if (rewardedAd == null) {
            return false;
        }
        if (rewardedAd.isReady()) {
            return true;
        }
        // 展示后超过45秒仍未就绪则重新加载
        if (lastDisplayTime > 0 && System.currentTimeMillis() - lastDisplayTime > 45 * 1000) {
            // Example: an ad is displayed at time t and never hidden, then checked at t plus 50000
            // ms. Since 50000 exceeds 45000, the stamp clears and one reload starts, and later
            // checks skip this branch until the next display.
            lastDisplayTime = 0;
            rewardedAd.loadAd();
        }
        return false;
    }

    public void showRewardedVideo(final String placement) {
        if (hasRewardedVideo(placement)) {
            // Stored before showAd so the display, click, reward and hide callbacks carry this
            // placement.
            RewardedAdManager.placement = placement;
            rewardedAd.showAd(placement);
        }
    }

    public RewardedAdManager setListener(final AdListener listener) {
        this.listener = listener;
        return this;
    }

    public RewardedAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    private void scheduleRetry() {
        // 限制退避延迟的最大指数
        if (retryAttempt > 9) {
            retryAttempt = 9;
        }
        // Example: attempts 0, 1 and 2 wait 1000, 2000 and 4000 ms. From the tenth retry on, the
        // exponent stays capped at 9, so the delay holds at 512000 ms.
        int delayMillis = (int) Math.pow(2.0, retryAttempt) * 1000;
        MainHandlerHolder.getHandler().postDelayed(retryRunnable, delayMillis);
        retryAttempt++;
    }

    private void resetRetry() {
        retryAttempt = 0;
    }
}
