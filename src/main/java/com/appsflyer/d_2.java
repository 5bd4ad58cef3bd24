package com.appsflyer;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

// AppLovin SDK 的初始化与调试面板
public class d_2 {

    public static void k(Activity activity) {
        AppLovinSdk.getInstance(activity).initializeSdk();
    }

    public static void l(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }
}
