package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

import util.MainHandlerHolder;

// AppsFlyer 数据上报
public class j_2 {

    public static void bM(String event) {
        AppsFlyerLib.getInstance().logEvent(MainHandlerHolder.getContext(), event, new HashMap<String, Object>());
    }

    public static void a(String event, double revenue, String currency, String orderId) {
        Map<String, Object> values = new HashMap<>();
        values.put("af_revenue", revenue);
        values.put("af_currency", currency);
        values.put("af_order_id", orderId);
        AppsFlyerLib.getInstance().logEvent(MainHandlerHolder.getContext(), event, values);
    }
}
