package com.iflytek.elpmobile.websocket.param;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.iflytek.elpmobile.utils.GZIPUtils;
import com.iflytek.elpmobile.websocket.src.WebSocketMessage.BufferItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The websocket frames: what ParamCommand/ParamCoder write, ParamCoder reads back. */
@RunWith(RobolectricTestRunner.class)
public class ParamCoderTest {

    /**
     * The encoded item's buffer can be longer than the frame, so only its first bodySize bytes are
     * passed to decode.
     */
    private static byte[] bytes(BufferItem item) {
        return Arrays.copyOf(item.body, item.bodySize);
    }

    @Test
    public void framesRoundTrip() {
        byte[] json = "{\"sortid\":\"answer\",\"text\":\"答案\"}".getBytes(StandardCharsets.UTF_8);
        Param sent = ParamCommand.getSubSendBytes("chat.onsub_send", "m_cls1", "m_Tom", "Tom", json, true, "teacher");
        Param p = ParamCoder.decode(bytes(ParamCoder.encode(sent)));
        // The method is sent as "chat.onsub_send" but comes back as "chat.sub_send".
        assertEquals("chat.sub_send", p.getMethod());
        assertEquals(6, p.getSize());
        assertEquals("m_cls1", p.getString(1));
        assertArrayEquals(json, p.getBytes(4));
        // The last argument comes back in item 5 with "t|" in front of it.
        assertEquals("t|teacher", p.getString(5));

        // an upload chunk: head + part of a body, binary data with CR LF inside
        Param chunk = Param.obtain();
        chunk.setMethod("chat.upload");
        byte[] body = {9, 13, 10, 0, 13, 10, 7};
        // Item 0 is the 2 head bytes followed by 5 body bytes from offset 1: {1,2} +
        // {13,10,0,13,10}. The CR LF pairs inside must not end the item early.
        chunk.addParam(0, new byte[]{1, 2}, 2, body, 1, 5);
        Param q = ParamCoder.decode(bytes(ParamCoder.encode(chunk)));
        assertArrayEquals(new byte[]{1, 2, 13, 10, 0, 13, 10}, q.getBytes(0));
    }

    @Test
    public void gzipItemsAreUnpackedAndBrokenFramesRefused() throws Exception {
        byte[] packed = GZIPUtils.byteCompress("大段文字".getBytes(StandardCharsets.UTF_8));
        // The frame is the method line, a "key: length" line, that many raw bytes, then CR LF.
        byte[] frame = concat("chat.onsub_send\r\n0: " + packed.length + "\r\n", packed, "\r\n");
        assertEquals("大段文字", new String(ParamCoder.decode(frame).getBytes(0), StandardCharsets.UTF_8));

        // On each broken frame, decode returns null rather than a partly filled Param.
        assertNull(ParamCoder.decode(concat("m\r\n0: 9\r\nabc\r\n")));          // length past the end
        assertNull(ParamCoder.decode(concat("m\r\n1: 3\r\nabc\r\n")));          // key out of order
        assertNull(ParamCoder.decode(concat("m\r\n0: 2\r\nabc\r\n")));          // no CRLF after the data
    }

    /**
     * Strings are added as UTF-8 and byte arrays as they are, in argument order.
     */
    private static byte[] concat(Object... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (Object o : parts) {
            byte[] b = o instanceof byte[] ? (byte[]) o : ((String) o).getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }
}
