/*
 * Serializes a class name and a package name into a byte frame under code -61440 and parses them
 * back. toBytes lays out four header ints, one length per string, then the UTF-8 bytes of the
 * class name followed by the package name. fromBytes reads them in that same order from the offset
 * after the lengths. The constructor takes the package first, but the wire order is class first.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetData;
import com.jaldetec.net.Utils;

import java.io.UnsupportedEncodingException;

public class Data_S2C_TopAppInfoRequest extends NetData {

    private static final int ITEM_NUMBER = 2;
    
    protected String  mClassName;
    protected String  mPackageName;
    
    
    public Data_S2C_TopAppInfoRequest() {
        this(null, null);
    }
    
    public Data_S2C_TopAppInfoRequest(String packageName, String className) {
        // If either argument is null, both fields become empty strings, so toBytes can always call
        // getBytes. A single null also discards the other value.
        if ( packageName == null || className == null )
        {
            this.mClassName = new String();
            this.mPackageName = new String();
        }
        else
        {
            this.mClassName = new String(className);
            this.mPackageName = new String(packageName);
        }
    }

    @Override
    public byte[] toBytes() 
    {
        byte[]  className;
        byte[]  packageName;
        try
        {
            // Falls back to the platform charset if UTF-8 is reported unsupported.
            className = mClassName.getBytes("utf-8");
        }
        catch ( UnsupportedEncodingException e ) {
            className = mClassName.getBytes();
        }

        try
        {
            packageName = mPackageName.getBytes("utf-8");
        }
        catch ( UnsupportedEncodingException e ) {
            packageName = mPackageName.getBytes();
        }
        
        // Example: class "X" (1 byte) and package "com.a" (5 bytes) give 4 * 6 + 1 + 5 = 30 bytes.
        byte[]  buf = new byte[4 * (ITEM_NUMBER + 4) + className.length + packageName.length];
        int index = 0;

        System.arraycopy(
                Utils.intToByteArray(-61440), 0,
                buf, index, 4);
        index += 4;

        System.arraycopy(
                Utils.intToByteArray(this.mKey), 0,
                buf, index, 4);
        index += 4;

        System.arraycopy(
                Utils.intToByteArray(buf.length), 0,
                buf, index, 4);
        index += 4;

        System.arraycopy(
                Utils.intToByteArray(ITEM_NUMBER), 0,
                buf, index, 4);
        index += 4;

        // The class length comes before the package length, matching the payload order below.
        // fromBytes depends on that pairing.
        System.arraycopy(
                Utils.intToByteArray(className.length), 0,
                buf, index, 4);
        index += 4;

        System.arraycopy(
                Utils.intToByteArray(packageName.length), 0,
                buf, index, 4);
        index += 4;

        // In the example, the class byte sits at offset 24 and the package bytes at 25 to 29.
        System.arraycopy(className, 0,
                        buf, index, className.length);
        index += className.length;
        
        System.arraycopy(packageName, 0,
                        buf, index, packageName.length);
        index += packageName.length;
        
        return buf;
    }

    @Override
    public boolean fromBytes(byte[] buf) {
        boolean result = false;
        int[]  reads = checkBytes(buf);
        if ( reads != null )
        {
            // The payload begins after four header ints and the two lengths: 4 * (4 + 2) = 24.
            int offset = 4 * (4 + reads.length);
            byte[]  bucket = null;
            int index = 0;

            bucket = new byte[reads[index]];
            System.arraycopy(buf, offset, bucket, 0, bucket.length);
            
            try
            {
                mClassName = new String(bucket, "utf-8");
            }
            catch ( UnsupportedEncodingException e ) {
                mClassName = new String(bucket);
            }
            // Advances past the class bytes so the package slice starts right after them.
            offset += reads[index]; index++;
            
            bucket = new byte[reads[index]];
            System.arraycopy(buf, offset, bucket, 0, bucket.length);
            
            try
            {
                mPackageName = new String(bucket, "utf-8");
            }
            catch ( UnsupportedEncodingException e ) {
                mPackageName = new String(bucket);
            }
            
            offset += reads[index]; index++;
            
            result = true;
        }
        return result;
    }
    
    public String getClassName()
    {
        return this.mClassName;
    }
    
    public String getPackageName()
    {
        return this.mPackageName;
    }
}
