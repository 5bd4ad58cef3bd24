// Stand-in for the AppsFlyer SDK's AppsFlyerLib (the real SDK ships only as an AAR and its service can't be reached; see README).
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Every event logged, in order, for tests and the host example to read. */
    public final List<String> events = new ArrayList<>();
    public final List<Map<String, Object>> eventValues = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Only records the event in memory; nothing is sent.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(eventName);
        this.eventValues.add(eventValues);
    }
}
