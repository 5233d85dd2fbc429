/*
 * Serializes and parses a reply that carries a class name and a package name as UTF-8 text.
 * toBytes writes a 24-byte header of six 4-byte ints: message id, key, total length, item count,
 * class-name byte length and package-name byte length. The class-name bytes and then the
 * package-name bytes follow the header. fromBytes reads the same layout back and relies on
 * checkBytes from the base class to give the two string lengths.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetData;
import com.jaldetec.net.Utils;

import java.io.UnsupportedEncodingException;

public class Data_TopAppInfoReply extends NetData {

    protected String mClassName;
    protected String mPackageName;
    /**
     * Number of strings in the payload; fromBytes reads exactly two lengths by index, so changing
     * this alone does not change parsing.
     */
    private static final int ITEM_NUMBER = 2;

    public Data_TopAppInfoReply() {
        this(null, null);
    }

    /**
     * The arguments are package then class, the reverse of the wire order; if either is null both
     * fields become empty, discarding the other value.
     */
    public Data_TopAppInfoReply(String packageName, String className) {
        if (packageName == null || className == null) {
            mClassName = new String();
            mPackageName = new String();
        } else {
            mClassName = new String(className);
            mPackageName = new String(packageName);
        }
    }

    @Override
    public byte[] toBytes() {
        byte[] classNameBytes;

        try {
            classNameBytes = mClassName.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset if UTF-8 is reported unsupported.
            classNameBytes = mClassName.getBytes();
        }

        byte[] packageNameBytes;

        try {
            packageNameBytes = mPackageName.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            packageNameBytes = mPackageName.getBytes();
        }

        // The 20 bytes cover id, key, length, item count and class-name length, and the extra 4
        // hold the package-name length; e.g. class "a.B" (3 bytes) and package "p" (1 byte) give
        // 24 + 3 + 1 = 28.
        int length = 20 + 4/*packageName bytes count*/ + classNameBytes.length + packageNameBytes.length;

        byte[] buffer = new byte[length];

        int pos = 0;
        System.arraycopy(Utils.intToByteArray(IDs.REPLY_TO_SEND_TOP_APP_INFO), 0, buffer, pos, 4);
        pos += 4;
        System.arraycopy(Utils.intToByteArray(mKey), 0, buffer, pos, 4);
        pos += 4;
        // The total length written includes the header itself.
        System.arraycopy(Utils.intToByteArray(length), 0, buffer, pos, 4);
        pos += 4;
        System.arraycopy(Utils.intToByteArray(ITEM_NUMBER), 0, buffer, pos, 4);
        pos += 4;
        System.arraycopy(Utils.intToByteArray(classNameBytes.length), 0, buffer, pos, 4);
        pos += 4;
        System.arraycopy(Utils.intToByteArray(packageNameBytes.length), 0, buffer, pos, 4);
        pos += 4;

        System.arraycopy(classNameBytes, 0, buffer, pos, classNameBytes.length);
        pos += classNameBytes.length;
        System.arraycopy(packageNameBytes, 0, buffer, pos, packageNameBytes.length);
        pos += packageNameBytes.length;

        return buffer;
    }

    @Override
    public boolean fromBytes(byte[] data) {
        boolean ret = false;
        int dataPos;
        int[] dataLength = checkBytes(data);
        // When checkBytes returns null, both fields stay as they were and false is returned.
        if (dataLength != null) {
            // Skips 16 fixed header bytes plus one 4-byte length per item: with two items 16 + 8 =
            // 24, matching the header toBytes writes.
            dataPos = 16 + dataLength.length*4;
            byte[] buffer = null;
            int i = 0;
            buffer = new byte[dataLength[i]];
            System.arraycopy(data, dataPos, buffer, 0, dataLength[i]);
            try {
                mClassName = new String(buffer, "utf-8");
            } catch (UnsupportedEncodingException e) {
                mClassName = new String(buffer);
            }
            dataPos += dataLength[i];

            i++;
            buffer = new byte[dataLength[i]];
            System.arraycopy(data, dataPos, buffer, 0, dataLength[i]);
            try {
                mPackageName = new String(buffer, "utf-8");
            } catch (UnsupportedEncodingException e) {
                mPackageName = new String(buffer);
            }
            dataPos += dataLength[i];
            ret = true;
        }
        return ret;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getPackageName() {
        return mPackageName;
    }

}
