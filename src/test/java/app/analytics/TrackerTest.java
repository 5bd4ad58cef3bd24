/*
 * Robolectric tests of the analytics path from JsBridge and Tracker into EventUploader's pending
 * list, read by reflection. They check which calls are queued, with which payload type and JSON,
 * and which names also reach the AppsFlyer stub. They also cover what the text filter drops and
 * that nothing is uploaded to a mock backend.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.bridge.JsBridge;
import com.appsflyer.AppsFlyerLib;
import go.CommonUtils;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import json.model.CountEvent;
import json.model.JsonEvent;
import json.model.LabelEvent;
import json.model.MapEvent;
import json.model.PairEvent;
import json.model.ValueEvent;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    private final MockWebServer backend = new MockWebServer();

    /**
     * Reads Tracker's static delegate as an EventUploader and returns its live pendingEvents list;
     * renaming either private field breaks every test here.
     */
    @SuppressWarnings("unchecked")
    private static List<QueuedEvent> queue() throws Exception {
        Field delegate = Tracker.class.getDeclaredField("delegate");
        delegate.setAccessible(true);
        Field pending = EventUploader.class.getDeclaredField("pendingEvents");
        pending.setAccessible(true);
        return (List<QueuedEvent>) pending.get((EventUploader) delegate.get(null));
    }

    private static String json(int i) throws Exception {
        // Serializes the payload of queued event i for exact JSON comparison.
        return queue().get(i).getPayload().toJson().toString();
    }

    @Before
    public void setUp() throws Exception {
        backend.start();
        // The queue and the AppsFlyer event list are static and survive between tests, so both are
        // cleared first.
        queue().clear();
        AppsFlyerLib.getInstance().events.clear();
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
    }

    @Test
    public void jsEventsAreQueuedForTheLoginBackendButNeverUploaded() throws Exception {
        String url = backend.url("/").toString();
        JsBridge.onLoginSuccess("42", url);
        // Idling lets any login work posted to the main looper finish before events are logged.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> map = new HashMap<>();
        map.put("gem", 2);

        JsBridge.logEvent("level_up");
        JsBridge.logEventStatus("shop", "open");
        JsBridge.logEventNormal("buy", "{\"gold\":5}");
        JsBridge.logEventNormal("sell", map);

        // The four calls map in order to CountEvent, LabelEvent and two MapEvents, since
        // logEventNormal builds a MapEvent from either a JSON string or a Map.
        assertEquals(4, queue().size());
        assertTrue(queue().get(0).getPayload() instanceof CountEvent);
        assertTrue(queue().get(1).getPayload() instanceof LabelEvent);
        assertTrue(queue().get(2).getPayload() instanceof MapEvent);
        assertTrue(queue().get(3).getPayload() instanceof MapEvent);
        // hidden JSON keys "": each field overwrites the one before
        assertEquals("{\"\":1}", json(0));
        assertEquals("{\"\":\"open\"}", json(1));
        assertEquals("{\"\":{\"gold\":5}}", json(2));
        assertEquals("{\"\":{\"gem\":2}}", json(3));
        // Only logEvent and logEventStatus forward their names to AppsFlyer; neither
        // logEventNormal call does.
        assertEquals(Arrays.asList("level_up", "shop"), AppsFlyerLib.getInstance().events);
        // hidden preference keys "": url, uid and topic share one key, the topic (the url) stays
        assertEquals(url.substring(0, url.length() - 1), StoredIds.getStoredUserId());
        // hidden service name "": no ConnectivityManager, so the uploader never goes online
        assertFalse(DeviceInfo.isNetworkConnected(RuntimeEnvironment.getApplication()));
        // hidden request method "": every POST fails before sending
        assertNull(CommonUtils.postRequest(url, "{}"));
        // No request arrives within a second, and all four events stay queued.
        assertNull(backend.takeRequest(1, TimeUnit.SECONDS));
        assertEquals(4, queue().size());
    }

    @Test
    public void emptyEventNameAndEmptyJsonAreDropped() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("gem", 2);

        // Each call has an empty event name or empty JSON text, and none reaches the queue or
        // AppsFlyer.
        JsBridge.logEvent("");
        JsBridge.logEventStatus("", "open");
        JsBridge.logEventNormal("", map);
        JsBridge.logEventNormal("buy", "");
        Tracker.logJsonStringEvent("bag", "");

        assertTrue(queue().isEmpty());
        assertTrue(AppsFlyerLib.getInstance().events.isEmpty());
    }

    @Test
    public void textFilterDropsLongNameBadCharTooManyParamsAndLongValue() throws Exception {
        String name = "e".repeat(40);
        String value = "v".repeat(100);
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < 25; i++) {
            params.put("p" + i, value);
        }
        Map<String, Object> longValue = new HashMap<>();
        longValue.put("p", value + "v");

        // Accepted: a 40-character name with 25 values of 100 characters each.
        Tracker.logMapEventWithFlag(name, params, false);
        // Accepted: a valid key with a 100-character value.
        Tracker.logPairEventChecked("gold", value, false);
        // The rest are rejected: a 41-character name, a hyphen, a 101-character map value, a
        // 101-character pair value, a '!' in the key, then 26 parameters.
        Tracker.logMapEventWithFlag(name + "e", params, false);
        Tracker.logMapEventWithFlag("bad-name", null, false);
        Tracker.logMapEventWithFlag("gift", longValue, false);
        Tracker.logPairEventChecked("gold", value + "v", false);
        Tracker.logPairEventChecked("gold!", "1", false);
        params.put("p25", "1");
        Tracker.logMapEventWithFlag("many", params, false);

        // Only the two accepted calls remain, in call order.
        assertEquals(2, queue().size());
        assertTrue(queue().get(0).getPayload() instanceof MapEvent);
        assertTrue(queue().get(1).getPayload() instanceof PairEvent);
    }

    @Test
    public void jsonAndValueEventsAreQueued() throws Exception {
        // The JSON string is parsed and nested as an object, not kept as quoted text.
        Tracker.logJsonStringEvent("bag", "{\"slots\":3}");
        // logValueEvent still queues a ValueEvent even though its serialized JSON is empty.
        Tracker.logValueEvent("max", "show", "unit", "ua", "ext", 0.5);

        assertTrue(queue().get(0).getPayload() instanceof JsonEvent);
        assertEquals("{\"\":{\"slots\":3}}", json(0));
        assertTrue(queue().get(1).getPayload() instanceof ValueEvent);
        // hidden JSON keys "": the last field, a null tag, removes the value
        assertEquals("{}", json(1));
    }
}
