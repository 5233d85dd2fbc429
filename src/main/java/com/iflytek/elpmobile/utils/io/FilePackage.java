package com.iflytek.elpmobile.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 读取打包文件(.epg)中的条目; 包为按条目名存放文件的 zip 归档
 */
public class FilePackage {

    /**
     * The class holds no state, so one shared instance serves all callers.
     */
    private static FilePackage sInstance = new FilePackage();

    public static FilePackage instance() {
        return sInstance;
    }

    /**
     * 读取包中条目的全部字节, 包或条目不存在时返回null
     */
    public byte[] readBufferFromPck(String pckPath, String name) {
        ZipFile zip = null;
        InputStream in = null;
        try {
            // The archive is opened and closed on every call, so nothing is cached between reads.
            zip = new ZipFile(pckPath);
            // The name must match the entry path inside the archive exactly.
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) {
                return null;
            }
            in = zip.getInputStream(entry);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.closeCloseable(in);
            FileUtils.closeCloseable(zip);
        }
    }

    /**
     * 以UTF-8读取包中的文本条目
     */
    public StringBuffer readFileFromPck(String pckPath, String name) {
        byte[] data = readBufferFromPck(pckPath, name);
        if (data == null) {
            return null;
        }
        try {
            // Every Java platform must support UTF-8, so the catch below is not reached; each call
            // returns a new buffer.
            return new StringBuffer(new String(data, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
