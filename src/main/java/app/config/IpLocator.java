/*
 * Singleton caching the country code, store parameter and interstitial pacing in volatile fields,
 * so readers on other threads see the latest update. update parses the reply twice: org.json
 * checks which fields are present, and Gson maps the numeric config into AdResponse. Fields absent
 * from a reply keep their previous values; the rate starts at 100 and the interval at 0.
 */
package app.config;

import com.google.gson.Gson;

import app.api.AdResponse;

import org.json.JSONException;
import org.json.JSONObject;

// 按 IP 得到的地区与广告节奏，由服务器的应答刷新
public class IpLocator {

    private static final IpLocator INSTANCE = new IpLocator();

    private volatile float interstitialRate = 100;
    private volatile float interstitialInterval = 0;
    private volatile String ipCountryCode = "";
    private volatile String storeParam = "";

    public static IpLocator getInstance() {
        return INSTANCE;
    }

    public float getInterstitialRate() {
        return interstitialRate;
    }

    public float getInterstitialInterval() {
        return interstitialInterval;
    }

    public String getIpCountryCode() {
        return ipCountryCode;
    }

    public String getStoreParam() {
        return storeParam;
    }

    /**
     * 读取服务器应答：data.country、data.store 与 data.config（AdConfig：scale 为插屏比例，interval 为间隔秒数）
     */
    public void update(String json) throws JSONException {
        // Throws JSONException when the text is not JSON or has no data object, before any field
        // is changed.
        JSONObject data = new JSONObject(json).getJSONObject("data");
        // optString falls back to the current value, so a reply without country keeps the old
        // code.
        ipCountryCode = data.optString("country", ipCountryCode);
        storeParam = data.optString("store", storeParam);
        JSONObject configJson = data.optJSONObject("config");
        if (configJson != null) {
            AdResponse.AdConfig config = new Gson().fromJson(json, AdResponse.class).data.config;
            // scale is copied only when the key is present; otherwise a missing scale would
            // overwrite the current rate with whatever Gson left in the field.
            if (configJson.has("scale")) interstitialRate = config.scale;
            // A negative interval is ignored; 0 or more replaces the current value, for example 30
            // becomes the new interval.
            if (config.interval >= 0) interstitialInterval = config.interval;
        }
    }
}
