/*
 * Verifies that JsBridge's analytics calls reach the MobclickAgent test double, which records each
 * call's method, event, detail and value in a shared list cleared before every test. JSON
 * arguments are parsed into maps whose values are all strings, so 2 arrives as "2". The event
 * calls are posted and need the main looper idled; reportError is checked without idling.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.umeng.analytics.MobclickAgent;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeUmengTest {
    private final List<MobclickAgent.Call> calls = MobclickAgent.calls;

    @Before
    public void setUp() {
        calls.clear();
    }

    /**
     * Compares one recorded call field by field. detail holds the label string, the parsed map or
     * the error text, depending on the method.
     */
    private void check(int i, String method, String event, Object detail, int value) {
        assertEquals(method, calls.get(i).method);
        assertEquals(event, calls.get(i).event);
        assertEquals(detail, calls.get(i).detail);
        assertEquals(value, calls.get(i).value);
    }

    @Test
    public void eventFormsReachUmengWithParsedMaps() {
        JsBridge.onEvent("open");
        JsBridge.onEvent("shop", "gold");
        JsBridge.onEventMap("buy", "{\"item\":\"sword\",\"n\":2}");
        JsBridge.onEventValue("win", "{\"lv\":3}", 7);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, calls.size());
        check(0, "onEvent", "open", null, 0);
        check(1, "onEvent", "shop", "gold", 0);
        check(2, "onEvent", "buy", Map.of("item", "sword", "n", "2"), 0);
        check(3, "onEventValue", "win", Map.of("lv", "3"), 7);
    }

    @Test
    public void badJsonGivesEmptyMapForValueAndNothingForMap() {
        JsBridge.onEventMap("buy", "{bad");
        JsBridge.onEventValue("win", "{bad", 7);
        shadowOf(Looper.getMainLooper()).idle();

        // Unparseable JSON drops the map call entirely but still sends the value call, with an
        // empty map and the value 7.
        assertEquals(1, calls.size());
        check(0, "onEventValue", "win", Collections.emptyMap(), 7);
    }

    @Test
    public void reportErrorReachesUmeng() {
        JsBridge.reportError("boom");

        assertEquals(1, calls.size());
        check(0, "reportError", null, "boom", 0);
    }
}
