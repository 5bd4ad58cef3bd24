/*
 * Static wrappers that fetch the AppLovin SDK instance for an activity and either start SDK
 * initialization or open its mediation debugger.
 */
package com.appsflyer;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

// AppLovin SDK 的初始化与调试面板
public class AppLovinHelper {

    public static void initializeSdk(Activity activity) {
        AppLovinSdk.getInstance(activity).initializeSdk();
    }

    public static void showMediationDebugger(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }
}
