/*
 * Keeps a process-wide Context that init stores and getContext returns, which is null until init
 * runs, plus one Handler built at class load on the main looper for posting to the UI thread.
 */
package app.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppContext {

    private static Context appContext;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 获取全局上下文
     *
     * @return 全局上下文
     */
    public static Context getContext() {
        return appContext;
    }

    public static Handler getHandler() {
        return HANDLER;
    }

    /**
     * 初始化
     *
     * @param context 全局上下文
     */
    public static void init(Context context) {
        appContext = context;
    }
}
