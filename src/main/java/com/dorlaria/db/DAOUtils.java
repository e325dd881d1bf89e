/*
 * Static wrappers over the DAOs that BaseApp.getDao returns: load by id, save in one of four
 * modes, and query or delete by column equality. Every method catches and logs its exceptions, so
 * failures show up only as null results or as writes that did not happen.
 */
package com.dorlaria.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorlaria.app.BaseApp;

import java.util.List;

/**
 * 数据库常用操作。saveEntity 的 mode：1 新增，2 修改，4 删除，8 新增或修改；obj 可以是单个对象或 List。
 * 未打开数据库（无登录用户）时不做任何操作，查询返回 null。
 */
public class DAOUtils {

    /**
     * saveEntity compares the mode with ==, so a combined value such as 3 matches no branch and
     * writes nothing.
     */
    public static final int MODE_CREATE = 1;
    public static final int MODE_UPDATE = 2;
    public static final int MODE_DELETE = 4;
    public static final int MODE_CREATE_OR_UPDATE = 8;

    public static <T> T getEntity(Class<T> clazz, long id) {
        try {
            Dao<T, Object> dao = BaseApp.getDao(clazz);
            // queryForId gives null when no row has that id.
            return dao == null ? null : dao.queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveEntity(Object obj, int mode) {
        if (obj == null) {
            return;
        }
        // List elements are saved one by one through recursion, and nested lists are expanded as
        // well. Each element is a separate statement, so a failure partway through leaves the
        // earlier elements written.
        if (obj instanceof List) {
            for (Object o : (List) obj) {
                saveEntity(o, mode);
            }
            return;
        }
        try {
            // The DAO is chosen by the object's runtime class.
            Dao dao = BaseApp.getDao(obj.getClass());
            if (dao == null) {
                return;
            }
            if (mode == MODE_CREATE) {
                dao.create(obj);
            } else if (mode == MODE_UPDATE) {
                dao.update(obj);
            } else if (mode == MODE_DELETE) {
                dao.delete(obj);
            } else if (mode == MODE_CREATE_OR_UPDATE) {
                dao.createOrUpdate(obj);
            }
        } catch (Exception e) {
            // Only this object's write is lost. When it is part of a list, the rest of the list is
            // still processed.
            e.printStackTrace();
        }
    }

    /**
     * 按列相等查询，colAndValues 为 列名/值 交替，如 ("SOURCE_CODE", "APP", "SOURCE_ID", 3L)
     */
    public static <T> List<T> queryDataSimple(Class<T> clazz, Object... colAndValues) {
        try {
            Dao<T, Object> dao = BaseApp.getDao(clazz);
            if (dao == null) {
                return null;
            }
            QueryBuilder<T, Object> builder = dao.queryBuilder();
            where(builder.where(), colAndValues);
            return builder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T queryDataSimple4First(Class<T> clazz, Object... colAndValues) {
        try {
            Dao<T, Object> dao = BaseApp.getDao(clazz);
            if (dao == null) {
                return null;
            }
            QueryBuilder<T, Object> builder = dao.queryBuilder();
            where(builder.where(), colAndValues);
            // Returns the first matching row, or null when none matches.
            return builder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void deleteDataSimple(Class clazz, Object... colAndValues) {
        try {
            Dao dao = BaseApp.getDao(clazz);
            if (dao == null) {
                return;
            }
            DeleteBuilder builder = dao.deleteBuilder();
            where(builder.where(), colAndValues);
            builder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void where(Where where, Object... colAndValues) throws Exception {
        // Reads the arguments in column/value pairs and drops an unpaired trailing element. ("A",
        // 1, "B") becomes only A = 1.
        for (int i = 0; i + 1 < colAndValues.length; i += 2) {
            // and() between conditions joins the previous and next clauses, so every pair must
            // match.
            if (i > 0) {
                where.and();
            }
            where.eq(colAndValues[i].toString(), colAndValues[i + 1]);
        }
    }
}
