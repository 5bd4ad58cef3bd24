/*
 * Wraps a rewarded full-screen ad spot from the ad SDK as a BaseAd that yields RewardAdData. It
 * forwards the SDK's reward notification to the callback held by BaseAd.
 */
package ads.inneractive;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;

import adapi.AdListener;
import adapi.AdRequest;
import adapi.AdResponse;
import adapi.RewardAdData;
import adapi.RewardListener;

import java.util.Map;

import org.json.JSONObject;

public class RewardedAd
extends BaseAd<RewardAdData>
implements InneractiveFullScreenAdRewardedListener, RewardListener
{
    public RewardedAd(String id, JSONObject ad_config, Map<String,String> vendor_config, AdListener<AdResponse<RewardAdData>> requester, AdRequest request)
    {
        // Rewarded ads always pass false for the flag that StandardAd exposes as banner.
        super(id, ad_config, vendor_config, false, requester, request);
        // Registers this object on the inherited spot so that onAdRewarded receives the SDK's
        // reward events; this relies on the super constructor having set spot.
        this.spot.setRewardedListener(this);
    }

    @Override
    public void onAdRewarded(InneractiveAdSpot adspot)
    {
        // With no callback set, the reward is dropped rather than queued.
        if (this.callback != null) this.callback.onReward();
    }
}
