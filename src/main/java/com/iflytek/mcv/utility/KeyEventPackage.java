/*
 * Carries one key event (action, key code and two 16-bit offsets) as a DataPackage of type 3 with
 * a fixed 12-byte payload. dataToBuffer and bufferToData convert between the fields and that
 * payload, laid out as action in bytes 0-3, key code in 4-7, x in 8-9 and y in 10-11. The stream
 * methods put an int length after the package header and then the payload. The byte-array methods
 * place that length at offset 20 and the payload from offset 24.
 */
package com.iflytek.mcv.utility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class KeyEventPackage extends DataPackage {
    public static final int KEY_EVENT_PACKAGE_DATA_SIZE = 12;
    public int mKeyAction;
    public int mKeyCode;
    public short mOffsetX;
    public short mOffsetY;

    public KeyEventPackage() {
        mType = 3;
    }

    public void setKeyEvent(int action, int keyCode, short x, short y) {
        mKeyAction = action;
        mKeyCode = keyCode;
        mOffsetX = x;
        mOffsetY = y;
    }

    private byte[] dataToBuffer() {
        byte[] data = new byte[KEY_EVENT_PACKAGE_DATA_SIZE];
        int index = 0;
        System.arraycopy(Utils.intToByteArray(mKeyAction), 0, data, index, 4);
        index += 4;
        System.arraycopy(Utils.intToByteArray(mKeyCode), 0, data, index, 4);
        index += 4;
        // Skipping a zero offset gives the same bytes, since a new array is already all zeros.
        if (mOffsetX != 0) {
            System.arraycopy(Utils.shortToByteArray(mOffsetX), 0, data, index,
                    2);
        }
        index += 2;
        if (mOffsetY != 0) {
            System.arraycopy(Utils.shortToByteArray(mOffsetY), 0, data, index,
                    2);
        }
        index += 2;
        return data;
    }

    private void bufferToData(byte[] data) {
        byte[] buffer = new byte[4];
        int index = 0;
        System.arraycopy(data, index, buffer, 0, 4);
        mKeyAction = Utils.byteArrayToInt(buffer);
        index += 4;
        System.arraycopy(data, index, buffer, 0, 4);
        mKeyCode = Utils.byteArrayToInt(buffer);
        index += 4;
        System.arraycopy(data, index, buffer, 0, 2);
        mOffsetX = Utils.byteArrayToShort(buffer);
        index += 2;
        System.arraycopy(data, index, buffer, 0, 2);
        mOffsetY = Utils.byteArrayToShort(buffer);
        index += 2;
    }

    protected void write(DataOutputStream out) throws IOException {
        writePkgHeader(out);
        byte[] data = dataToBuffer();
        out.writeInt(data.length);
        out.write(data, 0, data.length);
    }

    protected void read(DataInputStream in) throws IOException {
        readPkgHeader(in);
        int bufferLen = in.readInt();
        // Any length other than 12 leaves the fields unchanged.
        if (bufferLen == KEY_EVENT_PACKAGE_DATA_SIZE) {
            byte[] buffer = new byte[KEY_EVENT_PACKAGE_DATA_SIZE];
            in.readFully(buffer, 0, bufferLen);
            bufferToData(buffer);
        }
    }

    public void read(byte[] bufFrom) {
        int index = 20;
        // Needs at least 24 bytes to reach the length field. A length below 12, or one larger than
        // the bytes that remain, leaves the fields unchanged.
        if (bufFrom == null || bufFrom.length < index + 4) {
            return;
        }
        byte[] pktlen = new byte[4];
        System.arraycopy(bufFrom, index, pktlen, 0, 4);
        index = index + 4;
        int len = Utils.byteArrayToInt(pktlen);
        if (len >= KEY_EVENT_PACKAGE_DATA_SIZE && len <= bufFrom.length - index) {
            byte[] pktdata = new byte[len];
            System.arraycopy(bufFrom, index, pktdata, 0, len);
            bufferToData(pktdata);
        }
    }

    public byte[] write() {
        byte[] data = dataToBuffer();
        int dataLen = data.length;
        byte[] pktlen = Utils.intToByteArray(dataLen);

        int startPosition = 20;
        // Example: a 12-byte payload gives a 36-byte array, with bytes 0-19 left zero, the length
        // at 20-23 and the payload at 24-35.
        byte[] bytedata = new byte[startPosition + dataLen + 4];
        System.arraycopy(pktlen, 0, bytedata, startPosition, 4);
        startPosition = startPosition + 4;
        System
                .arraycopy(data, 0, bytedata, startPosition,
                        data.length);
        return bytedata;
    }

}
