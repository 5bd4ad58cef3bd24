/*
 * Callbacks for an ad's lifecycle, each given the placement name the event belongs to.
 */
package ads;

/**
 * 广告事件回调。
 */
public interface AdListener {

  void onAdLoaded(String placement);
  void onAdLoadFailed(String placement);
  void onAdDisplayed(String placement);
  void onAdHidden(String placement);
  void onAdClicked(String placement);
  void onAdRewarded(String placement);

}
