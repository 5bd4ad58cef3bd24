/*
 * Wraps one interstitial ad, loading it on init and reloading it after each close. Load and
 * display failures schedule a reload with exponential backoff, and any load, display or close
 * resets that backoff. It records when an interstitial was last displayed or closed, which
 * AdManager reads to space shows, and it tags forwarded callbacks with the placement of the most
 * recent show.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import java.util.Date;

import app.codec.StringDecoder;
import util.MainHandlerHolder;

public class InterstitialAdManager {

  private static String TAG = "";
  private static final InterstitialAdManager INSTANCE;

  static {
    TAG = StringDecoder.decode(
        new byte[]{},
        "");
    INSTANCE = new InterstitialAdManager();
  }

  private InterstitialAdManager() {

  }

  public static InterstitialAdManager getInstance() {
    return INSTANCE;
  }

  private app.ads.InterstitialAdManager interstitialAd;
  /**
   * Epoch milliseconds of the last display or close; 0 until either happens.
   */
  private long lastShownTime = 0;
  private AdListener listener = null;
  private String unitId = "";
  private int retryAttempt = 0;
  /**
   * One shared runnable is reposted for every retry; it does nothing until init has created the
   * ad.
   */
  private final Runnable retryRunnable = new Runnable() {
    @Override
    public void run() {
      if (interstitialAd != null) {
        interstitialAd.loadAd();
      }
    }
  };
  /**
   * Set just before showAd, so the MAX callbacks, which carry no placement, can report the one
   * being shown.
   */
  public static String currentPlacement = "";

  public InterstitialAdManager init(Activity activity) {
    // The unit id must be set through setUnitId before init; otherwise no ad is created and
    // hasInterstitialAd stays false.
    if (TextUtils.isEmpty(unitId)) {
      Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
      return INSTANCE;
    }
    if (TextUtils.equals(unitId, StringDecoder.decode(new byte[]{}, ""))) {
      Log.e(TAG, StringDecoder.decode(
          new byte[]{},
          ""));
      return INSTANCE;
    }


    interstitialAd = new app.ads.InterstitialAdManager(unitId,
        activity);
    interstitialAd.setListener(new MaxAdListener() {
      @Override
      public void onAdLoaded(final MaxAd maxAd) {
        if (listener != null) listener.onAdLoaded(currentPlacement);
        resetRetry();
      }

      @Override
      public void onAdLoadFailed(final String failedAdUnitId, final MaxError maxError) {
        Log.e(StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{},
                "") + maxError.getAdLoadFailureInfo());
        if (listener != null) listener.onAdLoadFailed(currentPlacement);
        scheduleRetry();
      }

      @Override
      public void onAdDisplayed(final MaxAd maxAd) {
        if (listener != null) listener.onAdDisplayed(currentPlacement);
        recordShownTime();
        resetRetry();
      }

      @Override
      public void onAdHidden(final MaxAd maxAd) {
        resetRetry();
        if (interstitialAd != null) interstitialAd.loadAd(); // 隐藏后重新预加载一次。
        if (listener != null) listener.onAdHidden(currentPlacement);
        // The time is recorded again on close, so the cooldown counts from when the ad was
        // dismissed.
        recordShownTime();
      }

      @Override
      public void onAdClicked(final MaxAd maxAd) {
        if (listener != null) listener.onAdClicked(currentPlacement);
      }

      @Override
      public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {
        Log.e(StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{},
                "") + maxError.getAdLoadFailureInfo());
        scheduleRetry();
      }
    });
    interstitialAd.loadAd();
    return INSTANCE;
  }

  public boolean hasInterstitialAd(String placement) {
    if (interstitialAd == null) return false;
    // Readiness comes only from the wrapped ad and is the same for every placement.
    return interstitialAd.isReady();
  }

  public void showInterstitialAd(String placement) {
    if (hasInterstitialAd(placement)) {
      currentPlacement = placement;
      interstitialAd.showAd(placement);
    }
  }

  public long getLastShownTime() {
    return lastShownTime;
  }

  public void recordShownTime() {
    lastShownTime = new Date().getTime();
  }

  public InterstitialAdManager setListener(final AdListener listener) {
    this.listener = listener;
    return INSTANCE;
  }

  public InterstitialAdManager setUnitId(String unitId) {
    this.unitId = unitId;
    return INSTANCE;
  }

  private void scheduleRetry() {
    // Clamping to 9 caps the delay. Attempts 0, 1 and 2 wait 1, 2 and 4 s, and from the tenth
    // failure on, every retry waits 2^9 = 512 s.
    if (retryAttempt > 9) {
      retryAttempt = 9;
    }
    int delay = (int) Math.pow(2, retryAttempt) * 1000;
    MainHandlerHolder.getHandler().postDelayed(retryRunnable, delay);
    // The counter is incremented after use, so the first retry of a streak waits 1 s.
    retryAttempt++;
  }

  private void resetRetry() {
    retryAttempt = 0;
  }

}
