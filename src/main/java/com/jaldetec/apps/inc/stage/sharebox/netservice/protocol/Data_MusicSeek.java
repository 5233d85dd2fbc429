/*
 * Carries one seek position in a hand-built byte frame: four header ints (code -65526, key, total
 * length, item count), then one item length, then the position. fromBytes reads that layout back
 * once checkBytes accepts the buffer.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetData;
import com.jaldetec.net.Utils;

public class Data_MusicSeek extends NetData
{
    private int     mPosition;
    private static final int ITEM_NUMBER = 1;


    public Data_MusicSeek() {
        this(0);
    }

    public Data_MusicSeek(int position)
    {
        this.mPosition = position;
    }

    @Override
    public byte[] toBytes() {
        // 4 * (1 + 5) = 24 bytes: 16 of header, 4 for the item length and 4 for the position.
        byte[]  buf = new byte[4 * (ITEM_NUMBER + 5)];
        int index = 0;

        System.arraycopy(
                Utils.intToByteArray(-65526), 0,
                buf, index, 4);
        index += 4;

        System.arraycopy(
                Utils.intToByteArray(this.mKey), 0,
                buf, index, 4);
        index += 4;

        // Stores the whole buffer size, 24, as the third header int.
        System.arraycopy(
                Utils.intToByteArray(buf.length), 0,
                buf, index, 4);
        index += 4;

        System.arraycopy(
                Utils.intToByteArray(ITEM_NUMBER), 0,
                buf, index, 4);
        index += 4;

        // length of the position item
        System.arraycopy(
                Utils.intToByteArray(4), 0,
                buf, index, 4);
        index += 4;

        System.arraycopy(
                Utils.intToByteArray(mPosition), 0,
                buf, index, 4);
        index += 4;

        return buf;
    }

    @Override
    public boolean fromBytes(byte[] buf) {
        boolean result = false;
        int[]  reads = checkBytes(buf);
        if ( reads != null )
        {
            // The payload starts after the four header ints and one length per entry in reads: 4 *
            // (4 + 1) = 20.
            int offset = 4 * (4 + reads.length);
            byte[]  bucket = null;
            int index = 0;

            bucket = new byte[reads[index]];
            System.arraycopy(buf, offset, bucket, 0, bucket.length);

            // The slice is as long as the stored item length, which toBytes sets to 4.
            mPosition = Utils.byteArrayToInt(bucket);
            offset += reads[index]; index++;

            result = true;
        }
        return result;
    }

    public int getPosition()
    {
        return mPosition;
    }
}
