/*
 * Exposes one Handler bound to the main looper, created when the class loads, plus a context field
 * that stays null until init stores one.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// 持有主线程handler和context
public class MainHandlerHolder {

    private static final Handler HANDLER;

    private static Context context;

    static {
        HANDLER = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return context;
    }
    
    public static Handler getHandler() {
        return HANDLER;
    }

    public static void init(Context appContext) {
        MainHandlerHolder.context = appContext;
    }
}
