package com.dorlaria.appshop;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpAppConfig;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 已安装应用：本地 MP_APP_HIS_V 表，由服务端的用户应用列表刷新；变化通知给应用格子
 */
public class SetupAppMgr {
    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot create and
     * register two instances.
     */
    private static SetupAppMgr instance;
    /**
     * Live list: getApps hands it out directly, and loadLocal swaps in a new list object.
     */
    private List<MpAppHisV> apps = new ArrayList<MpAppHisV>();
    /**
     * Only one receiver at a time; setListener replaces the previous one.
     */
    private IAppChangedListener listener;

    public static synchronized SetupAppMgr getInstance() {
        if (instance == null) {
            instance = new SetupAppMgr();
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    public void setListener(IAppChangedListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return apps.size();
    }

    public int appCount() {
        return apps.size();
    }

    public List<MpAppHisV> getApps() {
        return apps;
    }

    public MpAppHisV getAppByIndex(int index) {
        return apps.get(index);
    }

    public MpAppHisV getAppByHisId(long appHisId) {
        // Linear scan that returns null when no installed app has that version id.
        for (MpAppHisV app : apps) {
            if (app.appHisId == appHisId) {
                return app;
            }
        }
        return null;
    }

    /** 公众号未读消息数：本地没有记录，始终为0 */
    public int getAppUnreadMsgCount(long appId) {
        return 0;
    }

    /** 刷新待办数（请求803，结果见 onRequestComplete） */
    public void getRedPoint() {
        BaseApp.sendRequest(803, "userId", BaseApp.getUserId());
    }

    /** 读本地已安装应用 */
    public void loadLocal() {
        try {
            // If the query fails, the previous list stays in place.
            apps = BaseApp.getDao(MpAppHisV.class).queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 从服务端取用户应用列表，替换本地记录；done 在主线程执行（失败也执行） */
    public void refresh(final Runnable done) {
        try {
            JSONObject json = new JSONObject();
            json.put("userId", BaseApp.getUserId());
            RequestUtils.rest(UrlConstants.MP_HOST + "com.dorlaria.appshop.queryUserApps.biz.ext", json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if ("S".equals(response.optString("errCode"))) {
                        try {
                            // All local rows are deleted before the server's rows are written, so
                            // apps the server no longer lists disappear.
                            BaseApp.getDao(MpAppHisV.class).deleteBuilder().delete();
                            JSONArray list = response.getJSONArray("apps");
                            for (int i = 0; i < list.length(); i++) {
                                DAOUtils.saveEntity(new Gson().fromJson(list.getString(i), MpAppHisV.class), DAOUtils.MODE_CREATE_OR_UPDATE);
                            }
                            saveConfigs(response.optJSONArray("configs"));
                        } catch (Exception e) {
                            // An error partway through still reaches loadLocal, so the list shows
                            // whatever rows were written.
                            e.printStackTrace();
                        }
                        // Reloads only on success; with any other errCode the local table and the
                        // list are left as they were.
                        loadLocal();
                    }
                    // done runs on every path, including the error listener and a failure while
                    // building the request, so callers can always stop waiting.
                    done.run();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    done.run();
                }
            });
        } catch (Exception e) {
            done.run();
        }
    }

    /**
     * Writes one MP_APP_CONFIG row per entry, keyed by appId, so a new config for the same app
     * overwrites the old one. A null array writes nothing, and an entry lacking appId or appConfig
     * throws to the caller.
     */
    static void saveConfigs(JSONArray configs) throws Exception {
        for (int i = 0; configs != null && i < configs.length(); i++) {
            MpAppConfig c = new MpAppConfig();
            c.appId = configs.getJSONObject(i).getLong("appId");
            c.appConfig = configs.getJSONObject(i).getString("appConfig");
            DAOUtils.saveEntity(c, DAOUtils.MODE_CREATE_OR_UPDATE);
        }
    }

    /** 新装或更新了一个应用（同一 appId 的旧版本被替换） */
    public void addApp(MpAppHisV app) {
        // Rows are deleted by APP_ID first because each version has its own APP_HIS_ID key; saving
        // only the new version would leave the old row behind.
        DAOUtils.deleteDataSimple(MpAppHisV.class, "APP_ID", app.appId);
        DAOUtils.saveEntity(app, DAOUtils.MODE_CREATE_OR_UPDATE);
        // With apps of appId 5 and 7, adding appId 7 replaces index 1 and reports onAppChanged,
        // while adding appId 9 appends at index 2 and reports onAppAdd.
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).appId == app.appId) {
                apps.set(i, app);
                if (listener != null) {
                    listener.onAppChanged(app.appId, app.appHisId, i);
                }
                return;
            }
        }
        apps.add(app);
        if (listener != null) {
            listener.onAppAdd(app.appId, app.appHisId, apps.size() - 1);
        }
    }

    /** 应用已删除 */
    public void removeApp(long appId) {
        // Removes only the first matching entry from memory and reports its old index; this method
        // does not touch the table.
        for (int i = 0; i < apps.size(); i++) {
            MpAppHisV app = apps.get(i);
            if (app.appId == appId) {
                apps.remove(i);
                if (listener != null) {
                    listener.onAppRemove(appId, app.appHisId, i);
                }
                return;
            }
        }
    }

    /** 安装进度、待办数等状态变化 */
    public void notifyStateChanged() {
        if (listener != null) {
            listener.stateToggleRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestComplete(RequestCompleteEvent event) {
        // Ignores every other request result, and any 803 result whose body is not a map.
        if (event.what != 803 || !(event.response instanceof HashMap)) {
            return;
        }
        Object todos = ((HashMap) event.response).get("todos");
        if (todos instanceof HashMap) {
            for (MpAppHisV app : apps) {
                Integer n = (Integer) ((HashMap) todos).get(app.appId);
                app.todoNum = n == null ? 0 : n;
                // Each app is saved so its count survives the next loadLocal.
                DAOUtils.saveEntity(app, DAOUtils.MODE_CREATE_OR_UPDATE);
            }
            // One redraw after all apps are updated, not one per app.
            notifyStateChanged();
        }
    }

    /** 应用列表变化的接收方（应用格子） */
    public interface IAppChangedListener {
        void onAppChanged(long appId, long appHisId, int index);

        void onAppAdd(long appId, long appHisId, int index);

        void onAppRemove(long appId, long appHisId, int index);

        void stateToggleRefresh();
    }
}
