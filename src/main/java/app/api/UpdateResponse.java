/*
 * Describes an update offer: UpdateData holds display text, version numbers, schedule strings and
 * flags. It also links to a ZipInfo patch, an UpdateInfo download description, a nested ConfigData
 * and an AdConfig. ZipInfo and UpdateInfo are static nested classes, so they can be built without
 * an UpdateResponse.
 */
package app.api;

import json.JsonField;
import net.BaseResponse;

public class UpdateResponse extends BaseResponse<UpdateResponse.UpdateData> {
    public static class UpdateData {
        @JsonField("") public boolean enabled;
        @JsonField("") public int updateType;
        @JsonField("") public String title;
        @JsonField("") public String content;
        @JsonField("") public int fromVersion;
        @JsonField("") public int toVersion;
        @JsonField("") public int priority;
        @JsonField("") public int size;
        @JsonField("") public int flags;
        @JsonField("") public int sort;
        /**
         * startTime and endTime are kept as raw strings and are not parsed here.
         */
        @JsonField("") public String startTime;
        @JsonField("") public String endTime;
        @JsonField("") public String packageName;
        @JsonField("") public String extra;
        @JsonField("") public ZipInfo patch;
        /**
         * extraA through extraC are typed Object, so callers must check the runtime type before
         * using them.
         */
        @JsonField("") public Object extraA;
        @JsonField("") public Object extraB;
        @JsonField("") public Object extraC;
        /**
         * ConfigResponse.ConfigData is an inner class, so constructing one needs a ConfigResponse
         * instance.
         */
        @JsonField("") public ConfigResponse.ConfigData config;
        @JsonField("") public String buttonText;
        @JsonField("") public UpdateInfo info;
        @JsonField("") public String cancelText;
        @JsonField("") public String hash;
        @JsonField("") public float progress;
        @JsonField("") public String tag;

        /**
         * adConfig and remark default to null explicitly, so callers must null-check them before
         * use.
         */
        @JsonField("") public AdResponse.AdConfig adConfig = null;
        @JsonField("") public String remark = null;
    }

    public static class ZipInfo {
        @JsonField("") public String errorMessage;
        @JsonField("") public String zip;
        @JsonField("") public int minVersion;
        @JsonField("") public int maxVersion;
    }

    /**
     * Download details for the update package: version, expected md5, save path, file name and
     * URL, plus flags for forced, Wi-Fi-only and silent handling.
     */
    public static class UpdateInfo {
        @JsonField("") public String ver;
        @JsonField("") public String md5;
        @JsonField("") public String savePath;
        @JsonField("") public String url;
        @JsonField("") public boolean forced;
        @JsonField("") public String fileName;
        @JsonField("") public boolean wifiOnly;
        @JsonField("") public boolean silent;
    }
}
