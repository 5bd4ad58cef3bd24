/*
 * Static holders for the Application, an attribution map and a set of tracked keys, plus a key
 * helper. getApplication returns null until init has run.
 */
package app.common;

import android.app.Application;

import app.codec.StringDecoder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppGlobals {

    private static Application application;

    private static Map<String, String> attributionMap = new HashMap<>();

    private static Set<String> trackedKeys = new HashSet<>();

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * A null map is ignored, so the getter never returns null. The given map is stored by
     * reference, so later changes the caller makes to it show through.
     */
    public static void setAttributionMap(Map<String, String> map) {
        if (map != null) {
            attributionMap = map;
        }
    }

    public static Map<String, String> getAttributionMap() {
        return attributionMap;
    }

    /**
     * Returns the live set, so every caller sees changes made through it.
     */
    public static Set<String> getTrackedKeys() {
        return trackedKeys;
    }

    /**
     * String.replace removes every occurrence of the decoded text, not only a leading one; a null
     * key throws.
     */
    public static String stripKeyPrefix(String key) {
        return key.replace(StringDecoder.decode(new byte[0], ""), "");
    }
}
