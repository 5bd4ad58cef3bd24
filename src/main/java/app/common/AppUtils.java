package app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import app.codec.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ApplySharedPref"})
public class AppUtils {

    private static SharedPreferences preferences;

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & 2) != 0;
    }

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

    public static void putJsonDouble(JSONObject json, String key, double d) {
        try {
            json.put(key, d);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static synchronized SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(context.getPackageName() + StringDecoder.decode(new byte[0], ""), 0);
        }
        return preferences;
    }

    public static void putInt2(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static void putFloat2(Context context, String key, float f) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putFloat(key, f).commit();
    }

    public static void putLong2(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static void putString2(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt4(Context context, String key, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static float getFloat4(Context context, String key, float f) {
        if (context == null) {
            return f;
        }
        return getPreferences(context).getFloat(key, f);
    }

    public static long getLong4(Context context, String key, long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static String getString3(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getString(key, defaultValue);
    }

    public static Boolean getBoolean4(Context context, String key, Boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).contains(key) ? getPreferences(context).getBoolean(key, false) : defaultValue;
    }
}
