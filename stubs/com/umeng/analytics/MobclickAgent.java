// Stand-in for Umeng's MobclickAgent (the real SDK ships only as an AAR and its service can't be reached; see README).
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Calls are only recorded here; the real agent sends events to Umeng's analytics service.
 */
public class MobclickAgent {

    /** One call the stand-in was given. */
    public static class Call {
        public final String method;
        public final String event;
        public final Object detail;
        public final int value;

        Call(String method, String event, Object detail, int value) {
            this.method = method;
            this.event = event;
            this.detail = detail;
            this.value = value;
        }
    }

    /** Every call, in order, for tests and the host example to read. */
    public static final List<Call> calls = new ArrayList<>();

    public static void onEvent(Context context, String eventId) {
        calls.add(new Call("onEvent", eventId, null, 0));
    }

    public static void onEvent(Context context, String eventId, String label) {
        calls.add(new Call("onEvent", eventId, label, 0));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        calls.add(new Call("onEvent", eventId, map, 0));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        calls.add(new Call("onEventValue", eventId, map, du));
    }

    public static void reportError(Context context, String error) {
        calls.add(new Call("reportError", null, error, 0));
    }
}
