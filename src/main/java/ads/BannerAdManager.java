/*
 * Keeps one AppLovin MAX banner view, loads it when init supplies an activity, and attaches it to
 * the bottom of a container or of the activity content when showBannerAd is called. MAX banner
 * callbacks are forwarded to the AdListener with an empty placement. A failed load sets a flag,
 * and the next show call then recycles the view and loads a new one instead of showing it.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import app.ads.MaxBannerView;
import app.codec.StringDecoder;

public class BannerAdManager {

  private static String TAG = "";
  private static final BannerAdManager INSTANCE;
  private static MaxBannerView bannerAd;

  static {
    TAG = StringDecoder.decode(new byte[]{}, "");
    INSTANCE = new BannerAdManager();
  }

  private BannerAdManager() {

  }

  public static BannerAdManager getInstance() {
    return INSTANCE;
  }

  private Activity activity = null;
  private ViewGroup container = null;
  private AdListener listener = null;
  private String unitId = "";
  private int width;
  private int height;
  /**
   * Set by a load failure, and cleared at the start of each loadAd attempt that passes the unit id
   * checks.
   */
  private boolean loadFailed = false;

  public void init(Activity activity, ViewGroup container) {
    this.activity = activity;
    this.container = container;
    loadAd();
    width = activity.getResources().getDisplayMetrics().widthPixels;
    // Height keeps a 6.4:1 ratio to the screen width. For example, 1080 px wide gives 1080 / 6.4 =
    // 168.75, truncated to 168.
    height = (int) (width / 6.4f);
  }

  private void loadAd() {
    // Without a usable unit id no view is created, so later show calls return early on the null
    // bannerAd.
    if (TextUtils.isEmpty(unitId)) {
      Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
      return;
    }
    if (TextUtils.equals(unitId, StringDecoder.decode(new byte[]{}, ""))) {
      Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
      return;
    }
    loadFailed = false;
    // An existing view is kept, so repeated calls do not create a second banner; destroy clears it
    // first to force a reload.
    if (bannerAd != null) return;

    bannerAd = new MaxBannerView(unitId, activity);

    bannerAd.setListener(new MaxAdViewAdListener() {
      @Override
      public void onAdExpanded(MaxAd maxAd) {

      }

      @Override
      public void onAdCollapsed(MaxAd maxAd) {

      }

      @Override
      public void onAdLoaded(MaxAd maxAd) {
        if (listener != null) listener.onAdLoaded("");
      }


      @Override
      public void onAdLoadFailed(String failedAdUnitId, MaxError maxError) {
        loadFailed = true;
        Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + maxError.getAdLoadFailureInfo());
        if (listener != null) listener.onAdLoadFailed("");
      }

      @Override
      public void onAdDisplayed(MaxAd maxAd) {
        if (listener != null) listener.onAdDisplayed("");
      }

      @Override
      public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

      }

      @Override
      public void onAdHidden(MaxAd maxAd) {
        if (listener != null) listener.onAdHidden("");
      }

      @Override
      public void onAdClicked(MaxAd maxAd) {
        if (listener != null) listener.onAdClicked("");
      }
    });

    bannerAd.loadAd();
  }

  private boolean isAvailable() {
    return activity != null;
  }

  public void showBannerAd(int y) {
    // After a failed load the banner is not shown. Instead, destroy recycles it and starts a fresh
    // load for a later call.
    if (loadFailed) {
      destroy();
      return;
    }
    if (bannerAd == null || !isAvailable()) return;
    
    // A view that already has a parent is on screen, and adding a child that has a parent throws
    // in Android, so returning here keeps repeated show calls harmless.
    if (bannerAd.getView().getParent() != null) {
      return;
    }

    if (container != null) {
      // Layout params must match the container type. FrameLayout uses bottom gravity and
      // RelativeLayout a bottom-align rule; any other container falls back to adding the banner
      // bottom-centered over the activity content.
      if (container instanceof FrameLayout) {
        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(width,
            height, Gravity.BOTTOM);
        container.addView(bannerAd.getView(), bannerLayoutParams);
      } else if (container instanceof RelativeLayout) {
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(width,
            height);
        bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(bannerAd.getView(), bannerLayoutParams);
      } else {
        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(width,
            height);
        bannerLayoutParams.bottomMargin = 0;
        bannerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        activity.addContentView(bannerAd.getView(), bannerLayoutParams);
      }
    } else {
      FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(width,
          height);
      bannerLayoutParams.bottomMargin = 0;
      bannerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
      activity.addContentView(bannerAd.getView(), bannerLayoutParams);
    }

    bannerAd.startAutoRefresh();
  }

  public void destroy() {
    final MaxBannerView bannerAd = BannerAdManager.bannerAd;
    if (bannerAd != null) {
      bannerAd.recycle();
      BannerAdManager.bannerAd = null;
    }
    // Reloading needs the activity from init, so before init, destroy only clears the view.
    if (isAvailable()) {
      loadAd();
    }
  }

  public BannerAdManager setListener(final AdListener listener) {
    this.listener = listener;
    return INSTANCE;
  }

  public BannerAdManager setUnitId(String unitId) {
    this.unitId = unitId;
    return INSTANCE;
  }
}
