/*
 * Builds the app's per-user storage paths from the storage root, the package name and the stored
 * last user id, and creates each directory as it assigns its static field. Paths are built in
 * order because later ones extend earlier ones. The hybrid runtime tree sits under the app-shop
 * file folder, and a separate hybrid folder is made in internal storage.
 */
package com.dorlaria.file;

import android.content.Context;

import com.dorlaria.utils.SharedPreferencesUtils;

import java.io.File;

/**
 * 文件存储目录（以 / 结尾），按当前用户分目录：&lt;sd&gt;/&lt;包名&gt;/&lt;userId&gt;/...
 * 登录用户变化后需重新调用 initRootPath
 */
public class FilePathConstants {

    /**
     * Every field here is null until initRootPath has run.
     */
    public static String APP_ROOT_PATH;
    public static String APP_FILE_APPSHOP_PATH;//应用商店及附件下载
    public static String APP_FILE_CHAT_PATH;//聊天文件
    public static String APP_FILE_TINKER_PATCH_PATH;//补丁
    public static String APP_IMAGE_ROOT_PATH;
    public static String APP_IMAGE_CACHE_PATH;
    public static String APP_VIDEO_ROOT_PATH;
    public static String HYBRIDROOTPATH;//混合应用运行目录
    public static String HYBRIDROOTPATH_TMP;//混合应用下载临时目录
    public static String HYBRIDROOTPATH_INNER;//内部存储中的混合应用目录
    public static String HYBRIDROOTPATH_ALLFILE;//混合应用全部文件目录

    public static void initRootPath(Context context) {
        // With user id 42 the root becomes "<storage>/<package>/42/"; with no stored id, the
        // default 0 is used as the folder name.
        APP_ROOT_PATH = FileUtils.getSdPath() + "/" + context.getPackageName() + "/"
                + SharedPreferencesUtils.getLong("LAST_USER_ID", 0L) + "/";
        APP_FILE_APPSHOP_PATH = mkdir(APP_ROOT_PATH + "file/appShopFile/");
        APP_FILE_CHAT_PATH = mkdir(APP_ROOT_PATH + "file/chat/");
        APP_FILE_TINKER_PATCH_PATH = mkdir(APP_ROOT_PATH + "file/patch/");
        APP_IMAGE_ROOT_PATH = mkdir(APP_ROOT_PATH + "image/");
        APP_IMAGE_CACHE_PATH = mkdir(APP_IMAGE_ROOT_PATH + "cache/");
        APP_VIDEO_ROOT_PATH = mkdir(APP_ROOT_PATH + "video/");
        HYBRIDROOTPATH = mkdir(APP_FILE_APPSHOP_PATH + "hybrid/");
        HYBRIDROOTPATH_TMP = mkdir(HYBRIDROOTPATH + "tmp/");
        // Same folder as HYBRIDROOTPATH, not a separate directory.
        HYBRIDROOTPATH_ALLFILE = HYBRIDROOTPATH;
        // Always placed in internal app storage, whatever storage root was chosen above.
        HYBRIDROOTPATH_INNER = mkdir(context.getFilesDir().getAbsolutePath() + "/"
                + SharedPreferencesUtils.getLong("LAST_USER_ID", 0L) + "/hybrid/");
    }

    private static String mkdir(String path) {
        // The mkdirs result is ignored, so the path is returned even if the folder could not be
        // created.
        new File(path).mkdirs();
        return path;
    }
}
