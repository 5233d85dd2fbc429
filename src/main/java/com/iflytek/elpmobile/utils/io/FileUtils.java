package com.iflytek.elpmobile.utils.io;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件读写工具类
 */
public class FileUtils {

    /**
     * A null argument is ignored and close failures are only logged, so callers never learn that a
     * close failed.
     */
    public static void closeCloseable(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isExistPath(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isFileDirExist(String path) {
        return path != null && new File(path).isDirectory();
    }

    /**
     * 创建目录(含上级目录)
     */
    public static boolean createLocalDiskPath(String path) {
        File dir = new File(path);
        // Also returns true when the path already exists as a regular file, so true does not
        // guarantee a directory.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * 创建文件(含上级目录), 已存在时不动
     */
    public static boolean createLocalFile(String path) {
        File file = new File(path);
        try {
            if (file.getParentFile() != null) {
                // The result of mkdirs is ignored; if the parent cannot be made, createNewFile
                // throws and the method returns false.
                file.getParentFile().mkdirs();
            }
            return file.exists() || file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static File createFile(String path) {
        return new File(path);
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false both when the file is missing and when the delete fails.
        return file.exists() && file.delete();
    }

    /**
     * 删除目录下的所有文件, deleteSelf 为 true 时连同目录本身一并删除
     */
    public static void deleteAllFiles(File file, boolean deleteSelf) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error, and those children are then skipped.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are always removed along with their own entry; only the top level
                    // honours deleteSelf. Delete results are ignored, so a directory that cannot
                    // be emptied stays behind.
                    deleteAllFiles(child, true);
                }
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }

    /**
     * 取文件名, withExt 为 false 时去掉扩展名
     */
    public static String getFileName(String path, boolean withExt) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        if (!withExt) {
            int dot = name.lastIndexOf('.');
            // dot > 0 keeps names that start with a dot whole, e.g. ".nomedia"; "a.tar.gz" becomes
            // "a.tar".
            if (dot > 0) {
                name = name.substring(0, dot);
            }
        }
        return name;
    }

    public static boolean copyFile(String srcPath, String destPath) {
        InputStream in = null;
        try {
            in = new FileInputStream(srcPath);
            return writeStream(in, destPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeCloseable(in);
        }
    }

    /**
     * 把 assets 中的文件复制到目标路径
     */
    public static boolean copyFileFromAssest(Context context, String assetPath, String destPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return writeStream(in, destPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeCloseable(in);
        }
    }

    /**
     * Replaces any existing file at destPath. The input stream is not closed here; the caller owns
     * it.
     */
    private static boolean writeStream(InputStream in, String destPath) throws java.io.IOException {
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the stream. Requiring > 0 also stops on 0, which a
            // blocking stream returns only for an empty buffer.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } finally {
            closeCloseable(out);
        }
    }

    /**
     * 按指定编码读取文本文件, 失败时返回null
     */
    public static StringBuffer readText(String path, String charset) {
        // A missing path or a directory gives null, the same as a read error.
        if (!isFileExist(path)) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset));
            StringBuffer buffer = new StringBuffer();
            char[] chars = new char[4096];
            int len;
            while ((len = reader.read(chars)) > 0) {
                buffer.append(chars, 0, len);
            }
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeCloseable(reader);
        }
    }

    public static boolean writeString(String path, String content) {
        return writeString(path, content, "UTF-8");
    }

    /**
     * 以指定编码写文本文件(覆盖)
     */
    public static boolean writeString(String path, String content, String charset) {
        Writer writer = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // FileOutputStream truncates an existing file, so the old contents are replaced rather
            // than appended to. An unknown charset name or a null content ends in false.
            writer = new OutputStreamWriter(new FileOutputStream(file), charset);
            writer.write(content);
            writer.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeCloseable(writer);
        }
    }

    public static boolean saveToSDCard(String path, String content) {
        return writeString(path, content);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // path must not be null: it is used here before the overload's null check. Only a ".png"
        // ending, in any case, gives PNG; every other name is written as JPEG at quality 100.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return saveBitmap(bitmap, path, format, 100);
    }

    /**
     * 保存拍照得到的图片(JPEG)
     */
    public static boolean saveCameraBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, 90);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // compress's own result is returned. The stream is closed in finally whether or not
            // compress succeeds.
            return bitmap.compress(format, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeCloseable(out);
        }
    }
}
