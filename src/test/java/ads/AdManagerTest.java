/*
 * Robolectric tests that drive rewarded and interstitial ads through JsBridge and check the
 * JavaScript calls collected in ConchJNI.scripts. They also cover load retry delays, the
 * interstitial rate and interval taken from IpLocator data, and the mediation debugger.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import app.bridge.DeferredDispatcher;
import app.bridge.GameConfig;
import app.bridge.JsBridge;
import app.config.IpLocator;
import app.game.GameActivity;
import com.applovin.sdk.AppLovinSdk;
import java.time.Duration;
import java.util.Arrays;
import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Resets static state that outlives each test: the SDK stub, a full rate with no interval, the
     * bridge's initialized flag, queued deferred calls and recorded scripts.
     */
    @Before
    public void setUp() throws Exception {
        AppLovinSdk.reset();
        pace("100", "0");
        GameConfig.getInstance().initialized = true;
        DeferredDispatcher.getInstance().flush();
        ConchJNI.scripts.clear();
    }

    @After
    public void tearDown() {
        GameConfig.getInstance().initialized = false;
    }

    /**
     * Feeds IpLocator a server reply whose config holds scale and interval, spliced in unquoted as
     * JSON numbers; pace("100", "0") yields {"scale":100,"interval":0}.
     */
    private static void pace(String scale, String interval) throws Exception {
        IpLocator.getInstance().update("{\"data\":{\"country\":\"DE\",\"store\":\"x\",\"config\":{\"scale\":"
                + scale + ",\"interval\":" + interval + "}}}");
    }

    private static Activity start() {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock, so delayed retries posted to it run without real waiting.
     */
    private static void idleFor(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void rewardedAdIsShownAndRewardAndCloseReachJs() {
        start();
        assertTrue(JsBridge.hasRewardedVideoAd("chest"));
        JsBridge.showRewardedVideoAd("chest");
        idle();
        assertTrue(ConchJNI.scripts.contains("onRewardedVideoAdRewarded(\"chest\")"));
        assertTrue(ConchJNI.scripts.contains("onRewardedVideoAdClosed(\"chest\")"));
        // An ad is available again after the close, so the same placement can be shown repeatedly.
        assertTrue(JsBridge.hasRewardedVideoAd("chest"));
    }

    @Test
    public void checkRewardedVideoAdAnswersJs() {
        start();
        ExportJavaFunction.callbacks.clear();
        JsBridge.checkRewardedVideoAd(null, "chest");
        // the callback's method name is hidden
        assertEquals(Arrays.asList("(true)"), ExportJavaFunction.callbacks);
    }

    @Test
    public void failedRewardedLoadRetriesWithGrowingBackOff() {
        start();
        // The first load fails, and a second failure is armed for its retry at 1000 ms. The third
        // attempt then comes 2000 ms later, at 1999 + 1, so the delay grows from 1 s to 2 s.
        AppLovinSdk.failNextLoads(1);
        JsBridge.showRewardedVideoAd("p");
        idle();
        assertFalse(JsBridge.hasRewardedVideoAd("p"));
        AppLovinSdk.failNextLoads(1);
        idleFor(1000);
        assertFalse(JsBridge.hasRewardedVideoAd("p"));
        idleFor(1999);
        assertFalse(JsBridge.hasRewardedVideoAd("p"));
        idleFor(1);
        assertTrue(JsBridge.hasRewardedVideoAd("p"));
    }

    @Test
    public void failedInterstitialLoadRetriesAfterASecond() {
        start();
        AppLovinSdk.failNextLoads(1);
        JsBridge.showInterstitialAd("level");
        idle();
        // The retry is not yet due at 999 ms and has loaded at 1000 ms.
        idleFor(999);
        assertFalse(JsBridge.hasInterstitialAd("level"));
        idleFor(1);
        assertTrue(JsBridge.hasInterstitialAd("level"));
    }

    @Test
    public void interstitialAdIsShownWhenReady() {
        start();
        JsBridge.showInterstitialAd("level");
        idle();
        assertTrue(ConchJNI.scripts.contains("onInterstitialAdShown(\"level\")"));
        assertTrue(ConchJNI.scripts.contains("onInterstitialAdClosed(\"level\")"));
    }

    @Test
    public void interstitialIsRefusedByZeroRate() throws Exception {
        start();
        // Set after start, yet the show is refused, so the rate is read when the show is requested
        // rather than at start.
        pace("0", "0");
        JsBridge.showInterstitialAd("level");
        idle();
        assertTrue(ConchJNI.scripts.isEmpty());
    }

    @Test
    public void interstitialIsRefusedInsideIntervalAndAllowedAfterIt() throws Exception {
        start();
        JsBridge.showInterstitialAd("a");
        idle();
        pace("100", "30");
        // With 40 ms of real time passed since a, b is refused under an interval of 30 and c is
        // allowed under 0.01.
        Thread.sleep(40);
        JsBridge.showInterstitialAd("b");
        idle();
        assertFalse(ConchJNI.scripts.contains("onInterstitialAdShown(\"b\")"));
        pace("100", "0.01");
        JsBridge.showInterstitialAd("c");
        idle();
        assertTrue(ConchJNI.scripts.contains("onInterstitialAdShown(\"c\")"));
    }

    @Test
    public void rewardedCloseStartsTheInterstitialInterval() throws Exception {
        start();
        JsBridge.showRewardedVideoAd("chest");
        idle();
        // A closed rewarded ad also counts as the last shown ad, so an interval of 30 refuses the
        // interstitial right after it.
        pace("100", "30");
        JsBridge.showInterstitialAd("level");
        idle();
        assertFalse(ConchJNI.scripts.contains("onInterstitialAdShown(\"level\")"));
    }

    @Test
    public void mediationDebuggerReachesTheSdk() {
        Activity activity = start();
        JsBridge.showMediationDebugger();
        assertEquals(1, AppLovinSdk.getInstance(activity).getMediationDebuggerShownCount());
    }
}
