/*
 * Single entry point that sets up the rewarded, interstitial and banner ad managers and routes
 * their callbacks to DeferredDispatcher. init must run first: it initializes the SDK through the
 * helper, attaches a forwarding AdListener to each manager, then starts loading. Show and
 * availability calls delegate to the matching manager's singleton. Interstitials are also gated by
 * a configured percentage roll and by a minimum interval since the last shown interstitial or
 * closed rewarded video, which InterstitialAdManager tracks.
 */
package ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Date;

import app.bridge.DeferredDispatcher;
import app.codec.StringDecoder;
import app.config.IpLocator;
import go.CommonUtils;

public class AdManager {

  private static String TAG = "";
  private static final AdManager INSTANCE;

  static {
    // TAG is assigned before INSTANCE, so it is already set by the time the instance exists.
    TAG = StringDecoder.decode(new byte[]{}, "");
    INSTANCE = new AdManager();
  }

  private AdManager() {

  }

  public static AdManager getInstance() {
    return INSTANCE;
  }

  /**
   * Call once with the host activity. The SDK is initialized before the three managers start
   * loading, and the banner container is kept for later showBannerAd calls.
   */
  public void init(Activity activity, ViewGroup container) {
    com.appsflyer.AppLovinHelper.initializeSdk(activity);
    initRewardedAds(activity);
    initInterstitialAds(activity);
    initBannerAds(activity, container);
  }

  public boolean hasRewardedVideo(String placement) {
    return RewardedAdManager.getInstance().hasRewardedVideo(placement);
  }

  public void showRewardedVideo(String placement) {
    RewardedAdManager.getInstance().showRewardedVideo(placement);
  }

  public boolean hasInterstitialAd(String placement) {
    return InterstitialAdManager.getInstance().hasInterstitialAd(placement);
  }

  public void showInterstitialAd(String placement) {
    // First gate: when the roll against IpLocator's interstitial rate fails, the call logs and
    // skips this show entirely.
    if (!CommonUtils.rollPercentage(IpLocator.getInstance().getInterstitialRate())) {
      Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
      return;
    }

    final long now = new Date().getTime();
    // lastShownTime starts at 0, so before any show this is the full epoch time and the interval
    // check below passes.
    long sinceLastShown = now - InterstitialAdManager.getInstance().getLastShownTime();

    // The interval is in seconds, scaled to milliseconds. For example, an interval of 30 gives
    // 30000, so a show 20000 ms after the last one is skipped.
    if (sinceLastShown < IpLocator.getInstance().getInterstitialInterval() * 1000.0F) {
      Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
      return;
    }

    InterstitialAdManager.getInstance().showInterstitialAd(placement);
  }

  public void showBannerAd(int y) {
    BannerAdManager.getInstance().showBannerAd(y);
  }

  public void destroyBanner() {
    BannerAdManager.getInstance().destroy();
  }

  private void initRewardedAds(Activity activity) {
    // loadRewardedAd is chained after setListener, so the forwarding listener is in place before
    // loading begins.
    RewardedAdManager.getInstance().setListener(new AdListener() {
          @Override
          public void onAdDisplayed(String placement) {
            DeferredDispatcher.getInstance().logEvent(placement);
          }

          @Override
          public void onAdHidden(String placement) {
            DeferredDispatcher.getInstance().onRewardedVideoAdClosed(placement);
            // Closing a rewarded video also restarts the interstitial cooldown, so an interstitial
            // cannot follow immediately after it.
            InterstitialAdManager.getInstance().recordShownTime();
          }

          @Override
          public void onAdClicked(String placement) {
            DeferredDispatcher.getInstance().onRewardedVideoAdClicked(placement);
          }

          @Override
          public void onAdRewarded(String placement) {
            DeferredDispatcher.getInstance().onRewardedVideoAdRewarded(placement);
          }

          // Load results are not forwarded for any of the three ad types.
          @Override
          public void onAdLoaded(String placement) {

          }

          @Override
          public void onAdLoadFailed(String placement) {

          }
        })
        .loadRewardedAd(activity);
  }

  private void initInterstitialAds(Activity activity) {
    InterstitialAdManager.getInstance().setListener(new AdListener() {
          @Override
          public void onAdDisplayed(String placement) {
            DeferredDispatcher.getInstance().onInterstitialAdShown(placement);
          }

          @Override
          public void onAdHidden(String placement) {
            DeferredDispatcher.getInstance().onInterstitialAdClosed(placement);
          }

          @Override
          public void onAdClicked(String placement) {
            DeferredDispatcher.getInstance().onInterstitialAdClicked(placement);
          }

          @Override
          public void onAdRewarded(String placement) {

          }

          @Override
          public void onAdLoaded(String placement) {

          }

          @Override
          public void onAdLoadFailed(String placement) {

          }
        })
        .init(activity);
  }

  private void initBannerAds(Activity activity, ViewGroup container) {
    BannerAdManager.getInstance().setListener(new AdListener() {
          @Override
          public void onAdDisplayed(String placement) {
            DeferredDispatcher.getInstance().onBannerAdShown(placement);
          }

          @Override
          public void onAdHidden(String placement) {
            DeferredDispatcher.getInstance().onBannerAdClosed(placement);
          }

          @Override
          public void onAdClicked(String placement) {
            DeferredDispatcher.getInstance().onBannerAdClicked(placement);
          }

          @Override
          public void onAdRewarded(String placement) {

          }

          @Override
          public void onAdLoaded(String placement) {

          }

          @Override
          public void onAdLoadFailed(String placement) {

          }
        })
        .init(activity, container);
  }

}
