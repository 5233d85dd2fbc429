/*
 * Recursively collects files whose lower-cased names end with one of the given extensions. The
 * work is done by a FileFilter whose accept method always returns false. Options and results live
 * in instance fields, so one scanner must not run overlapping scans, and each call clears and
 * returns the same list.
 */
package com.ralnemex.framework.fs;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.List;

public class FileScanner {

    private List<File> flist = new LinkedList<File>();
    private boolean scanall;
    private String[] extensions;
    private boolean usenomedia;

    // Collects matching files into flist while recursing; never accepts anything itself
    private FileFilter fileFilter = new FileFilter() {

        public boolean accept(File path) {
            // Hidden files and hidden directories are skipped unless scanall is set.
            if (scanall || !path.isHidden()) {
                if (path.isDirectory()) {
                    File nomediafile = new File(path, ".nomedia");
                    // A directory holding .nomedia is pruned with its whole subtree only when
                    // usenomedia is on.
                    if (!usenomedia || !nomediafile.exists()) {
                        listFiles(path);
                    }
                } else {
                    for (String ext : extensions) {
                        // Extensions are compared as passed, so they must be lower-case. The break
                        // adds a file only once even if several extensions match.
                        if (path.getName().toLowerCase().endsWith(ext)) {
                            flist.add(path);
                            break;
                        }
                    }
                }
            }
            return false;
        }
    };

    private void listFiles(File path) {
        path.listFiles(fileFilter);
    }

    public List<File> listFiles(File path, boolean allfiles,
            boolean usenomedia, String... extensions) {
        scanall = allfiles;
        this.usenomedia = usenomedia;
        this.extensions = extensions;
        flist.clear();

        // A SecurityException aborts the walk and yields null; otherwise the shared list is
        // returned, and the next call clears it.
        try {
            listFiles(path);
        } catch (SecurityException e) {
            return null;
        }
        return flist;
    }

}
