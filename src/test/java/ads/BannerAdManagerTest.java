/*
 * Robolectric tests for banner placement through JsBridge. The banner is added as the last child
 * of its container and pinned to the bottom of a FrameLayout or RelativeLayout. It is taken off on
 * dismiss or after a failed load, and the next show brings a new view.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.bridge.JsBridge;
import app.game.GameActivity;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BannerAdManagerTest {

    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        AppLovinSdk.reset();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The game's root FrameLayout, the first child of the activity's content view, is where
        // banners go by default.
        container = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        idle();
    }

    @After
    public void tearDown() {
        // Destroys the singleton's banner so the next test's GameActivity starts without one.
        BannerAdManager.getInstance().destroy();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private View show(ViewGroup group) {
        JsBridge.showBannerAd(0);
        idle();
        // The newest child is taken as the banner, which holds only if showing appends it last.
        return group.getChildAt(group.getChildCount() - 1);
    }

    @Test
    public void bannerIsAddedAtTheBottomOfTheFrameLayout() {
        View banner = show(container);
        assertSame(container, banner.getParent());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
    }

    @Test
    public void bannerIsAlignedToTheBottomOfARelativeLayout() {
        RelativeLayout layout = new RelativeLayout(activity);
        // init points the manager at a new layout, so the next show places the banner there.
        BannerAdManager.getInstance().init(activity, layout);
        View banner = show(layout);
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    @Test
    public void dismissTakesTheBannerOffAndTheNextShowBringsAFreshOne() {
        View banner = show(container);
        JsBridge.dismissBannerAd();
        idle();
        assertNull(banner.getParent());
        View next = show(container);
        assertNotSame(banner, next);
        assertSame(container, next.getParent());
    }

    @Test
    public void bannerIsTakenOffAfterAFailedLoad() {
        MaxAdView banner = (MaxAdView) show(container);
        // The next load fails; the following show then takes the failed banner off, and one more
        // show returns a different view.
        AppLovinSdk.failNextLoads(1);
        banner.loadAd();
        idle();
        show(container);
        assertNull(banner.getParent());
        assertNotSame(banner, show(container));
    }
}
