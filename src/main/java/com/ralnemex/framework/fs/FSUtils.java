/*
 * Offers static file helpers: symlink tests and creation through java.nio and android.system.Os,
 * readable size strings, file copying and zip extraction. copyFile and unzipStream both push bytes
 * through copyStream in 4 KB chunks and release streams through closeStream, which ignores close
 * errors. The symlink helpers report failure with false or -1 rather than throwing.
 */
package com.ralnemex.framework.fs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers. The symlink helpers, once in the native library "fsutils", are done in Java.
 */
public class FSUtils {

    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Resolves the parent directory canonically first, leaving the last component as given; if
     * resolving fails, the answer is false rather than an exception.
     */
    public static boolean isSymlink(File file) {
        boolean symlink = false;

        try {
            File parent = file.getAbsoluteFile().getParentFile();
            // Only the parent is canonicalized, so links higher up the path are resolved but the
            // last component is kept as is; a link named by file is tested, not its target. A path
            // with no parent is tested unchanged.
            String path = parent == null ? file.getAbsolutePath()
                    : new File(parent.getCanonicalFile(), file.getName()).getPath();
            symlink = nativeIsSymlink(path);
        } catch (IOException e) {
        }

        return symlink;
    }

    public static int createSymlink(File target, File link) {
        // Stays -1 if either canonical path throws or the link call fails; 0 means the link was
        // made.
        int ret = -1;

        try {
            ret = nativeCreateSymlink(target.getCanonicalPath(),
                    link.getCanonicalPath());
        } catch (IOException e) {
        }

        return ret;
    }

    /**
     * Divides by 1024 at each step and stops at the first unit below 1024: 1536 gives 1.50 KB, and
     * 3221225472 gives 3145728, then 3072, then 3.00 GB. Byte counts are cut to an int, so 1023.9
     * prints as 1023 B.
     */
    public static String formatSize(float size) {

        if (size < 1024) {
            return String.format("%d B", (int) size);
        }

        size /= 1024;
        if (size < 1024) {
            return String.format("%.2f KB", size);
        }

        size /= 1024;
        if (size < 1024) {
            return String.format("%.2f MB", size);
        }

        size /= 1024;
        return String.format("%.2f GB", size);
    }

    public static void copyFile(File srcFilename, File dstFilename)
            throws IOException {
        BufferedInputStream is = null;
        BufferedOutputStream os = null;

        try {
            is = new BufferedInputStream(new FileInputStream(srcFilename));
            os = new BufferedOutputStream(new FileOutputStream(dstFilename));
            copyStream(is, os);
            // Flushing inside the try lets a failed final write surface as an IOException, which
            // closeStream in finally would swallow.
            os.flush();
        } finally {
            // Output is closed before input, and both calls accept null when a constructor threw.
            FSUtils.closeStream(os);
            FSUtils.closeStream(is);
        }
    }

    public static void unzipStream(InputStream is, File dstPath)
            throws IOException {

        // Closing is is left to the caller.
        ZipInputStream zis = new ZipInputStream(is);
        OutputStream out = null;
        ZipEntry entry;
        // The trailing separator makes the prefix test require a real child, so a sibling such as
        // dest-other does not match dest.
        String dstRoot = dstPath.getCanonicalPath() + File.separator;

        while ((entry = zis.getNextEntry()) != null) {
            File dst = new File(dstPath, entry.getName());

            // Skip entries that would be written outside the destination directory
            if (!dst.getCanonicalPath().startsWith(dstRoot)) {
                continue;
            }

            // Directory entries are not created themselves; each file entry creates its missing
            // parents instead.
            if (!entry.isDirectory()) {
                if (!dst.getParentFile().exists()) {
                    dst.getParentFile().mkdirs();
                }
                try {
                    out = new BufferedOutputStream(new FileOutputStream(dst));
                    // ZipInputStream reports end of stream at each entry boundary, so copyStream
                    // copies only the current entry.
                    copyStream(zis, out);
                    out.flush();
                } finally {
                    FSUtils.closeStream(out);
                }
            }
        }
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    private static void copyStream(InputStream is, OutputStream os)
            throws IOException {
        byte[] buffer = new byte[IO_BUFFER_SIZE];
        int len;
        // Stops as soon as read returns no bytes, which is -1 at end of stream. Each chunk is
        // written with its actual length, so a short last read is not padded.
        while ((len = is.read(buffer)) > 0) {
            os.write(buffer, 0, len);
        }
    }

    private static boolean nativeIsSymlink(String path) {
        // isSymbolicLink does not follow the link, so it answers for the path itself and gives
        // false for a missing path.
        return java.nio.file.Files.isSymbolicLink(new File(path).toPath());
    }

    private static int nativeCreateSymlink(String target, String path) {
        try {
            // Makes path a link pointing at target. An ErrnoException becomes -1.
            android.system.Os.symlink(target, path);
            return 0;
        } catch (android.system.ErrnoException e) {
            return -1;
        }
    }
}
