/*
 * Static wrappers around android.util.Log that share one process-wide flag, false until setDebug
 * turns it on.
 */
package app.utils;

import android.util.Log;

// 日志工具：v/d 只在调试开启时输出，e 总是输出
public class Logger {

    private static boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void v(String tag, String msg) {
        if (debug) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
