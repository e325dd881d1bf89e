/*
 * Resolves the storage directories for hybrid app files. A single instance, built when the class
 * loads, fixes a per-user root on external storage from the package name and the user code current
 * at that time. Each getter returns a legacy path from FilePathConstants when isOldInstall holds
 * for the given appHisId. Otherwise it builds a directory on first use (under the per-user root,
 * or, for the inner path, under internal storage), caches it in a field and creates it if absent.
 * The getNew variants skip the version check and always use the per-user root.
 */
package com.dorlaria.sie.utils;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorlaria.app.BaseApp;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.FileUtils;
import com.dorlaria.sie.app.VPApp;
import com.dorlaria.sie.bean.MpAppHisVersion;
import com.dorlaria.utils.StringUtils;

import java.io.File;

public class HyBirdFilePathManager {
    private static final HyBirdFilePathManager ourInstance = new HyBirdFilePathManager();

    private String HYBRIDROOTPATH;//运行时文件存储路径
    private String HYBRIDROOTPATH_TMP;//下载文件临时目录
    private String HYBRIDROOTPATH_INNER;//内部存储中的文件目录
    private String HYBRIDROOTPATH_ALLFILE;//全部文件目录
    private String APP_FILE_PATH;//应用文件存储根目录
    private String APP_FILE_APPSHOP_PATH;//应用存储根目录下的appshop根目录

    public static HyBirdFilePathManager getInstance() {
        return ourInstance;
    }

    private HyBirdFilePathManager() {
        String pkg = VPApp.getInstance().getApplicationInstance().getPackageName();
        String sdroot = FileUtils.getSdPath();

        // The resulting shape is <sd path>/<package>/.<userCode>/file/, with .appShopFile/ beneath
        // it.
        APP_FILE_PATH = sdroot + "/" + pkg + "/." + VPApp.getInstance().getCurrentUser().userCode +
                "/file/";
        checkDir(APP_FILE_PATH);

        APP_FILE_APPSHOP_PATH = APP_FILE_PATH + ".appShopFile/";
        checkDir(APP_FILE_APPSHOP_PATH);
    }

    public String getHybridrootpath(long appHisId) {
        if (isOldInstall(appHisId)) {
            return FilePathConstants.HYBRIDROOTPATH;
        } else {
            // This field is shared with getNewHybridrootpath, so whichever runs first builds and
            // creates it. getHybridrootpathAllfile resolves to the same hybrid/ directory but
            // caches it in a separate field.
            if (StringUtils.isNullOrEmpty(HYBRIDROOTPATH)) {
                HYBRIDROOTPATH = APP_FILE_APPSHOP_PATH + "hybrid/";
                checkDir(HYBRIDROOTPATH);
            }
            return HYBRIDROOTPATH;
        }
    }

    public String getNewHybridrootpath() {
        if (StringUtils.isNullOrEmpty(HYBRIDROOTPATH)) {
            HYBRIDROOTPATH = APP_FILE_APPSHOP_PATH + "hybrid/";
            checkDir(HYBRIDROOTPATH);
        }
        return HYBRIDROOTPATH;
    }

    public String getHybridrootpathTmp(long appHisId) {
        if (isOldInstall(appHisId)) {
            return FilePathConstants.HYBRIDROOTPATH_TMP;
        } else {
            if (StringUtils.isNullOrEmpty(HYBRIDROOTPATH_TMP)) {
                HYBRIDROOTPATH_TMP = APP_FILE_APPSHOP_PATH + "hybrid/tmp/";
                checkDir(HYBRIDROOTPATH_TMP);
            }
            return HYBRIDROOTPATH_TMP;
        }
    }

    public String getNewHybridrootpathTmp() {
        if (StringUtils.isNullOrEmpty(HYBRIDROOTPATH_TMP)) {
            HYBRIDROOTPATH_TMP = APP_FILE_APPSHOP_PATH + "hybrid/tmp/";
            checkDir(HYBRIDROOTPATH_TMP);
        }
        return HYBRIDROOTPATH_TMP;
    }

    public String getHybridrootpathInner(long appHisId) {
        if (isOldInstall(appHisId)) {
            return FilePathConstants.HYBRIDROOTPATH_INNER;
        } else {
            if (StringUtils.isNullOrEmpty(HYBRIDROOTPATH_INNER)) {
                // Unlike the other paths, the inner one lives under the app's internal files
                // directory rather than the external root, nested by package name and user code.
                String packagePath = VPApp.getInstance().getApplicationInstance().getFilesDir() +
                        "/";
                String pkg = VPApp.getInstance().getApplicationInstance().getPackageName();
                HYBRIDROOTPATH_INNER = packagePath + "/" + pkg + "/" + VPApp.getInstance().getCurrentUser().userCode +
                        "/files/hybrid/";
                checkDir(HYBRIDROOTPATH_INNER);
            }
            return HYBRIDROOTPATH_INNER;
        }
    }

    public String getHybridrootpathAllfile(long appHisId) {
        if (isOldInstall(appHisId)) {
            return FilePathConstants.HYBRIDROOTPATH_ALLFILE;
        } else {
            if (StringUtils.isNullOrEmpty(HYBRIDROOTPATH_ALLFILE)) {
                HYBRIDROOTPATH_ALLFILE = APP_FILE_APPSHOP_PATH + "hybrid/";
                checkDir(HYBRIDROOTPATH_ALLFILE);
            }
            return HYBRIDROOTPATH_ALLFILE;
        }
    }

    /**
     * appHisId 0 always counts as old. Otherwise the install counts as old when no MpAppHisVersion
     * row has that APP_HIS_ID, and also when the query throws, since app then stays null.
     */
    private boolean isOldInstall(long appHisId) {//判断旧版应用只存在于旧存储目录中
        if (appHisId != 0) {
            MpAppHisVersion app = null;
            try {
                QueryBuilder<MpAppHisVersion, Long> builder = BaseApp.getDao(MpAppHisVersion.class).queryBuilder();
                Where<MpAppHisVersion, Long> where = builder.where();
                where.eq("APP_HIS_ID", appHisId);
                app = builder.queryForFirst();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return app == null;
        }
        return true;
    }

    /**
     * Missing parent directories are created too, and an existing path is left untouched.
     */
    private static void checkDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
