/*
 * Static helpers over one app-private SharedPreferences file, plus a few package-manager lookups.
 * Each put and get first checks the context: a null one makes puts do nothing and makes gets
 * return the caller's default. Puts write through commit, which finishes the write before
 * returning, and they ignore its result. The preferences object is cached on first use, so the
 * first context passed in fixes which file is used.
 */
package util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import app.codec.StringDecoder;

/**
 * Silences the lint check that flags commit, which every put here calls.
 */
@SuppressLint("ApplySharedPref")
public class PrefsStore {

    private static SharedPreferences preferences;

    /**
     * Synchronized so the lazy null check and the assignment run as one step. Once the object is
     * cached, later calls ignore their context argument.
     */
    private static synchronized SharedPreferences getPreferences(final Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getPackageName() +
                    StringDecoder.decode(new byte[]{}, ""),
                    Context.MODE_PRIVATE);
        }
        return preferences;
    }
    
    public static void putInt(final Context context, final String key, final int value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putInt(key, value).commit();
    }
    
    public static void putFloat(final Context context, final String key, final float value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putFloat(key, value).commit();
    }

    public static void putLong(final Context context, final String key, final long value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static void putString(final Context context, final String key, final String value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putString(key, value).commit();
    }
    
    public static void putBoolean(final Context context, final String key, final boolean value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
    
    public static int getInt(final Context context, final String key, final int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static float getFloat(final Context context, final String key, final float defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getFloat(key, defaultValue);
    }

    public static long getLong(final Context context, final String key, final long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static String getString(final Context context, final String key, final String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getString(key, defaultValue);
    }
    
    public static Boolean getBoolean(final Context context, final String key, final Boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        // Checking contains first means an absent key returns the boxed default, which may be
        // null. A present key returns its stored value, and the false passed to getBoolean is
        // never returned for a missing key.
        return getPreferences(context).contains(key) ? getPreferences(context).getBoolean(key, false) : defaultValue;
    }

    public static boolean isDebug(final Context appContext) {
        // True only when the debuggable bit is set in the application's manifest flags.
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static int getVersionCode(final Context appContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and later, the long version code, which carries the major version in its
            // upper 32 bits, is round-tripped through a string. A value above Integer.MAX_VALUE
            // makes parseInt throw NumberFormatException.
            return Integer.parseInt(String.valueOf(getPackageInfo(appContext).getLongVersionCode()));
        }
        return Integer.parseInt(String.valueOf(getPackageInfo(appContext).versionCode));
    }

    /**
     * Returns null after printing the trace when the package manager throws NameNotFoundException,
     * and getVersionCode reads fields from the result without a null check.
     */
    public static PackageInfo getPackageInfo(final Context appContext) {
        PackageInfo packageInfo = null;
        PackageManager packageManager = appContext.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static String getMetaDataString(Context context, String name) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = appinfo.metaData;
            // An absent name yields null. Any exception, including the one from a null metaData
            // bundle when the manifest declares none, yields the empty string.
            return data.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
