/*
 * Callback receiving a decoded protocol message, for request responses or pushed events.
 */
package messaging;

import protocol.MessageCodec;

public interface ResponseListener {
    void onResponse(MessageCodec.Message message);
}
