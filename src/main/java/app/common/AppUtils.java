/*
 * Helpers for building JSON and for one cached SharedPreferences file. The putJson methods wrap
 * JSONObject.put and print a JSONException instead of throwing it. All the preference getters and
 * setters go through getPreferences and treat a null Context as a no-op that returns the default.
 * They write synchronously with commit, which is why the ApplySharedPref lint warning is
 * suppressed.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import app.codec.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ApplySharedPref"})
public class AppUtils {

    private static SharedPreferences preferences;

    // True when the app is built debuggable, read from the FLAG_DEBUGGABLE bit of the application
    // flags.
    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // If put fails, for example on a null key, the trace is printed and json is left without that
    // key.
    public static void putJsonValue(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putJsonString(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putJsonBoolean(JSONObject json, String key, boolean value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putJsonLong(JSONObject json, String key, long value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putJsonInt(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // org.json rejects NaN and infinite doubles with a JSONException, so such values are skipped
    // here apart from the printed trace.
    public static void putJsonDouble(JSONObject json, String key, double value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Opens the file on first call and caches it; its name is the package name plus a decoded
    // suffix. Later calls reuse the cached object whatever context they pass. synchronized keeps
    // two threads from both opening it on first use.
    private static synchronized SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getPackageName() + StringDecoder.decode(new byte[0], ""), Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        // commit writes synchronously and blocks the calling thread until the value is stored; its
        // boolean result is ignored.
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static void putFloat(Context context, String key, float value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putFloat(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    // A null context returns defaultValue without touching storage; every getter below does the
    // same.
    public static int getInt(Context context, String key, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getFloat(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getString(key, defaultValue);
    }

    // Returns a boxed Boolean so that defaultValue, which may be null, can come back when the key
    // is absent. contains tells an absent key apart from a stored false: with no key and a null
    // default the result is null, while a stored false gives false.
    public static Boolean getBoolean(Context context, String key, Boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).contains(key) ? getPreferences(context).getBoolean(key, false) : defaultValue;
    }
}
