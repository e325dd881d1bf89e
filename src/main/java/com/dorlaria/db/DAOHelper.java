/*
 * OrmLite open helper whose file name and version come from the static fields, so those fields
 * must be set before the helper is constructed. Both onCreate and onUpgrade only create the tables
 * from TABLES that do not exist yet. Raising the version therefore adds new tables, but existing
 * tables keep their current columns and data. It also clears the DAO cache and truncates tables by
 * class or by table name.
 */
package com.dorlaria.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.dorlaria.beans.gen.MpAppConfig;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpCircleMsgHis;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpDownloadTasks;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpGroupInvitation;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpGroupMsgHis;
import com.dorlaria.beans.gen.MpGroupPreference;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpMsgConfig;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.beans.gen.MpReadMediaMsg;
import com.dorlaria.beans.gen.MpServiceMenus;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.beans.gen.MpUserBehavior;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.plugin.beans.gen.MpLiveRoom;
import com.dorlaria.plugin.beans.gen.MpLiveRoomV;
import com.dorlaria.plugin.beans.gen.MpPatchUserHis;
import com.dorlaria.plugin.beans.gen.MpPlatformPatchV;
import com.dorlaria.sie.bean.MpAppHisVersion;

/**
 * 每个用户一个数据库文件（DATABASE_NAME，如 vp_42.db），打开时建好所有业务表
 */
public class DAOHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Read only by the constructor, so it must hold the current user's file name before a helper
     * is created.
     */
    public static String DATABASE_NAME;
    public static long USER_ID;
    /**
     * Raising this value makes onUpgrade run on existing databases.
     */
    public static int DATABASE_VERSION = 1;

    /**
     * 所有业务表
     */
    private static final Class<?>[] TABLES = {
            MpAppConfig.class, MpAppHisV.class, MpCircleMsgHis.class, MpContactsV.class,
            MpConversationHis.class, MpDepartments.class, MpDownloadTasks.class, MpEmployeeUserV.class,
            MpGroupInvitation.class, MpGroupMembers.class, MpGroupMsgHis.class, MpGroupPreference.class,
            MpGroups.class, MpMsgConfig.class, MpMsgHis.class, MpOrgs.class, MpPhysicalFiles.class,
            MpReadMediaMsg.class, MpServiceMenus.class, MpSvrMsgHis.class, MpUserBehavior.class, MpUsers.class,
            MpLiveRoom.class, MpLiveRoomV.class, MpPatchUserHis.class, MpPlatformPatchV.class,
            MpAppHisVersion.class};

    public DAOHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Nothing is dropped or altered, so tables that already exist keep their old schema and
        // their rows.
        createTables(connectionSource);
    }

    private void createTables(ConnectionSource connectionSource) {
        for (Class<?> c : TABLES) {
            // Each table gets its own try, so one failure is only logged and the remaining tables
            // are still created.
            try {
                TableUtils.createTableIfNotExists(connectionSource, c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 切换用户前清掉旧库的 DAO 缓存
     */
    public void clear() {
        // DaoManager's cache is static and shared, so this clears cached DAOs for every connection
        // source. The next lookup then builds a fresh DAO against whichever database is open.
        DaoManager.clearCache();
    }

    public void truncateTable(Class clazz) {
        try {
            // Deletes every row but keeps the table itself.
            TableUtils.clearTable(getConnectionSource(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void truncateTable(String tableName) {
        for (Class<?> c : TABLES) {
            // Resolves each class's table name and compares it ignoring case. An unknown name
            // matches nothing and does nothing. The loop does not stop at the first match.
            if (DatabaseTableConfig.extractTableName(getConnectionSource().getDatabaseType(), c).equalsIgnoreCase(tableName)) {
                truncateTable(c);
            }
        }
    }
}
