/*
 * Message with a decoded type and a payload class that has no fields, so it carries nothing beyond
 * the type.
 */
package app.model;

import app.codec.StringDecoder;

import app.model2.GenericMessage;

public class EmptyRequest extends GenericMessage<EmptyRequest.EmptyData> {
    public EmptyRequest() {
        type = StringDecoder.decode(new byte[]{}, "");
        data = new EmptyData();
    }

    public static class EmptyData {
    }
}
