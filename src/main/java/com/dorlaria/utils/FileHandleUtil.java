/*
 * Deletes a file or a whole directory tree recursively.
 */
package com.dorlaria.utils;

import java.io.File;

/**
 * 文件操作
 */
public class FileHandleUtil {

    /** 删除文件或整个目录 */
    public static void delAllFile(String path) {
        File f = new File(path);
        // null for a plain file or a missing path; children go first because a directory must be
        // empty to be deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delAllFile(c.getPath());
            }
        }
        // The delete result is ignored, so failures are not reported.
        f.delete();
    }
}
