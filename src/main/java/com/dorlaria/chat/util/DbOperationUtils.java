/*
 * Static helpers that read and write the chat app's local ORMLite tables: message histories,
 * conversations, groups, service menus, media-read markers and patch records. Most reads return
 * the first matching row or null, and every method that touches a DAO catches and prints its
 * exceptions, so callers get null, 0 or an empty result instead of an error. The msg-stamp and
 * invitation-date getters combine the table's maximum with a per-user SharedPreferences value and
 * store whichever is larger. Conversation top flags and conversation deletes are handed to
 * DBSyncHandler; the other writes go straight to a DAO. Conversation and single-message deletes
 * choose their message table from the module type through VPIMClient's module type manager.
 */
package com.dorlaria.chat.util;

import android.text.TextUtils;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpCircleMsgHis;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpGroupInvitation;
import com.dorlaria.beans.gen.MpGroupMsgHis;
import com.dorlaria.beans.gen.MpGroupPreference;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpMsgConfig;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.beans.gen.MpReadMediaMsg;
import com.dorlaria.beans.gen.MpServiceMenus;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.plugin.beans.gen.MpPatchUserHis;
import com.dorlaria.plugin.beans.gen.MpPlatformPatchV;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.util.List;

/**
 * Has no fields, so the only state these methods share is the database and the per-user preference
 * keys they read and write.
 */
public class DbOperationUtils {
    /**
     * @return the larger of the table's max msg stamp and the stored one
     */
    public static long getMaxMsgStampFromSingleHis() {
        // Starting at 0 lets an empty table or a failed query fall through to the stored value, or
        // to 0 if nothing was stored yet.
        long msgStamp = 0l;
        try {
            // A descending sort on MSG_STAMP with queryForFirst yields the row with the highest
            // stamp; rows with a null stamp are filtered out so the first row carries a real
            // value.
            MpMsgHis msgHis = (MpMsgHis) BaseApp.getDao(MpMsgHis.class)
                    .queryBuilder().orderBy("MSG_STAMP", false).where().isNotNull("MSG_STAMP").queryForFirst();
            if (msgHis != null) {
                msgStamp = msgHis.msgStamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The key includes the user id, so each account keeps its own mark. Example: table max 500
        // and stored 700 returns 700 and leaves the preference alone; table max 900 and stored 700
        // stores 900 and returns 900.
        long prefMsgStamp = SharedPreferencesUtils.getLong("SINGLE_MAX_MSGSTAMP_" + BaseApp.getUserId(), 0L);
        // Using >= means an equal value is written again, and a first run with an empty table
        // stores 0.
        if (msgStamp >= prefMsgStamp) {
            SharedPreferencesUtils.setLong("SINGLE_MAX_MSGSTAMP_" + BaseApp.getUserId(), msgStamp);
        } else {
            msgStamp = prefMsgStamp;
        }
        return msgStamp;
    }

    /**
     * @return the larger of the table's max msg stamp and the stored one
     */
    public static long getMaxMsgStampFromGroupHis() {
        long msgStamp = 0l;
        try {
            MpGroupMsgHis msgHis = (MpGroupMsgHis) BaseApp.getDao(MpGroupMsgHis.class)
                    .queryBuilder().orderBy("MSG_STAMP", false).where().isNotNull("MSG_STAMP").queryForFirst();
            if (msgHis != null) {
                msgStamp = msgHis.msgStamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The GROUP_ prefix keeps this mark apart from the single, service and circle marks of the
        // same user; because the stored value only moves up, deleting group history cannot lower
        // the stamp returned here.
        long prefMsgStamp = SharedPreferencesUtils.getLong("GROUP_MAX_MSGSTAMP_" + BaseApp.getUserId(), 0L);
        if (msgStamp >= prefMsgStamp) {
            SharedPreferencesUtils.setLong("GROUP_MAX_MSGSTAMP_" + BaseApp.getUserId(), msgStamp);
        } else {
            msgStamp = prefMsgStamp;
        }
        return msgStamp;
    }

    /**
     * @return the larger of the table's max msg stamp and the stored one
     */
    public static long getMaxMsgStampFromServiceHis() {
        long msgStamp = 0l;
        try {
            MpSvrMsgHis msgHis = (MpSvrMsgHis) BaseApp.getDao(MpSvrMsgHis.class)
                    .queryBuilder().orderBy("MSG_STAMP", false).where().isNotNull("MSG_STAMP").queryForFirst();
            if (msgHis != null) {
                msgStamp = msgHis.msgStamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same rule as the group getter under the SERVICE_ prefix, read against the service
        // message table.
        long prefMsgStamp = SharedPreferencesUtils.getLong("SERVICE_MAX_MSGSTAMP_" + BaseApp.getUserId(), 0L);
        if (msgStamp >= prefMsgStamp) {
            SharedPreferencesUtils.setLong("SERVICE_MAX_MSGSTAMP_" + BaseApp.getUserId(), msgStamp);
        } else {
            msgStamp = prefMsgStamp;
        }
        return msgStamp;
    }

    /**
     * @return the larger of the table's max msg stamp and the stored one
     */
    public static long getMaxMsgStampFromCircleHis() {
        long msgStamp = 0l;
        try {
            MpCircleMsgHis msgHis = (MpCircleMsgHis) BaseApp.getDao(MpCircleMsgHis.class)
                    .queryBuilder().orderBy("MSG_STAMP", false).where().isNotNull("MSG_STAMP").queryForFirst();
            if (msgHis != null) {
                msgStamp = msgHis.msgStamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same rule under the CIRCLE prefix, read against the circle message table.
        long prefMsgStamp = SharedPreferencesUtils.getLong("CIRCLE_MAX_MSGSTAMP_" + BaseApp.getUserId(), 0L);
        if (msgStamp >= prefMsgStamp) {
            SharedPreferencesUtils.setLong("CIRCLE_MAX_MSGSTAMP_" + BaseApp.getUserId(), msgStamp);
        } else {
            msgStamp = prefMsgStamp;
        }
        return msgStamp;
    }

    /**
     * The DAO comes from the class of the first element, so every element must be that same entity
     * type. createOrUpdate inserts new rows and updates rows whose id already exists. A null or
     * empty list is a no-op. If any row fails, the whole list is rolled back.
     */
    public static void saveListData2DataBase(List list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        AndroidDatabaseConnection connection = null;
        try {
            // Opens a read-write connection on the app's writable database; the transaction begun
            // on it is what makes the loop below commit as one batch.
            connection = new AndroidDatabaseConnection(BaseApp.getInstance().getDaoManager().getWritableDatabase(), true);
            // Turning auto-commit off starts the transaction, and commit(null) after the loop ends
            // it; setAutoCommit(true) is only reached when every createOrUpdate succeeded.
            connection.setAutoCommit(false);
            Object object = list.get(0);
            Dao dao = BaseApp.getInstance().getDaoManager().getDao(object.getClass());
            for (Object o : list) {
                dao.createOrUpdate(o);
            }
            connection.commit(null);
            connection.setAutoCommit(true);
        } catch (Exception e) {
            e.printStackTrace();
            // 出错时回滚并结束事务，整批不保存
            try {
                // Rollback is attempted only when a transaction was actually opened: if the
                // constructor failed, connection is still null and there is nothing to undo.
                if (connection != null && !connection.isAutoCommit()) {
                    connection.rollback(null);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * The flag is stored as the strings "Y" and "N". A null conversation is ignored, and the
     * change is handed to DBSyncHandler in create-or-update mode instead of being written through
     * a DAO here.
     */
    public static void updateConversationTop(MpConversationHis his, boolean isTop) {
        if (his != null) {
            if (isTop) {
                his.isTop = "Y";
            } else {
                his.isTop = "N";
            }
            DBSyncHandler.push(DAOUtils.MODE_CREATE_OR_UPDATE, his);
        }
    }

    public static void deleteConversation(MpConversationHis his) {
        if (his != null && his.moduleType != null) {
            try {
                // The module type selects which message table is cleared, so one method serves
                // single, public-number and group conversations.
                Class clz = VPIMClient.getInstance().getChatMouduleTypeManager().getMouduleClass(his.moduleType);
                DeleteBuilder deleteBuilder = BaseApp.getDao(clz).deleteBuilder();
                Where where = deleteBuilder.where();
                // SINGLE and PUBLICNO histories are matched in both directions between the contact
                // and the current user; contactId is parsed with Long.valueOf, so a non-numeric id
                // throws and is caught before anything is deleted. GROUP matches on GROUP_ID, and
                // other module types add no condition here.
                if (his.moduleType.equals("SINGLE")
                        || his.moduleType.equals("PUBLICNO")) { // 删除会话时先把消息历史完全删除
                    where.or(where.and(where.eq("FROM_ID", Long.valueOf(his.contactId)), where.eq("TO_ID", BaseApp.getUserId()))
                            , where.and(where.eq("FROM_ID", BaseApp.getUserId()), where.eq("TO_ID", Long.valueOf(his.contactId))));
                } else if (his.moduleType.equals("GROUP")) {
                    where.eq("GROUP_ID", his.contactId);
                }
                deleteBuilder.delete();
                // The conversation delete is pushed only after the history delete returns, so any
                // exception above leaves the conversation row in place.
                DBSyncHandler.push(DAOUtils.MODE_DELETE, his);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Conversations are keyed by moduleType + "_" + contactId, e.g. module GROUP and contact 42
     * give C_ID "GROUP_42". A null module type or a zero contact id returns null without a query.
     */
    public static MpConversationHis getMpConversationHisByCId(String moduleType, long contactId) {
        MpConversationHis conversationHis = null;
        if (moduleType == null || contactId == 0) {
            return conversationHis;
        }
        try {
            QueryBuilder builder = BaseApp.getDao(MpConversationHis.class).queryBuilder();
            Where where = builder.where();
            where.eq("C_ID", moduleType + "_" + contactId);
            conversationHis = (MpConversationHis) builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conversationHis;
    }

    /**
     * Finds the last inserted message between the current user and the contact, in either
     * direction. The result is by insertion order (rowid), not by MSG_STAMP.
     */
    public static MpMsgHis getLastestSingleHis(long contactiId) {
        MpMsgHis msgHis = null;
        try {
            QueryBuilder singleQueryBuilder = BaseApp.getDao(MpMsgHis.class).queryBuilder();
            Where singleWhere = singleQueryBuilder.where();
            singleWhere.or(singleWhere.and(singleWhere.eq("FROM_ID", contactiId), singleWhere.eq("TO_ID", BaseApp.getUserId()))
                    , singleWhere.and(singleWhere.eq("FROM_ID", BaseApp.getUserId()), singleWhere.eq("TO_ID", contactiId)));
            // setCountOf(true) turns this builder into a count query, which is why a fresh builder
            // with the same conditions is built below instead of reusing it.
            long singleCount = singleQueryBuilder.setCountOf(true).countOf();
            if (singleCount > 0) {
                singleCount--;
                singleQueryBuilder = BaseApp.getDao(MpMsgHis.class).queryBuilder();
                singleWhere = singleQueryBuilder.where();
                singleWhere.or(singleWhere.and(singleWhere.eq("FROM_ID", contactiId), singleWhere.eq("TO_ID", BaseApp.getUserId()))
                        , singleWhere.and(singleWhere.eq("FROM_ID", BaseApp.getUserId()), singleWhere.eq("TO_ID", contactiId)));
                // Offset count-1 with limit 1 over rowid order picks the final row: with 5
                // matching rows, offset 4 returns the fifth. SQLite needs a LIMIT for an OFFSET,
                // hence limit(1L). Zero rows skip this and return null.
                msgHis = (MpMsgHis) singleQueryBuilder.offset(singleCount).limit(1L).orderByRaw("rowid").queryForFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgHis;
    }

    /**
     * Same count-then-offset approach as the single-chat lookup, restricted to one GROUP_ID.
     */
    public static MpGroupMsgHis getLastestGroupHis(long groupId) {
        MpGroupMsgHis groupMsgHis = null;
        try {
            QueryBuilder groupQueryBuilder = BaseApp.getDao(MpGroupMsgHis.class).queryBuilder();
            Where groupWhere = groupQueryBuilder.where();
            groupWhere.eq("GROUP_ID", groupId);
            long groupCount = groupQueryBuilder.setCountOf(true).countOf();

            if (groupCount > 0) {
                groupCount--;
                groupQueryBuilder = BaseApp.getDao(MpGroupMsgHis.class).queryBuilder();
                groupWhere = groupQueryBuilder.where();
                groupWhere.eq("GROUP_ID", groupId);

                // Because of limit(1L), the element taken from the end of the list is the only row
                // returned, so it equals what queryForFirst would give.
                List<MpGroupMsgHis> list = (List<MpGroupMsgHis>) groupQueryBuilder.offset(groupCount).limit(1L).orderByRaw("rowid").query();
                groupMsgHis = list.get(list.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupMsgHis;
    }

    /**
     * Same count-then-offset approach over the service message table; fromId is the other party
     * whether it sent or received the message.
     */
    public static MpSvrMsgHis getLastestSvgNoHis(long fromId) {
        MpSvrMsgHis svrMsgHis = null;
        try {
            QueryBuilder svrNoQueryBuilder = BaseApp.getDao(MpSvrMsgHis.class).queryBuilder();
            Where svrNoWhere = svrNoQueryBuilder.where();

            svrNoWhere.or(svrNoWhere.and(svrNoWhere.eq("FROM_ID", fromId), svrNoWhere.eq("TO_ID", BaseApp.getUserId()))
                    , svrNoWhere.and(svrNoWhere.eq("FROM_ID", BaseApp.getUserId()), svrNoWhere.eq("TO_ID", fromId)));
            long svrNoCount = svrNoQueryBuilder.setCountOf(true).countOf();
            if (svrNoCount > 0) {
                svrNoCount--;
                svrNoQueryBuilder = BaseApp.getDao(MpSvrMsgHis.class).queryBuilder();
                svrNoWhere = svrNoQueryBuilder.where();
                svrNoWhere.or(svrNoWhere.and(svrNoWhere.eq("FROM_ID", fromId), svrNoWhere.eq("TO_ID", BaseApp.getUserId()))
                        , svrNoWhere.and(svrNoWhere.eq("FROM_ID", BaseApp.getUserId()), svrNoWhere.eq("TO_ID", fromId)));
                svrMsgHis = (MpSvrMsgHis) svrNoQueryBuilder.offset(svrNoCount).limit(1L).orderByRaw("rowid").queryForFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return svrMsgHis;
    }

    /**
     * Removes every single-chat message exchanged with the contact in either direction; a zero id
     * returns before any delete is built.
     */
    public static void deleteSingleMsgHisById(long fromId) {
        if (fromId == 0) {
            return;
        }
        try {
            DeleteBuilder deleteBuilder = BaseApp.getDao(MpMsgHis.class).deleteBuilder();
            Where where = deleteBuilder.where();
            where.or(where.and(where.eq("FROM_ID", fromId), where.eq("TO_ID", BaseApp.getUserId()))
                    , where.and(where.eq("FROM_ID", BaseApp.getUserId()), where.eq("TO_ID", fromId)));
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the first physical-file row whose CLIENT_ID matches, or null when none matches or
     * the query fails.
     */
    public static MpPhysicalFiles getMpPhysicalFilesByClientId(String clientId) {
        MpPhysicalFiles physicalFiles = null;
        try {
            QueryBuilder builder = BaseApp.getDao(MpPhysicalFiles.class).queryBuilder();
            Where where = builder.where();
            where.eq("CLIENT_ID", clientId);
            physicalFiles =  (MpPhysicalFiles) builder.queryForFirst();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return physicalFiles;
    }

    /**
     * Clears the whole history of one group; a zero group id returns without deleting.
     */
    public static void deleteGroupMsgHisById(long groupId) {
        if (groupId == 0) {
            return;
        }
        try {
            DeleteBuilder deleteBuilder = BaseApp.getDao(MpGroupMsgHis.class).deleteBuilder();
            Where where = deleteBuilder.where();
            where.eq("GROUP_ID", groupId);
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when the group is unknown and when the query fails.
     */
    public static MpGroups getGroupsByGroupId(long groupId) {
        MpGroups mpGroups = null;
        try {
            QueryBuilder builder = BaseApp.getDao(MpGroups.class).queryBuilder();
            Where where = builder.where();
            where.eq("GROUP_ID", groupId);
            mpGroups = (MpGroups) builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpGroups;
    }


    /**
     * Looks for an unread message in the group whose SPECIAL_FLAG is 1, 3 or 5 and whose content
     * holds a mention token. No ordering is set, so which matching row comes back is not fixed by
     * this query.
     */
    public static MpGroupMsgHis getAtGroupMsgByGroupId(long groupId) {
        MpGroupMsgHis mpGroupMsgHis = null;
        try {
            QueryBuilder builder = BaseApp.getDao(MpGroupMsgHis.class).queryBuilder();
            // The LIKE patterns expect a token followed by a space, for user 17: "%@[17!" +
            // userName + "] %". The second pattern matches the all-members token, which uses id 0
            // and the localized message_group_at_all string.
            Where where = builder.where();
            where.and(where.eq("GROUP_ID", groupId),
                    where.eq("IS_READ", "N"),
                    where.or(
                            where.eq("SPECIAL_FLAG", 1),
                            where.eq("SPECIAL_FLAG", 3),
                            where.eq("SPECIAL_FLAG", 5)),
                    where.or(
                            where.like("MESSAGE_CONTENT", "%@[" + BaseApp.getUserId() + "!" + BaseApp.getInstance().getCurrentUser().userName + "] %"),
                            where.like("MESSAGE_CONTENT", "%@[" + "0!" + BaseApp.getInstance().getApplicationInstance().getString(R.string.message_group_at_all) + "] %"))
                    );
            mpGroupMsgHis = (MpGroupMsgHis) builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpGroupMsgHis;
    }

    /**
     * Returns the first MpAppHisV row with this APP_ID, or null if none matches or the query
     * fails.
     */
    public static MpAppHisV getMpAppHisV(long appId) {
        MpAppHisV mpAppHisV = null;
        try {
            QueryBuilder builder = BaseApp.getDao(MpAppHisV.class).queryBuilder();
            Where where = builder.where();
            where.eq("APP_ID", appId);
            mpAppHisV = (MpAppHisV) builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpAppHisV;
    }

    /**
     * Same lookup keyed on APP_HIS_ID instead of APP_ID.
     */
    public static MpAppHisV getMpAppHisVByHisId(long appHisId) {
        MpAppHisV mpAppHisV = null;
        try {
            QueryBuilder builder = BaseApp.getDao(MpAppHisV.class).queryBuilder();
            Where where = builder.where();
            where.eq("APP_HIS_ID", appHisId);
            mpAppHisV = (MpAppHisV) builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpAppHisV;
    }

    /**
     * Returns every group row; null signals a failed query, while a successful query with no
     * groups gives an empty list.
     */
    public static List<MpGroups> getGroupsList() {
        List<MpGroups> list = null;
        try {
            QueryBuilder builder = BaseApp.getDao(MpGroups.class).queryBuilder();
            list = builder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Finds the conversation through its GROUP_ID column rather than the C_ID key; a zero id
     * returns null without a query.
     */
    public static MpConversationHis getMpConversationHisByGroupId(long groupId) {
        MpConversationHis conversationHis = null;
        if (groupId == 0) {
            return conversationHis;
        }
        try {
            QueryBuilder builder = BaseApp.getDao(MpConversationHis.class).queryBuilder();
            Where where = builder.where();
            where.eq("GROUP_ID", groupId);
            conversationHis = (MpConversationHis) builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conversationHis;
    }

    /**
     * Deletes the config whose CLIENT_ID is moduleType + "_" + contactId, the same key format as
     * conversation C_IDs. The guard returns only when both parts are missing; with just one
     * missing the delete still runs, e.g. contact 0 and module SINGLE look for "SINGLE_0".
     */
    public static void deleteMsgConfig(long contactId, String moduleType) {
        if (contactId == 0 && TextUtils.isEmpty(moduleType)) {
            return;
        }
        try {
            DeleteBuilder deleteBuilder = BaseApp.getDao(MpMsgConfig.class).deleteBuilder();
            Where<MpMsgConfig, String> where = deleteBuilder.where();
            where.eq("CLIENT_ID", moduleType + "_" + contactId);
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of rows deleted: 0 when msgId is not positive, the message or its module
     * type is missing, no row matched, or the delete failed. Only msgHis.moduleType is read, to
     * pick the table.
     */
    public static int deleteMsgHis(AbstractMsgHis msgHis, long msgId) {
        int result = 0;
        if (msgId > 0 && msgHis != null && !StringUtils.isNullOrEmpty(msgHis.moduleType)) {
            try {
                Class clz = VPIMClient.getInstance().getChatMouduleTypeManager().getMouduleClass(msgHis.moduleType);
                DeleteBuilder deleteBuilder = BaseApp.getDao(clz).deleteBuilder();
                Where where = deleteBuilder.where();
                where.eq("MSG_ID", msgId);
                result = deleteBuilder.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Deletes the message whose MSG_ID equals this message's sourceId rather than its own id.
     * Long.parseLong runs outside the try, so a non-numeric sourceId throws NumberFormatException
     * to the caller; the return value is the deleted row count, 0 otherwise.
     */
    public static int deleteWithRawalMsgHis(AbstractMsgHis msgHis) {
        int result = 0;
        if (msgHis != null && !StringUtils.isNullOrEmpty(msgHis.moduleType) && !StringUtils.isNullOrEmpty(msgHis.sourceId)) {
            long msgId = Long.parseLong(msgHis.sourceId);
            try {
                Class clz = VPIMClient.getInstance().getChatMouduleTypeManager().getMouduleClass(msgHis.moduleType);
                DeleteBuilder deleteBuilder = BaseApp.getDao(clz).deleteBuilder();
                Where where = deleteBuilder.where();
                where.eq("MSG_ID", msgId);
                result = deleteBuilder.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same high-water-mark rule as the msg-stamp getters, applied to invitation dates in epoch
     * milliseconds from Date.getTime, stored under GROUP_MAX_INVITATION_DATE_ plus the user id.
     */
    public static long getMaxInvitationDate() {
        long invitationDate = 0l;
        try {
            MpGroupInvitation invitation = (MpGroupInvitation) BaseApp.getDao(MpGroupInvitation.class)
                    .queryBuilder().orderBy("INVITATION_DATE", false).where().isNotNull("INVITATION_DATE").queryForFirst();
            if (invitation != null) {
                invitationDate = invitation.invitationDate.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long prefInvitationDate = SharedPreferencesUtils.getLong("GROUP_MAX_INVITATION_DATE_" + BaseApp.getUserId(), 0L);
        if (invitationDate >= prefInvitationDate) {
            SharedPreferencesUtils.setLong("GROUP_MAX_INVITATION_DATE_" + BaseApp.getUserId(), invitationDate);
        } else {
            invitationDate = prefInvitationDate;
        }
        return invitationDate;
    }

    /**
     * Clears service-number messages in both directions between the current user and the contact;
     * a zero id returns without deleting.
     */
    public static void deleteSvrNoMsgHisById(long contactId) {
        if (contactId == 0) {
            return;
        }
        try {
            DeleteBuilder deleteBuilder = BaseApp.getDao(MpSvrMsgHis.class).deleteBuilder();
            Where where = deleteBuilder.where();
            where.or(where.and(where.eq("FROM_ID", contactId), where.eq("TO_ID", BaseApp.getUserId()))
                    , where.and(where.eq("FROM_ID", BaseApp.getUserId()), where.eq("TO_ID", contactId)));
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the menus of one service; null means the query failed, an empty list means there are
     * none.
     */
    public static List<MpServiceMenus> getServiceMenusByAppId(long appId) {
        List<MpServiceMenus> list = null;
        try {
            QueryBuilder builder = BaseApp.getDao(MpServiceMenus.class).queryBuilder();
            Where where = builder.where();
            where.eq("SERVICE_ID", appId);
            list = builder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Replaces a service's menus: existing rows for the first element's serviceId are deleted,
     * then the whole list is saved in one transaction, so every element should share that
     * serviceId. A null or empty list returns before the delete and leaves current menus in place;
     * deleteServiceMenu is the way to clear them.
     */
    public static void saveServiceMenusByAppId(List<MpServiceMenus> list) {
        if (list == null || list.size() == 0)
            return;
        try {
            DeleteBuilder deleteBuilder = BaseApp.getDao(MpServiceMenus.class).deleteBuilder();
            Where where = deleteBuilder.where();
            where.eq("SERVICE_ID", list.get(0).serviceId);
            deleteBuilder.delete();
            saveListData2DataBase(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero is treated as no id and returns null without a query; otherwise the first single-chat
     * row with that MSG_ID.
     */
    public static MpMsgHis getMpMsgHisByMsgId(long msgId) {
        MpMsgHis mpMsgHis = null;
        if (msgId == 0) {
            return mpMsgHis;
        }
        try {
            QueryBuilder builder = BaseApp.getDao(MpMsgHis.class).queryBuilder();
            Where where = builder.where();
            where.eq("MSG_ID", msgId);
            mpMsgHis = (MpMsgHis) builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpMsgHis;
    }

    /**
     * Same MSG_ID lookup over the group message table.
     */
    public static MpGroupMsgHis getMpGroupMsgHisByMsgId(long msgId) {
        MpGroupMsgHis mpGroupMsgHis = null;
        if (msgId == 0) {
            return mpGroupMsgHis;
        }
        try {
            QueryBuilder builder = BaseApp.getDao(MpGroupMsgHis.class).queryBuilder();
            Where where = builder.where();
            where.eq("MSG_ID", msgId);
            mpGroupMsgHis = (MpGroupMsgHis) builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpGroupMsgHis;
    }

    /**
     * Same MSG_ID lookup over the service message table.
     */
    public static MpSvrMsgHis getMpSvrMsgHisByMsgId(long msgId) {
        MpSvrMsgHis mpSvrMsgHis = null;
        if (msgId == 0) {
            return mpSvrMsgHis;
        }
        try {
            QueryBuilder builder = BaseApp.getDao(MpSvrMsgHis.class).queryBuilder();
            Where where = builder.where();
            where.eq("MSG_ID", msgId);
            mpSvrMsgHis = (MpSvrMsgHis) builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mpSvrMsgHis;
    }

    /**
     * All three keys must be set, otherwise null comes back without a query. The chained and()
     * calls combine the four conditions left to right, and rows with a null CLIENT_ID are skipped.
     */
    public static MpGroupPreference getMpGroupPreference(long groupId, String preferenceItem, long ownerUserId){
        MpGroupPreference groupPreference = null;
        if (groupId == 0 || StringUtils.isNullOrEmpty(preferenceItem) || ownerUserId == 0){
            return groupPreference;
        }
        try {
            QueryBuilder builder = BaseApp.getDao(MpGroupPreference.class).queryBuilder();
            Where where = builder.where();
            where.eq("GROUP_ID", groupId).and()
                    .eq("PREFERENCE_ITEM", preferenceItem).and()
                    .isNotNull("CLIENT_ID").and()
                    .eq("OWNER_USER_ID", ownerUserId);
            groupPreference = (MpGroupPreference) builder.queryForFirst();
        }catch (Exception e){
            e.printStackTrace();
        }
        return groupPreference;
    }

    /**
     * Returns true when clientId is not a mobile number by StringUtils.isMobile and no
     * MpReadMediaMsg row has that CLIENT_ID; a mobile-like id gives false without a query. A
     * failed query leaves the row null and so also returns true. After addReadMediaMsg with the
     * same id, this returns false.
     */
    public static boolean isReadMediaMsg(String clientId) {
        boolean result = false;
        if (!StringUtils.isMobile(clientId)) {
            MpReadMediaMsg readMediaMsg = null;
            try {
                QueryBuilder builder = BaseApp.getDao(MpReadMediaMsg.class).queryBuilder();
                Where where = builder.where();
                where.eq("CLIENT_ID", clientId);
                readMediaMsg = (MpReadMediaMsg) builder.queryForFirst();
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = (readMediaMsg == null);
        }
        return result;
    }

    /**
     * Uses the same isMobile filter as isReadMediaMsg so both sides agree on which ids are
     * tracked; createOrUpdate updates an existing row with the same id instead of adding another.
     */
    public static void addReadMediaMsg(String clientId) {
        if (!StringUtils.isMobile(clientId)) {
            MpReadMediaMsg readMediaMsg = new MpReadMediaMsg();
            readMediaMsg.clientId = clientId;
            try {
                BaseApp.getDao(MpReadMediaMsg.class).createOrUpdate(readMediaMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * There is no zero guard here, so an appId of 0 deletes the menus whose SERVICE_ID is 0.
     */
    public static void deleteServiceMenu(long appId) {
        try {
            DeleteBuilder deleteBuilder = BaseApp.getDao(MpServiceMenus.class).deleteBuilder();
            Where where = deleteBuilder.where();
            where.eq("SERVICE_ID", appId);
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the active patch (STATUS "A") with the highest PATCH_ID for this version name; an
     * empty or null version returns null without a query.
     */
    public static MpPlatformPatchV getLastPatchVByVersionName(String version) {
        MpPlatformPatchV mpPlatformPatchV = null;
        if (!StringUtils.isNullOrEmpty(version)) {
            try {
                QueryBuilder builder = BaseApp.getDao(MpPlatformPatchV.class).queryBuilder();
                mpPlatformPatchV = (MpPlatformPatchV) builder.orderBy("PATCH_ID", false).where().eq("VERSION_NAME", version).and().eq("STATUS", "A").queryForFirst();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mpPlatformPatchV;
    }

    /**
     * Picks the user patch record with the highest HIS_ID for this version name, null when none or
     * the version is empty.
     */
    public static MpPatchUserHis getLastMpPatchUserHisByVersionName(String version) {
        MpPatchUserHis patchUserHis = null;
        if (!StringUtils.isNullOrEmpty(version)) {
            try {
                QueryBuilder builder = BaseApp.getDao(MpPatchUserHis.class).queryBuilder();
                patchUserHis = (MpPatchUserHis) builder.orderBy("HIS_ID", false).where().eq("VERSION_NAME", version).queryForFirst();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return patchUserHis;
    }

    /**
     * Returns the first user patch record for a nonzero patch id; no ordering is set, so with
     * several matches the row returned is not fixed by this query.
     */
    public static MpPatchUserHis getLastMpPatchUserHisByPatchId(long patchId) {
        MpPatchUserHis patchUserHis = null;
        if (patchId != 0) {
            try {
                QueryBuilder builder = BaseApp.getDao(MpPatchUserHis.class).queryBuilder();
                patchUserHis = (MpPatchUserHis) builder.where().eq("PATCH_ID", patchId).queryForFirst();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return patchUserHis;
    }

    /**
     * Deletes every platform patch row whose VERSION_NAME equals the given version; no guard is
     * applied to the argument.
     */
    public static void cleanMpPlatformPatchVByVersion(String version) {
        try {
            DeleteBuilder deleteBuilder = BaseApp.getDao(MpPlatformPatchV.class).deleteBuilder();
            Where where = deleteBuilder.where();
            where.eq("VERSION_NAME", version);
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cleanMpPatchUserHis() {
        try {
            // A DeleteBuilder with no where clause removes every row of the MpPatchUserHis table.
            DeleteBuilder deleteBuilder = BaseApp.getDao(MpPatchUserHis.class).deleteBuilder();
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
