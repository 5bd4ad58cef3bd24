/*
 * Robolectric tests checking that StandardAd and RewardedAd report load results to the AdListener
 * passed in, carrying the ad and the original request, and that a rewarded show runs its reward
 * callback once.
 */
package ads.inneractive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import adapi.AdListener;
import adapi.AdRequest;
import adapi.AdResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class InneractiveAdTest {

    /**
     * Collects each AdResponse on success or the error String on failure, in arrival order.
     */
    private final List<Object> results = new ArrayList<>();
    private final AdRequest request = new AdRequest();

    /**
     * Generic over the response payload type, so one listener factory serves both ad kinds.
     */
    private <T> AdListener<AdResponse<T>> requester() {
        return new AdListener<AdResponse<T>>() {
            @Override
            public void onLoaded(AdResponse<T> response) {
                results.add(response);
            }

            @Override
            public void onFailed(String error) {
                results.add(error);
            }
        };
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadedStandardAdReachesItsRequester() {
        StandardAd ad = new StandardAd("spot", new JSONObject(), new HashMap<>(), true, requester(), request);
        ad.load();
        // Loading completes through the main looper, so results stay empty until it is idled.
        idle();
        AdResponse<?> response = (AdResponse<?>) results.get(0);
        assertSame(ad, response.ad);
        assertSame(request, response.request);
    }

    @Test
    public void failedRequestReachesItsRequester() {
        // Exactly one callback, an error String, reaches the listener.
        new StandardAd("", new JSONObject(), new HashMap<>(), true, requester(), request).load();
        idle();
        assertEquals(1, results.size());
        assertEquals(String.class, results.get(0).getClass());
    }

    @Test
    public void rewardReachesTheRewardAdData() {
        RewardedAd ad = new RewardedAd("spot", new JSONObject(), new HashMap<>(), requester(), request);
        ad.load();
        idle();
        // A one-element array lets the lambda count rewards, since captured locals must be
        // effectively final.
        int[] rewards = {0};
        ad.show(() -> rewards[0]++);
        idle();
        assertEquals(1, rewards[0]);
    }
}
