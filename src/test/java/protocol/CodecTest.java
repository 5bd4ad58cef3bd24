/*
 * Round-trips messages through MessageCodec and frames through FrameCodec, and checks which inputs
 * each one refuses. The cases are a request nested in a data frame, a push without an id whose
 * route is given as a code, long routes, and UTF-8 bodies with multi-byte characters. It also
 * covers an empty frame, malformed frames that raise IllegalArgumentException, and bad arguments
 * to encodeMessage that raise ProtocolException.
 */
package protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import exception.ProtocolException;

public class CodecTest {

    @Test
    public void requestMessageInsideFrameRoundTrips() throws Exception {
        // Each of the two Chinese characters takes three bytes in UTF-8, so the body length
        // differs from the string length.
        byte[] body = FrameCodec.toUtf8Bytes("{\"gold\":\"金币\"}");
        byte[] message = MessageCodec.encodeMessage(300, 0, 0, "shop.buy", body);
        byte[] frame = FrameCodec.buildFrame(FrameCodec.TYPE_DATA, message);

        FrameCodec.Frame parsedFrame = FrameCodec.parseFrame(frame);
        MessageCodec.Message parsed = MessageCodec.parseMessage(parsedFrame.getBody());

        assertEquals(FrameCodec.TYPE_DATA, parsedFrame.getType());
        assertEquals(300, parsed.getId());
        assertEquals(0, parsed.getType());
        assertEquals("shop.buy", parsed.getRoute());
        assertEquals("{\"gold\":\"金币\"}", FrameCodec.fromUtf8Bytes(parsed.getBody()));
    }

    @Test
    public void pushWithoutIdAndCompressedRouteRoundTrips() throws Exception {
        // With flags 1 the route "7" is sent as a code, and it must come back as the same string.
        // This push carries id 0.
        byte[] message = MessageCodec.encodeMessage(0, 3, 1, "7", new byte[]{1, 2});
        MessageCodec.Message parsed = MessageCodec.parseMessage(message);

        assertEquals(0, parsed.getId());
        assertEquals(3, parsed.getType());
        assertEquals(1, parsed.getFlags());
        assertEquals("7", parsed.getRoute());
        assertArrayEquals(new byte[]{1, 2}, parsed.getBody());
    }

    @Test
    public void longRouteBigRouteCodeAndEmojiRoundTrip() throws Exception {
        // A 200-character route is accepted, while badMessagesThrowProtocolException shows that
        // 256 characters are refused.
        String route = "r".repeat(200);
        // The gift emoji is a surrogate pair in Java and four bytes in UTF-8, so it must survive
        // both conversions whole.
        byte[] message = MessageCodec.encodeMessage(1, 0, 0, route, FrameCodec.toUtf8Bytes("{\"gift\":\"🎁\"}"));
        MessageCodec.Message parsed = MessageCodec.parseMessage(message);

        assertEquals(route, parsed.getRoute());
        assertEquals("{\"gift\":\"🎁\"}", FrameCodec.fromUtf8Bytes(parsed.getBody()));
        // With flags 1, route code 300 is accepted and returned as the string "300", and a null
        // body is allowed.
        assertEquals("300", MessageCodec.parseMessage(MessageCodec.encodeMessage(0, 3, 1, "300", null)).getRoute());
    }

    @Test
    public void emptyFrameCarriesOnlyItsHeader() {
        // A null body builds a frame that is only its header, and parsing gives an empty array,
        // not null.
        FrameCodec.Frame frame = FrameCodec.parseFrame(FrameCodec.buildFrame(3, null));
        assertEquals(3, frame.getType());
        assertEquals(0, frame.getBody().length);
    }

    @Test
    public void brokenFramesAreRefused() {
        // Both byte arrays are expected to be refused with IllegalArgumentException rather than a
        // ProtocolException.
        assertThrows(IllegalArgumentException.class, () -> FrameCodec.parseFrame(new byte[]{4, 0}));
        assertThrows(IllegalArgumentException.class, () -> FrameCodec.parseFrame(new byte[]{4, 0, 0, 9, 1}));
    }

    @Test
    public void badMessagesThrowProtocolException() {
        // Type 6, flags 1 with a non-numeric route, a 256-character route, and route code 70000
        // each fail with ProtocolException.
        assertThrows(ProtocolException.class, () -> MessageCodec.encodeMessage(1, 6, 0, "a", null));
        assertThrows(ProtocolException.class, () -> MessageCodec.encodeMessage(1, 0, 1, "route", null));
        assertThrows(ProtocolException.class, () -> MessageCodec.encodeMessage(1, 0, 0, "r".repeat(256), null));
        assertThrows(ProtocolException.class, () -> MessageCodec.encodeMessage(0, 3, 1, "70000", null));
    }
}
