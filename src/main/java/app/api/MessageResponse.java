/*
 * Wraps a response whose data is a single message string.
 */
package app.api;

import json.JsonField;
import net.BaseResponse;

public class MessageResponse extends BaseResponse<MessageResponse.MessageData> {

    public static class MessageData {
        @JsonField("")
        public String message;
    }
}
