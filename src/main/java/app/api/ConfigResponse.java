/*
 * Holds a configuration payload: ConfigResult carries a ConfigData and an error message, and both
 * are null until set. ConfigData groups a version, TimeRange values keyed by string, primary and
 * secondary item lists, a weight ratio and nested string header maps.
 */
package app.api;

import java.util.List;
import java.util.Map;

import json.JsonField;
import net.BaseResponse;

public class ConfigResponse extends BaseResponse<ConfigResponse.ConfigResult> {
    public static class ConfigResult {
        @JsonField("")
        public ConfigData config = null;
        @JsonField("")
        public String errorMessage = null;
    }

    /**
     * This is an inner (non-static) class, like TimeRange and Ratio, so building an instance needs
     * an enclosing ConfigResponse.
     */
    public class ConfigData {
        @JsonField("")
        public String version;
        @JsonField("")
        public Map<String, TimeRange> levels;
        @JsonField("")
        public ItemLists lists;
        @JsonField("")
        public Ratio weight;
        @JsonField("")
        public Map<String, Map<String, String>> headers = null;
    }

    public class TimeRange {
        @JsonField("")
        public long timestamp;
        @JsonField("")
        public int level;
    }

    public static class ItemLists {
        @JsonField("")
        public List<ConfigItem> primaryItems;
        @JsonField("")
        public List<ConfigItem> secondaryItems;
    }


    public class Ratio {
        @JsonField("")
        public float weight = 0.0f;
    }

    public static class ConfigItem {
        @JsonField("")
        public String key;
        @JsonField("")
        public String name;
    }
}
