/*
 * Message for reporting events with device and app context. The constructor sets a decoded type
 * and a ReportPayload. That payload creates its DeviceInfo, ReportDetails and a decoded version
 * string at once, while the lists, ack and other fields start null, zero or false.
 */
package app.model;

import app.annotations2.Labeled;

import app.codec.StringDecoder;

import app.model2.GenericMessage;

import java.util.List;
import java.util.Map;

public class ReportRequest extends GenericMessage<ReportRequest.ReportPayload> {

    /**
     * Not final, so any code may reassign it; the value is decoded once, when the class loads.
     */
    public static String ENDPOINT = StringDecoder.decode(new byte[]{}, "");

    public ReportRequest() {
        type = StringDecoder.decode(new byte[]{}, "");
        data = new ReportPayload();
    }

    public static class ReportPayload {
        @Labeled("")
        public List<String> tags;
        @Labeled("")
        public List<String> events;
        @Labeled("")
        public int eventCount;
        @Labeled("")
        public boolean enabled;
        @Labeled("")
        public boolean isTest;
        @Labeled("")
        public ReportAck ack;
        /**
         * Stored as an int, whereas ReportDetails.eventTime is a String.
         */
        @Labeled("")
        public int timestamp;
        @Labeled("")
        public boolean isDebug;
        @Labeled("")
        public String userId;
        @Labeled("")
        public String deviceId;
        /**
         * Decoded again for each payload instance, whereas DeviceInfo.ver has no default and
         * starts null.
         */
        @Labeled("")
        public String ver = StringDecoder.decode(new byte[]{}, "");
        /**
         * These nested objects are created up front, so callers can set their fields directly. ack
         * is not created and stays null until assigned.
         */
        @Labeled("")
        public DeviceInfo deviceInfo = new DeviceInfo();
        @Labeled("")
        public ReportDetails details = new ReportDetails();
    }

    public static class DeviceInfo {
        @Labeled("")
        public int screenWidth;
        @Labeled("")
        public int screenHeight;
        @Labeled("")
        public String brand;
        @Labeled("")
        public String model;
        @Labeled("")
        public String manufacturer;
        @Labeled("")
        public int densityDpi;
        @Labeled("")
        public String osBuild;
        @Labeled("")
        public String androidId;
        @Labeled("")
        public int sdkVersion;
        @Labeled("")
        public String network;
        @Labeled("")
        public String operatorName;
        @Labeled("")
        public String os;
        @Labeled("")
        public String locale;
        @Labeled("")
        public String ver;
    }

    /**
     * deviceId and eventCount repeat fields of ReportPayload, but they are separate copies and
     * must be set individually.
     */
    public static class ReportDetails {
        @Labeled("")
        public String appId;
        @Labeled("")
        public String deviceId;
        @Labeled("")
        public String eventTime;

        @Labeled("")
        public int eventCount;
        @Labeled("")
        public Map<String, String> extras;
        @Labeled("")
        public String eventName;
        @Labeled("")
        public String sessionId;
    }

    /**
     * Pairs a success flag with a session id; an instance sits in ReportPayload.ack.
     */
    public static class ReportAck {
        @Labeled("")
        public boolean success;
        @Labeled("")
        public String sessionId;
    }
}
