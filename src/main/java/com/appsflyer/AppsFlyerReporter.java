/*
 * Static helpers that send AppsFlyer in-app events with the application context from
 * MainHandlerHolder. logEvent sends an event with no values; logRevenueEvent attaches revenue,
 * currency and order id under AppsFlyer's af_ keys.
 */
package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

import util.MainHandlerHolder;

// AppsFlyer 数据上报
public class AppsFlyerReporter {

    public static void logEvent(String event) {
        AppsFlyerLib.getInstance().logEvent(MainHandlerHolder.getContext(), event, new HashMap<String, Object>());
    }

    public static void logRevenueEvent(String event, double revenue, String currency, String orderId) {
        // A fresh map is built on each call, so no values carry over between events.
        Map<String, Object> values = new HashMap<>();
        values.put("af_revenue", revenue);
        values.put("af_currency", currency);
        values.put("af_order_id", orderId);
        AppsFlyerLib.getInstance().logEvent(MainHandlerHolder.getContext(), event, values);
    }
}
