/*
 * Writes and accepts a header-only frame under code -61439: four ints for code, key, total length
 * and an item count of zero.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetData;
import com.jaldetec.net.Utils;

public class Data_S2C_NotifyHomeResumeRequest extends NetData {

    private static final int ITEM_NUMBER = 0;
    
    public Data_S2C_NotifyHomeResumeRequest() {
    }

    @Override
    public byte[] toBytes() {
        // 4 * (0 + 4) = 16 bytes, all header.
        byte[] buf = new byte[4 * (ITEM_NUMBER + 4)];
        int index = 0;

        System.arraycopy(
                Utils.intToByteArray(-61439), 0,
                buf, index, 4);
        index += 4;

        System.arraycopy(
                Utils.intToByteArray(this.mKey), 0,
                buf, index, 4);
        index += 4;

        // Writes 16, the full buffer size.
        System.arraycopy(
                Utils.intToByteArray(buf.length), 0,
                buf, index, 4);
        index += 4;

        System.arraycopy(
                Utils.intToByteArray(ITEM_NUMBER), 0,
                buf, index, 4);
        index += 4;

        return buf;
    }

    @Override
    public boolean fromBytes(byte[] buf) {
        boolean result = false;
        // There is no payload to read, so success depends only on checkBytes returning non-null.
        int[]  reads = checkBytes(buf);
        if ( reads != null )
        {
            result = true;
        }
        return result;
    }
}
