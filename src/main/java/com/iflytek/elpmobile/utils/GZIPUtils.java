package com.iflytek.elpmobile.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP 压缩与解压
 */
public class GZIPUtils {

    /**
     * 是否以GZIP头(0x1f 0x8b)开始
     */
    public static boolean isgZip(byte[] data) {
        // The bytes are masked with 0xFF because Java bytes are signed, and 0x8B is -117 as a
        // byte.
        return data != null && data.length >= 2 && (data[0] & 0xFF) == 0x1F && (data[1] & 0xFF) == 0x8B;
    }

    public static byte[] byteCompress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data);
        // close() writes the GZIP trailer, so bos is complete only after it.
        gzip.close();
        return bos.toByteArray();
    }

    public static byte[] byteDecompress(byte[] data) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // This reads until end of stream; corrupt input throws IOException.
        while ((len = gzip.read(buffer)) > 0) {
            bos.write(buffer, 0, len);
        }
        gzip.close();
        return bos.toByteArray();
    }
}
