/*
 * Message holding one error text. The constructor sets a decoded type and a payload whose message
 * stays null until assigned.
 */
package app.model;

import app.annotations2.Labeled;

import app.codec.StringDecoder;

import app.model2.GenericMessage;

public class ErrorResponse extends GenericMessage<ErrorResponse.ErrorData> {
    public ErrorResponse() {
        type = StringDecoder.decode(new byte[]{}, "");
        data = new ErrorData();
    }

    public static class ErrorData {
        @Labeled("")
        public String message;
    }
}
