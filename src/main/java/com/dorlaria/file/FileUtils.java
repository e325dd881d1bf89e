/*
 * Storage helpers: getSdPath chooses external storage when it is mounted and internal app storage
 * otherwise, and deleteFile removes a file or a whole directory tree.
 */
package com.dorlaria.file;

import android.os.Environment;

import com.dorlaria.app.BaseApp;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 外部存储根目录，不可用时为应用内部文件目录
     */
    public static String getSdPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return BaseApp.getInstance().getApplicationInstance().getFilesDir().getAbsolutePath();
    }

    /**
     * 删除文件；目录连同其内容一起删除
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so only directories recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File f : children) {
                deleteFile(f);
            }
        }
        // Runs after the children are removed, because a directory can be deleted only when empty;
        // each delete result is ignored.
        file.delete();
    }
}
