/*
 * Models the ad part of a response as nested field-mapped classes: an AdResult wraps an AdConfig,
 * which holds a list of AdItem entries plus tuning values. AdConfig.merge folds another config
 * into this one and treats sentinel defaults as "not set". Each AdItem checks its own expiry
 * against the server clock and is compared by id.
 */
package app.api;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import clock.ServerClock;
import json.JsonField;
import net.BaseResponse;
import app.codec.StringDecoder;

public class AdResponse extends BaseResponse<AdResponse.AdResult> {

    public class AdResult {
        @JsonField("")
        public AdConfig config;
    }

    public class AdConfig {
        @JsonField("")
        public String token;

        @JsonField("")
        public List<AdItem> items;

        /**
         * Integer.MIN_VALUE means unset; merge copies the other limit only when it differs from
         * this sentinel.
         */
        @JsonField("")
        public int limit = Integer.MIN_VALUE;

        @JsonField("")
        public float scale = 0.0f;

        /**
         * Negative means unset, so merge takes the other interval only when it is zero or more.
         */
        @JsonField("")
        public float interval = -1;

        @JsonField("")
        public boolean enabled;

        // 用另一份配置中已设置的值覆盖当前配置
        public void merge(AdConfig config, JSONObject json) {
            if (config.items != null) items = config.items;
            if (config.limit != Integer.MIN_VALUE) limit = config.limit;
            if (config.scale != 0.0f) scale = config.scale;
            // When JSON is given, the flag read from it replaces enabled. A missing or non-boolean
            // key throws JSONException, which is printed and leaves enabled as it was.
            if (json != null) {
                try {
                    boolean enable = json.getBoolean(StringDecoder.decode(new byte[]{}, ""));
                    if (enable != enabled) enabled = enable;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Without JSON, the other config can only switch enabled on, never clear it.
                if (!enabled && config.enabled != enabled) {
                    enabled = config.enabled;
                }
            }
            if (config.interval >= 0) interval = config.interval;
        }
    }

    public class AdItem {
        @JsonField("")
        public String id;

        @JsonField("")
        public String token;

        @JsonField("")
        public String name;

        @JsonField("")
        public int ttlSeconds;

        @JsonField("")
        public int count;

        /**
         * Zero means no expiry. Otherwise ttlSeconds is an absolute time in seconds. Multiplying
         * by 1000L keeps the math in long, so 3,000,000 s becomes 3,000,000,000 ms without int
         * overflow.
         */
        public boolean isValid() {
            if (ttlSeconds == 0) return true;
            return ttlSeconds * 1000L > ServerClock.getInstance().currentTimeMillis();
        }

        /**
         * Two items are equal when their ids match, including when both ids are null. hashCode
         * uses the same id, so it stays consistent with equals.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            return TextUtils.equals(((AdItem) obj).id, this.id);
        }

        @Override
        public int hashCode() {
            return id != null ? id.hashCode() : 0;
        }
    }

}
