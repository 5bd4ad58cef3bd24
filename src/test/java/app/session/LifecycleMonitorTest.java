/*
 * Checks session reporting around the activity lifecycle. A pause reports the elapsed session time
 * to MobclickAgent as an onEventValue call, and a resume counts as a new session only after a long
 * gap. The app.session package is listed for Robolectric instrumentation, and time is driven with
 * idleFor on the main looper.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import app.game.GameActivity;
import com.umeng.analytics.MobclickAgent;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.session")
public class LifecycleMonitorTest {

    @Test
    public void pauseReportsSessionTimeAndLateResumeStartsNewSession() {
        // Taken before the 10 s wait and the activity setup, so the expected value includes those
        // 10 s plus the later 5 s.
        long sessionStart = SystemClock.elapsedRealtime();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofSeconds(10));
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        main.idleFor(Duration.ofSeconds(5));
        MobclickAgent.calls.clear();

        game.pause();
        MobclickAgent.Call report = MobclickAgent.calls.get(0);
        assertEquals("onEventValue", report.method);
        // hidden event name "": the time since the session began, not the activity's 5 s
        assertEquals(SystemClock.elapsedRealtime() - sessionStart, report.value);

        // After 31 s in the background, the next resume sends exactly one onEvent, marking a new
        // session.
        main.idleFor(Duration.ofSeconds(31));
        MobclickAgent.calls.clear();
        game.resume();
        assertEquals(1, MobclickAgent.calls.size());
        assertEquals("onEvent", MobclickAgent.calls.get(0).method);

        // A pause followed at once by a resume, with no time passing, sends nothing.
        game.pause();
        MobclickAgent.calls.clear();
        game.resume();
        assertTrue(MobclickAgent.calls.isEmpty());
    }
}
