/*
 * Exercises JsBridge's device-facing calls as the game's JS would make them: init and the
 * DeferredDispatcher hold-and-release, locale and country codes, network checks, vibration,
 * opening a store link and game logging. Results are read from ExportJavaFunction.callbacks (a
 * value v recorded as "(v)"), from ConchJNI.scripts, or from Robolectric shadows of system
 * services. Calls that post to the main thread need idle() before their effects show. The default
 * Locale is saved and restored because two tests change it globally.
 */
package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import com.appsflyer.GameServers;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.game.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private GameActivity activity;
    private Locale defaultLocale;

    @Before
    public void setUp() {
        defaultLocale = Locale.getDefault();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ExportJavaFunction.callbacks.clear();
        ConchJNI.scripts.clear();
    }

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initStartsOnceAndReleasesHeldCalls() throws Exception {
        // Requests for "/" are upgraded to a WebSocket, and every other path gets an empty data
        // object, so both init's HTTP calls and its game-server connection succeed.
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("/".equals(request.getPath())) {
                    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    });
                }
                return new MockResponse().setBody("{\"data\":{}}");
            }
        });
        server.start();
        // Points the game-server list at the mock server's WebSocket endpoint before init reads
        // it.
        GameServers.urls = new String[]{"ws://" + server.getHostName() + ":" + server.getPort() + "/"};
        // Before init the dispatcher holds the banner call, so no script has run yet.
        DeferredDispatcher.getInstance().onBannerAdShown("home");
        assertTrue(ConchJNI.scripts.isEmpty());

        // Called twice on purpose; the request count below shows that only one start happened.
        JsBridge.init("adjust-id");
        JsBridge.init("adjust-id");
        // Advancing the looper 20 ms lets init's posted work run and release the held call as
        // onBannerAdShown("home").
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        assertEquals("onBannerAdShown(\"home\")", ConchJNI.scripts.get(0));
        int requests = 0;
        // Counts requests until none arrives within 2 s. Three in total means the second init sent
        // nothing extra.
        while (server.takeRequest(2, TimeUnit.SECONDS) != null) {
            requests++;
        }
        assertEquals(3, requests);
        server.shutdown();
    }

    @Test
    public void localeAndCountryCodes() {
        // the separators of countryLanguageCode are hidden (""): "en_US" splits into characters
        activity.getResources().getConfiguration().setLocale(Locale.US);
        // Both the resource configuration and the default Locale are set, so whichever source the
        // bridge reads gives the same answer.
        Locale.setDefault(Locale.US);
        assertEquals("en", JsBridge.countryLanguageCode());
        assertEquals("US", JsBridge.countryCode());

        activity.getResources().getConfiguration().setLocale(Locale.GERMANY);
        Locale.setDefault(Locale.GERMANY);
        // With null callback names the results still land in callbacks, as "(de)" and "(DE)" in
        // call order.
        JsBridge.sendCountryLanguageCode(null);
        JsBridge.sendCountryCode(null);
        assertEquals("(de)", ExportJavaFunction.callbacks.get(0));
        assertEquals("(DE)", ExportJavaFunction.callbacks.get(1));
    }

    @Test
    public void networkCheck() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric starts with an active network, so the first check gives true. Clearing the
        // active network info makes the second check false, and isNetworkAvailable agrees.
        JsBridge.checkNetworkAvailable(null);
        shadowOf(cm).setActiveNetworkInfo(null);
        JsBridge.checkNetworkAvailable(null);

        assertEquals("(true)", ExportJavaFunction.callbacks.get(0));
        assertEquals("(false)", ExportJavaFunction.callbacks.get(1));
        assertFalse(JsBridge.isNetworkAvailable());
    }

    @Test
    public void vibration() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        // Only the first argument is checked, as the shadow's duration of 120 ms. The work is
        // posted, hence idle().
        JsBridge.vibrateOneShot(120, 80);
        idle();
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(120, shadowOf(vibrator).getMilliseconds());

        // The comma-separated string becomes {0, 50, 100} even with the space before 50, and
        // repeat index 1 passes through unchanged.
        JsBridge.vibrateWaveform("0, 50,100", 1);
        idle();
        assertArrayEquals(new long[]{0, 50, 100}, shadowOf(vibrator).getPattern());
        assertEquals(1, shadowOf(vibrator).getRepeat());

        JsBridge.vibrateCancel();
        idle();
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void storePageOpensTheDeepLink() {
        // An empty argument opens the app's own page, whose data string is the package name
        // app.game.
        JsBridge.openAppInPlay("");
        idle();
        Intent own = shadowOf(activity).getNextStartedActivity();
        assertEquals("app.game", own.getDataString());

        // the link's separators and prefix are hidden: referrer + app name without "app."
        JsBridge.openAppInPlay("com.other.puzzle");
        idle();
        assertEquals("com.other.puzzlegame", shadowOf(activity).getNextStartedActivity().getDataString());

        // With no active network nothing is started, so the link opens only when online.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        JsBridge.openAppInPlay("com.other.puzzle");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gameLogWritesTheGameText() {
        // The text is logged unchanged at VERBOSE under tag "". The test reads the last entry for
        // that tag.
        JsBridge.gameLog("level 3 cleared");
        assertEquals("level 3 cleared", ShadowLog.getLogsForTag("").get(ShadowLog.getLogsForTag("").size() - 1).msg);
        assertEquals(Log.VERBOSE, ShadowLog.getLogsForTag("").get(ShadowLog.getLogsForTag("").size() - 1).type);
    }
}
