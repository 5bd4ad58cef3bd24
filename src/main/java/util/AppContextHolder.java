/*
 * Stores one process-wide Context, and getContext returns null until init has run.
 */
package util;

import android.content.Context;

// 持有全局context
public class AppContextHolder {

    private static Context context;
    
    public static Context getContext() {
        return context;
    }

    public static void init(Context appContext) {
        AppContextHolder.context = appContext;
    }
}
