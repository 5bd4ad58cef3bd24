/*
 * Tests InitTask, which is expected to request /ip and then /time from the first GameServers
 * address and feed the answers to IpLocator and ServerClock. setUp resets the singleton's private
 * executed flag by reflection so execute runs again. It also seeds known earlier values (country
 * FR, store s, scale 100, interval 0, a clock two hours behind) and clears
 * ExportJavaFunction.callbacks. One test checks that good answers replace all of these, and the
 * other that a failed /ip and a /time with no time keep them.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.GameServers;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bridge.JsBridge;
import app.config.IpLocator;
import clock.ServerClock;
import layaair.game.browser.ExportJavaFunction;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class InitTaskTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // executed is private and the singleton outlives each test, so it is reset through
        // reflection. Otherwise execute would start nothing, as the last assertion shows.
        Field executed = InitTask.class.getDeclaredField("executed");
        executed.setAccessible(true);
        executed.set(InitTask.getInstance(), false);
        IpLocator.getInstance().update("{\"data\":{\"country\":\"FR\",\"store\":\"s\",\"config\":{\"scale\":100,\"interval\":0}}}");
        // A server time 7200 s behind the device clock, so a later update can be told apart from
        // this seed.
        ServerClock.getInstance().update("{\"data\":{\"time\":" + (System.currentTimeMillis() / 1000 - 7200) + "}}");
        ExportJavaFunction.callbacks.clear();
        server.start();
        GameServers.urls = new String[]{"ws://" + server.getHostName() + ":" + server.getPort() + "/"};
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void runInitTask(String ip, String time) throws Exception {
        // A null ip makes /ip fail with HTTP 500 and an empty body. MockWebServer answers in queue
        // order, so the first response goes to /ip and the second to /time.
        server.enqueue(new MockResponse().setResponseCode(ip == null ? 500 : 200).setBody(ip == null ? "" : ip));
        server.enqueue(new MockResponse().setBody(time));
        // The task is joined for at most 10 s before the recorded request paths are checked in
        // order.
        InitTask.getInstance().execute().join(10000);
        assertEquals("/ip", server.takeRequest().getPath());
        assertEquals("/time", server.takeRequest().getPath());
    }

    @Test
    public void serverAnswersSetCountryStorePacingAndTime() throws Exception {
        // One hour ahead of the device clock, cut to whole seconds and then expressed in ms. For
        // example, a device time of 1000.9 s gives 4600000 ms, and the server sends 4600.
        long serverTime = (System.currentTimeMillis() / 1000 + 3600) * 1000;
        runInitTask("{\"data\":{\"country\":\"DE\",\"store\":\"ref=de\",\"config\":{\"scale\":40,\"interval\":30}}}",
                "{\"data\":{\"time\":" + serverTime / 1000 + "}}");
        // Passing null here is expected to push the stored code, wrapped as (DE), into
        // ExportJavaFunction.callbacks.
        JsBridge.sendIpCountryCode(null);
        assertEquals("(DE)", ExportJavaFunction.callbacks.get(0));
        assertEquals("ref=de", IpLocator.getInstance().getStoreParam());
        assertEquals(40f, IpLocator.getInstance().getInterstitialRate(), 0f);
        assertEquals(30f, IpLocator.getInstance().getInterstitialInterval(), 0f);
        long now = JsBridge.serverTimeMillisLong();
        // The clock must read at least the server time and less than 5 s past it, which allows for
        // the time the task took.
        assertTrue(now >= serverTime && now < serverTime + 5000);
        // serverTimeMillis, as a double, must agree with the long form within 50 ms.
        assertEquals((double) JsBridge.serverTimeMillisLong(), JsBridge.serverTimeMillis(), 50.0);
    }

    @Test
    public void failedOrPartialAnswersKeepEarlierValues() throws Exception {
        long before = JsBridge.serverTimeMillisLong();
        runInitTask(null, "{\"data\":{}}");
        assertEquals("FR", JsBridge.ipCountryCode());
        // The /time answer had no time, so the clock must stay where it was before the task ran.
        assertTrue(Math.abs(JsBridge.serverTimeMillisLong() - before) < 5000);
        // An answer without a store and with an empty config must leave store s, rate 100 and
        // interval 0 from setUp.
        IpLocator.getInstance().update("{\"data\":{\"country\":\"US\",\"config\":{}}}");
        assertEquals("s", IpLocator.getInstance().getStoreParam());
        assertEquals(100f, IpLocator.getInstance().getInterstitialRate(), 0f);
        assertEquals(0f, IpLocator.getInstance().getInterstitialInterval(), 0f);
        // executed is now set, so a second call starts nothing and returns null.
        assertNull(InitTask.getInstance().execute());
    }
}
