/*
 * Message whose constructor sets a decoded type and an empty AppInfo payload with version, build
 * and package-name strings, all null until the caller fills them.
 */
package app.model;

import app.annotations2.Labeled;

import app.codec.StringDecoder;

import app.model2.GenericMessage;

public class AppInfoRequest extends GenericMessage<AppInfoRequest.AppInfo> {
    public AppInfoRequest() {
        type = StringDecoder.decode(new byte[]{}, "");
        data = new AppInfo();
    }

    public static class AppInfo {
        @Labeled("")
        public String appVersion;
        @Labeled("")
        public String appBuild;
        @Labeled("")
        public String packageName;
    }
}
