package com.iflytek.loggerstatic.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 日志上传报文的编码: 以 GZIP 压缩发送, 收到的响应按 GZIP 解压(不是GZIP的原样返回)
 */
public class Encrypter {

    public static byte[] zip5xEncode(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data);
        // close writes the GZIP trailer. Reading bos before closing gives truncated output.
        gzip.close();
        return bos.toByteArray();
    }

    public static byte[] zip5xDecode(byte[] data) throws IOException {
        // 0x1F 0x8B are the GZIP magic bytes. null, data shorter than 2 bytes, and data without
        // them are returned unchanged.
        if (data == null || data.length < 2 || (data[0] & 0xFF) != 0x1F || (data[1] & 0xFF) != 0x8B) {
            return data;
        }
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = gzip.read(buffer)) > 0) {
            bos.write(buffer, 0, len);
        }
        gzip.close();
        return bos.toByteArray();
    }
}
