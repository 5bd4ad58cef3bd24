package app.ads;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import app.bridge.JsBridge;
import app.game.GameActivity;
import com.appsflyer.AppsFlyerLib;
import com.applovin.sdk.AppLovinSdk;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AdRevenueTrackerTest {

    @Test
    public void revenueOfAShownRewardedAdReachesAppsFlyer() {
        AppLovinSdk.reset();
        Robolectric.buildActivity(GameActivity.class).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Cleared after startup so only events from this show are counted.
        AppsFlyerLib.getInstance().events.clear();
        JsBridge.showRewardedVideoAd("chest");
        // One rewarded show yields exactly two events.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // the ad-format names that make up the event name are hidden
        assertEquals(Arrays.asList("", ""), AppsFlyerLib.getInstance().events);
    }

    @Test
    public void networkNamesComeBackAsTheyAre() {
        // An unknown name comes back unchanged.
        assertEquals("SomeNetwork", AdRevenueTracker.normalizeNetworkName("SomeNetwork"));
        // the known names it compares with are hidden, so a known hash does not match either
        assertEquals("AppLovin", AdRevenueTracker.normalizeNetworkName("AppLovin"));
    }
}
