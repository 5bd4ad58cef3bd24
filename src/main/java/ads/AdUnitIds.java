/*
 * Public static strings, one for each banner, interstitial and rewarded unit setting and for the
 * app id and key settings. The literal initializers are overwritten with decoded values in the
 * static block. Any code reading these fields after class initialization therefore sees only the
 * decoded values, not the literals written beside the declarations.
 */
package ads;

import app.codec.StringDecoder;

public class AdUnitIds {

  public static String maxBannerUnitIdName = "MAX_UNIT_ID_BANNER";
  public static String maxInterstitialUnitIdName = "MAX_UNIT_ID_INTERSTITIAL";
  public static String maxRewardUnitIdName = "MAX_UNIT_ID_REWARD";

  public static String topOnAppIdName = "TOPON_APP_ID";
  public static String topOnAppKeyName = "TOPON_APP_KEY";

  public static String topOnBannerUnitIdName = "TOPON_UNIT_ID_BANNER";
  public static String topOnInterstitialUnitIdName = "TOPON_UNIT_ID_INTERSTITIAL";
  public static String topOnRewardUnitIdName = "TOPON_UNIT_ID_REWARD";

  static {
    maxBannerUnitIdName = StringDecoder.decode(new byte[]{}, "");
    maxInterstitialUnitIdName = StringDecoder.decode(new byte[]{}, "");
    maxRewardUnitIdName = StringDecoder.decode(new byte[]{}, "");

    topOnAppIdName = StringDecoder.decode(new byte[]{}, "");
    topOnAppKeyName = StringDecoder.decode(new byte[]{}, "");

    topOnBannerUnitIdName = StringDecoder.decode(new byte[]{}, "");
    topOnInterstitialUnitIdName = StringDecoder.decode(new byte[]{}, "");
    topOnRewardUnitIdName = StringDecoder.decode(new byte[]{}, "");
  }


}
