/*
 * Message holding a count and a session key. The constructor sets a decoded type and a payload
 * whose count starts at 0 and key at null.
 */
package app.model;

import app.annotations2.Labeled;

import app.codec.StringDecoder;

import app.model2.GenericMessage;

public class CountResponse extends GenericMessage<CountResponse.CountData> {
    public CountResponse() {
        type = StringDecoder.decode(new byte[]{}, "");
        data = new CountData();
    }

    public static class CountData {
        @Labeled("")
        public int count;
        @Labeled("")
        public String sessionKey;
    }
}
