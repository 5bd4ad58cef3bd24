// Stand-in for the AppLovin MAX SDK's AppLovinSdk (the real SDK ships only as an AAR; see README).
package com.applovin.sdk;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public final class AppLovinSdk {

    private static final AtomicInteger PENDING_FAILED_LOADS = new AtomicInteger();

    private static volatile AppLovinSdk instance;

    private volatile boolean initialized;

    private final AtomicInteger mediationDebuggerShownCount = new AtomicInteger();

    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            synchronized (AppLovinSdk.class) {
                if (instance == null) {
                    instance = new AppLovinSdk();
                }
            }
        }
        return instance;
    }

    public void initializeSdk() {
        initialized = true;
    }

    /**
     * Only counts calls; the MAX SDK opens the mediation debugger screen instead.
     */
    public void showMediationDebugger() {
        mediationDebuggerShownCount.incrementAndGet();
    }

    public int getMediationDebuggerShownCount() {
        return mediationDebuggerShownCount.get();
    }

    /** Test hook: the next {@code count} ad loads (any ad type) fail with a no-fill MaxError (code 204). */
    public static void failNextLoads(int count) {
        PENDING_FAILED_LOADS.set(Math.max(0, count));
    }

    /** Test hook: clears pending failNextLoads, the mediation debugger count and the initialised flag. */
    public static void reset() {
        PENDING_FAILED_LOADS.set(0);
        AppLovinSdk sdk = instance;
        if (sdk != null) {
            sdk.initialized = false;
            sdk.mediationDebuggerShownCount.set(0);
        }
    }

    public static boolean consumeFailedLoad() {
        return PENDING_FAILED_LOADS.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0;
    }
}
