/*
 * Sends an error text to Umeng through MobclickAgent, using the context held by MainHandlerHolder.
 */
package com.appsflyer;

import com.umeng.analytics.MobclickAgent;

import util.MainHandlerHolder;

// 游戏错误上报到友盟
public class ErrorReporter {

    public static void reportError(String error) {
        MobclickAgent.reportError(MainHandlerHolder.getContext(), error);
    }
}
