/*
 * Serializes a Param into a text-framed byte buffer and parses such bytes back into a pooled
 * Param. The layout is the method, CRLF, then for each parameter a key line of one character
 * '0'+index, ": ", the content length and CRLF, followed by the content and another CRLF. encode
 * and encodeBuffer size their target with calcBufferSize and write the same layout into a
 * BufferItem or a MessageBuffer respectively. decode reads the method line, then parameters in
 * index order, decompressing anything GZIPUtils reports as gzip, and returns null when the framing
 * does not match.
 */
package com.iflytek.elpmobile.websocket.param;

import com.iflytek.elpmobile.utils.GZIPUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.websocket.param.Param.ParamBufferItem;
import com.iflytek.elpmobile.websocket.param.Param.ParamBufferItemEx;
import com.iflytek.elpmobile.websocket.src.WebSocketMessage.BufferItem;
import com.iflytek.elpmobile.websocket.src.WebSocketMessage.MessageBuffer;

public class ParamCoder {
    private static final String TAG = ParamCoder.class.getSimpleName();

    private static final byte[] CRLF_BYTES = new String("\r\n").getBytes();

    /**
     * Computes the exact byte count the encoders write: method plus CRLF, and per item its key
     * line, content and trailing CRLF. For method "get" and one 2-byte item: 5 + (6 + 2 + 2) = 15,
     * the size of "get\r\n0: 2\r\nab\r\n".
     */
    private static int calcBufferSize(Param p, byte[] methodbyte) {
        int msgLen = methodbyte.length + 2;
        StringBuilder keyBuf = new StringBuilder(16);
        for (int i = 0; i < p.getSize(); ++i) {
            ParamBufferItem item = p.getBufferItem(i);
            if (item != null) {
                // Index 0 gives '0'; the key text must be built exactly as in the encoders so the
                // computed size matches what they write.
                char c = (char) (0x30 + i);
                keyBuf.setLength(0);
                keyBuf.append(c);
                keyBuf.append(": ");
                keyBuf.append(item.getLength());
                keyBuf.append("\r\n");

                msgLen += 2 + item.getLength() + keyBuf.length();
            }
        }
        return msgLen;
    }

    /**
     * Writes into a pooled BufferItem sized by calcBufferSize and sets bodySize to the number of
     * bytes written.
     */
    public static BufferItem encode(Param p) {
        int offset = 0;
        byte[] methodbyte = p.getMethod().getBytes();
        BufferItem buffer = ParamPool.obtainBuffer(calcBufferSize(p, methodbyte));

        System.arraycopy(methodbyte, 0, buffer.body, offset, methodbyte.length);
        offset = methodbyte.length;

        System.arraycopy(CRLF_BYTES, 0, buffer.body, offset, CRLF_BYTES.length);
        offset += CRLF_BYTES.length;

        char[] tmpBuf = new char[32];
        StringBuilder keyBuf = new StringBuilder(32);

        for (int i = 0; i < p.getSize(); ++i) {
            char c = (char) (0x30 + i);
            ParamBufferItem item = p.getBufferItem(i);
            keyBuf.setLength(0);
            keyBuf.append(c);
            keyBuf.append(": ");
            keyBuf.append(item.getLength());
            keyBuf.append("\r\n");
            // Key chars are staged in tmpBuf, then narrowed to bytes; a key line is at most 16
            // chars, well inside the 32-char buffer.
            keyBuf.getChars(0, keyBuf.length(), tmpBuf, 0);

            if (item instanceof ParamBufferItemEx) {
                ParamBufferItemEx itemex = (ParamBufferItemEx) item;
                copyCharToBytes(tmpBuf, 0, buffer.body, offset, keyBuf.length());
                offset += keyBuf.length();
                // Head then body slice follow the key, together matching the length in the key,
                // headSize plus bodySize.
                if (itemex.headSize > 0) {
                    System.arraycopy(itemex.head, 0, buffer.body, offset, itemex.headSize);
                    offset += itemex.headSize;
                }
                if (item.bodySize > 0) {
                    System.arraycopy(item.body, itemex.bodyOffset, buffer.body, offset, itemex.bodySize);
                    offset += item.bodySize;
                }
            } else if (item instanceof ParamBufferItem) {
                copyCharToBytes(tmpBuf, 0, buffer.body, offset, keyBuf.length());
                offset += keyBuf.length();
                // For a plain item getLength is bodySize, so exactly the first bodySize bytes are
                // copied.
                System.arraycopy(item.body, 0, buffer.body, offset, item.getLength());
                offset += item.getLength();
            }

            // Each parameter block ends with CRLF, which calcBufferSize counts as the extra 2.
            System.arraycopy(CRLF_BYTES, 0, buffer.body, offset, CRLF_BYTES.length);
            offset += CRLF_BYTES.length;
        }

        buffer.bodySize = offset;
        return buffer;
    }

    /**
     * Same layout as encode, written into a MessageBuffer allocated to calcBufferSize; the final
     * write position goes to setOffset rather than a size field.
     */
    public static MessageBuffer encodeBuffer(Param p) {
        int offset = 0;
        byte[] methodbyte = p.getMethod().getBytes();
        MessageBuffer buffer = MessageBuffer.obtain();
        buffer.allocate(calcBufferSize(p, methodbyte));

        System.arraycopy(methodbyte, 0, buffer.getBuffer(), offset, methodbyte.length);
        offset = methodbyte.length;

        System.arraycopy(CRLF_BYTES, 0, buffer.getBuffer(), offset, CRLF_BYTES.length);
        offset += CRLF_BYTES.length;

        char[] tmpBuf = new char[32];
        StringBuilder keyBuf = new StringBuilder(32);

        for (int i = 0; i < p.getSize(); ++i) {
            char c = (char) (0x30 + i);
            ParamBufferItem item = p.getBufferItem(i);
            keyBuf.setLength(0);
            keyBuf.append(c);
            keyBuf.append(": ");
            keyBuf.append(item.getLength());
            keyBuf.append("\r\n");
            keyBuf.getChars(0, keyBuf.length(), tmpBuf, 0);

            if (item instanceof ParamBufferItemEx) {
                ParamBufferItemEx itemex = (ParamBufferItemEx) item;
                copyCharToBytes(tmpBuf, 0, buffer.getBuffer(), offset, keyBuf.length());
                offset += keyBuf.length();
                if (itemex.headSize > 0) {
                    System.arraycopy(itemex.head, 0, buffer.getBuffer(), offset, itemex.headSize);
                    offset += itemex.headSize;
                }
                if (item.bodySize > 0) {
                    System.arraycopy(item.body, itemex.bodyOffset, buffer.getBuffer(), offset, itemex.bodySize);
                    offset += item.bodySize;
                }
            } else if (item instanceof ParamBufferItem) {
                copyCharToBytes(tmpBuf, 0, buffer.getBuffer(), offset, keyBuf.length());
                offset += keyBuf.length();
                System.arraycopy(item.body, 0, buffer.getBuffer(), offset, item.getLength());
                offset += item.getLength();
            }
            System.arraycopy(CRLF_BYTES, 0, buffer.getBuffer(), offset, CRLF_BYTES.length);
            offset += CRLF_BYTES.length;
        }
        buffer.setOffset(offset);
        return buffer;
    }


    /**
     * Parses bytes in the encoders' layout into a Param from the pool. Returns null when a key
     * character or colon is not where expected, a length is negative or overruns the input, or a
     * block lacks its trailing CRLF.
     */
    public static Param decode(byte[] command) {

        Param param = Param.obtain();

        int lengthpos = 0;
        int headNum = 0;
        int bodyPos = 0;
        //接收协议命令，以rn为结束标志
        for (int headPos = 0; bodyPos + 1 < command.length && headPos < 32; ++bodyPos, ++headPos) {
            if (command[bodyPos] == 13 && command[bodyPos + 1] == 10) {

                byte[] method = new byte[bodyPos - headNum];
                System.arraycopy(command, headNum, method, 0, (bodyPos - headNum));
                // A gzip method is decompressed; if that throws, the method is left unset.
                if (GZIPUtils.isgZip(method)) {

                    try {
                        param.setMethod(new String(GZIPUtils.byteDecompress(method)));
                    } catch (Exception ce) {
                        ce.printStackTrace();
                    }
                } else {
                    param.setMethod(new String(method));
                }
                break;
            }
        }

        int dataLen = 0;
        // Skips the method's CRLF, then expects keys '0', '1', ... in order: the expected byte is
        // 48 plus the count of parameters already added.
        for (bodyPos += 2; bodyPos < command.length; bodyPos++) {
            if (bodyPos + 1 < command.length
                    && command[bodyPos] == (param.getSize() + 48)
                    && command[bodyPos + 1] == 58) {
                // "N: length\r\n" followed by the data block
                lengthpos = bodyPos + 2;
                for (; lengthpos + 1 < command.length; lengthpos++) {
                    if (command[lengthpos] == 13 && command[lengthpos + 1] == 10) {
                        byte[] len = new byte[lengthpos - (bodyPos + 2)];
                        System.arraycopy(command, bodyPos + 2, len, 0, (lengthpos - (bodyPos + 2)));
                        // Length text runs from after the colon up to CRLF and is trimmed, so the
                        // space after the colon is ignored.
                        dataLen = StringUtils.parseInt(new String(len).trim());
                        break;
                    }
                }
                lengthpos += 2;

                // Rejects lengths that leave fewer than two bytes after the block for its CRLF;
                // with 20 bytes total and data starting at 10, at most 8 is allowed.
                if (dataLen < 0 || dataLen > command.length - lengthpos - 2) {
                    param = null;
                    break;
                }

                byte[] data = new byte[lengthpos + dataLen - lengthpos];
                System.arraycopy(command, lengthpos, data, 0, lengthpos + dataLen - lengthpos);

                // Gzip blocks are stored decompressed; if decompression throws, nothing is added,
                // so the next key is still expected under the same index.
                if (GZIPUtils.isgZip(data)) {
                    try {
                        param.addParam(param.getSize(), GZIPUtils.byteDecompress(data));
                    } catch (Exception ce) {
                        ce.printStackTrace();
                    }
                } else {
                    param.addParam(param.getSize(), data);
                }

                // Moves to the end of the block, where CRLF must follow; after bodyPos += 1 the
                // loop increment steps past the LF onto the next key.
                lengthpos = lengthpos + dataLen;
                bodyPos = lengthpos;
                if (command[lengthpos] != 13 || command[lengthpos + 1] != 10) {
                    param = null;
                    break;
                }
                bodyPos += 1;
                continue;
            }
            // Reached when the byte at a key position is not the next index key followed by a
            // colon; decoding then ends with null.
            param = null;
            break;
        }
        return param;
    }

    /**
     * Narrows each char to its low byte, so only ASCII text such as the key lines comes through
     * unchanged.
     */
    public static void copyCharToBytes(char[] src, int srcPos, byte[] dst, int dstPos, int length) {
        for (int i = 0; i < length; ++i) {
            dst[dstPos + i] = (byte) src[srcPos + i];
        }
    }

}
