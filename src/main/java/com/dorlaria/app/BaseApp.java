/*
 * Holds the process-wide application state: the Android Application, one static BaseApp instance,
 * the HTTP queue, the request dispatcher and the current user's database helper.
 * setApplicationInstance must be called before onCreate, because onCreate passes that context to
 * Volley, the DAO helper, the file root path and the map SDK. Each user has a database named
 * "vp_<userId>.db", chosen by setting static fields on DAOHelper before OpenHelperManager builds
 * the helper. The last user id is kept in SharedPreferences under LAST_USER_ID, so a restart can
 * reopen that user's database and reload the user. Most manager getters create their object on
 * first call and reuse it; a few build a new one on every call.
 */
package com.dorlaria.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.keyboard.manager.ITBEmojiManager;
import com.dorlaria.chat.manager.GiftCacheManager;
import com.dorlaria.chat.manager.UploadFileMsgManager;
import com.dorlaria.chat.manager.UserBaseInfoManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.NoticeMsgManager;
import com.dorlaria.contact.activity.UserDetailActivity;
import com.dorlaria.contact.utils.SelectContactManager;
import com.dorlaria.db.DAOHelper;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBHandlerQueue;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.UploadQueueMgr;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.mine.UpdateUserInfoManager;
import com.dorlaria.request.AbstractJsonObjectRequest;
import com.dorlaria.request.DefaultRequestDispatcher;
import com.dorlaria.request.IReuqestDispater;
import com.dorlaria.request.VolleyJsonObjectRequest;
import com.dorlaria.tinker.util.VTinkerManager;
import com.dorlaria.utils.AppLockManager;
import com.dorlaria.utils.AppNoticeDialogManager;
import com.dorlaria.utils.MyActivityManager;
import com.dorlaria.utils.ShareManager;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.utils.VAppConfigManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class BaseApp {
    /**
     * Static, so every BaseApp shares one list; it stays null until setCurrentEmployeeUserList
     * runs.
     */
    protected static  List<MpEmployeeUserV> currentEmployeeUserList;
    /**
     * The static sendRequest helpers route all requests through this dispatcher; setRequestMgr can
     * replace it.
     */
    private IReuqestDispater requestMgr;
    /**
     * Helper for the signed-in user's database; it is null while no user id is stored.
     */
    private DAOHelper daoManager;
    private DBHandlerQueue dbHandlerQueue;
    private RequestQueue httpManager;
    private BehaviorMgr behaviorMgr;
    protected UploadFileMsgManager uploadFileReceiveManager;
    protected UserBaseInfoManager userInfoManager;
    protected ITBEmojiManager emojiManager;
    protected NoticeMsgManager mNoticeMsgManager;
    protected AppNoticeDialogManager appNoticeDialogManager;
    protected SelectContactManager selectContactManager;
    protected AbstractJsonObjectRequest jsonObjectRequest;
    protected UpdateUserInfoManager updateUserInfoManager;
    protected GiftCacheManager giftCacheManager;
    protected VTinkerManager vTinkerManager;
    protected AppLockManager appLockManager;
    public RequestQueue getHttpManager() {
        return httpManager;
    }

    /**
     * Cached user; getCurrentUser fills it lazily and setCurrentUser replaces it.
     */
    protected MpUsers currentUser;
    public MpUsers getCurrentUser(){
        // When nothing is cached, the user is rebuilt from the stored id; the default 0 means no
        // user, so null is returned. Example: LAST_USER_ID=42 selects vp_42.db and loads the
        // MpUsers row with id 42.
        if (currentUser == null) {
            long userId = SharedPreferencesUtils.getLong("LAST_USER_ID", 0L);
            if (userId > 0) {
                // Selects this user's database first, so that getEntity reads from that user's
                // file.
                createDAOManager(userId);
                currentUser = DAOUtils.getEntity(MpUsers.class, userId);
            }
        }
        return currentUser;
    }
    public static List<MpEmployeeUserV> getCurrentEmployeeUserList(){
        return currentEmployeeUserList;
    }
    public void setCurrentEmployeeUserList(List<MpEmployeeUserV> employeeUserList){
         currentEmployeeUserList=employeeUserList;
    }

    /**
     * Saves the user so the next start can restore it; passing null stores id 0, which makes later
     * restores return null.
     */
    public void setCurrentUser(MpUsers user) {
        currentUser = user;
        if (user != null) {
            SharedPreferencesUtils.setLong("LAST_USER_ID", user.userId);
            // Account and name are written only when non-empty, so an earlier value survives a
            // blank one; the avatar is always written, even when null.
            if(!StringUtils.isNullOrEmpty(user.userCode)) {
                SharedPreferencesUtils.setString("LAST_USER_ACCOUNT", user.userCode);
            }
            SharedPreferencesUtils.setString("LAST_USER_AVATAR", user.avatar);
            if(!StringUtils.isNullOrEmpty(user.userName)) {
                SharedPreferencesUtils.setString("LAST_USER_NAME", user.userName);
            }
        } else {
            SharedPreferencesUtils.setLong("LAST_USER_ID", 0L);
        }
    }
    protected static Application application;
    protected static BaseApp instance;

    public void onCreate() {
        // Set first, because the static helpers and other managers reach the app through
        // getInstance.
        instance = this;
        requestMgr = new DefaultRequestDispatcher();
        behaviorMgr = new BehaviorMgr();
        httpManager = createHttpManager();
        // The database is opened before getCurrentUser, so that call usually finds currentUser
        // already loaded and does not query again.
        this.initAppDao();
        FilePathConstants.initRootPath(this.getApplicationInstance());
        SDKInitializer.initialize(getApplicationInstance());
        initAction();
        initActivityLifecycleCallbacks();
        getCurrentUser();
        // Runs last, because the preference key it reads depends on getUserId and therefore on the
        // user restored above.
        checkLanguage();
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    public void initClientKey() {

    }

    public IReuqestDispater getRequestMgr() {
        return requestMgr;
    }

    public void setRequestMgr(IReuqestDispater requestMgr) {
        this.requestMgr = requestMgr;
    }

    /**
     * Returns the static Application and is null until setApplicationInstance has run.
     */
    public Context getApplicationInstance() {
        return application;
    }

    public void setApplicationInstance(Application application) {
        BaseApp.application = application;
    }

    /**
     * Null until onCreate or setInstance runs; the static helpers below throw NullPointerException
     * before then.
     */
    public  static BaseApp getInstance() {
        return instance;
    }

    public static void setInstance(BaseApp instance) {
        BaseApp.instance = instance;
    }

    /**
     * Public, so a subclass can supply a differently configured queue.
     */
    public RequestQueue createHttpManager() {
        return Volley.newRequestQueue(getApplicationInstance());
    }

    public DAOHelper createDAOManager(long userId) {
        // The file name comes from the id alone. Example: userId 9 gives "vp_9.db".
        String dbName = "vp_" + userId + ".db";
        DAOHelper ret;
        // The comparison ignores case. A different name means a user switch, for example current
        // "vp_7.db" and requested "vp_9.db"; the same name reuses the open helper.
        if (!dbName.equalsIgnoreCase(DAOHelper.DATABASE_NAME)) {
            if (daoManager != null) {
                getDaoManager().clear();
            }
            // The old helper is released before the static name changes, so the helper built next
            // opens the new file.
            OpenHelperManager.releaseHelper();
            if (daoManager != null) {
                daoManager.close();
            }
            DAOHelper.DATABASE_NAME = dbName;
            DAOHelper.USER_ID = userId;
            // Clearing the cached helper makes getHelper construct a new DAOHelper instead of
            // returning the old one.
            OpenHelperManager.setHelper(null);
            ret = OpenHelperManager.getHelper(getApplicationInstance(), DAOHelper.class);
        } else {
            // Same database: a helper is built only if none exists yet, using the same static
            // fields.
            if (daoManager == null) {
                DAOHelper.DATABASE_NAME = dbName;
                DAOHelper.USER_ID = userId;
                daoManager = OpenHelperManager.getHelper(getApplicationInstance(), DAOHelper.class);
            }
            ret = daoManager;
        }
        return ret;
    }

    /**
     * Start-up path. It opens the stored user's database directly, without the switch logic; with
     * id 0 nothing happens, and the handler queue stays null.
     */
    public void initAppDao() {
        long userId = SharedPreferencesUtils.getLong("LAST_USER_ID", 0L);
        if (userId > 0) {
            DAOHelper.DATABASE_NAME = "vp_" + userId + ".db";
            DAOHelper.USER_ID = userId;
            daoManager = OpenHelperManager.getHelper(getApplicationInstance(), DAOHelper.class);
            initDBHandlerQueuer();
            initUploadFileReceiveManager();
            currentUser = DAOUtils.getEntity(MpUsers.class, userId);
        }
    }

    /**
     * Login or user-switch path. It keeps the returned helper and builds a new DB handler queue
     * and upload manager for that user.
     */
    public void initDAOManager(long userId) {
        daoManager = createDAOManager(userId);
        initDBHandlerQueuer();
        initUploadFileReceiveManager();
    }

    public void initDBHandlerQueuer() {
        dbHandlerQueue = new DBHandlerQueue();
    }

    public BehaviorMgr getBehaviorMgr() {
        return behaviorMgr;
    }

    public DAOHelper getDaoManager() {
        return daoManager;
    }

    public void setDaoManager(DAOHelper daoManager) {
        this.daoManager = daoManager;
    }

    public void setHttpManager(RequestQueue httpManager) {
        this.httpManager = httpManager;
    }

    public void initUploadFileReceiveManager() {
        uploadFileReceiveManager = new UploadFileMsgManager();
    }

    public DBHandlerQueue getDbHandlerQueue() {
        return dbHandlerQueue;
    }

    public void setDbHandlerQueue(DBHandlerQueue dbHandlerQueue) {
        this.dbHandlerQueue = dbHandlerQueue;
    }

    public static void sendRequest(int requestKey, Object... params) {
        BaseApp.getInstance().getRequestMgr().sendRequest(requestKey, params);
    }

    /**
     * Same dispatch as the varargs form, with named parameters in a map.
     */
    public static void sendRequest(int requestKey, HashMap<String, Object> paramsMap) {

        BaseApp.getInstance().getRequestMgr().sendRequest(requestKey, paramsMap);
    }

    public static Dao getDao(Class cz) throws SQLException {
        // Returns null instead of throwing when no database is open; callers must check for it.
        return (getInstance().getDaoManager() == null) ? null : getInstance().getDaoManager().getDao(cz);
    }

    public void clearBizTable(String tableName) {
        // Uses daoManager directly, so a user database must already be open.
        daoManager.truncateTable(tableName);
    }

    public static long getUserId() {
        // Prefers the loaded user's id; otherwise it falls back to the stored id, and 0 means no
        // user. The call to getCurrentUser may itself open the database and load the user.
        return BaseApp.getInstance().getCurrentUser() != null ? BaseApp.getInstance().getCurrentUser().userId : SharedPreferencesUtils.getLong("LAST_USER_ID", 0L);
    }

    public void clearBizTable(Class clzz) {
        daoManager.truncateTable(clzz);
    }

    public ITBEmojiManager getEmojiManager() {
        // Created on first call with the application context and reused afterwards.
        if (emojiManager == null) {
            emojiManager = new ITBEmojiManager(getApplicationInstance());
        }
        return emojiManager;
    }

    public UserBaseInfoManager getUserInfoManager() {
        if (userInfoManager == null) {
            userInfoManager = new UserBaseInfoManager(getApplicationInstance());
        }
        return userInfoManager;

    }

    public UploadFileMsgManager getUploadFileReceiveManager() {
        // Also created by initAppDao and initDAOManager; this fallback covers the case where no
        // user was restored.
        if (uploadFileReceiveManager == null) {
            uploadFileReceiveManager = new UploadFileMsgManager();
        }
        return uploadFileReceiveManager;
    }

    public SelectContactManager getSelectContactManager() {
        if (selectContactManager == null) {
            selectContactManager = new SelectContactManager();
        }
        return selectContactManager;
    }

    public void toUserDetailActivity(Context mContext, Object... params) {
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        Intent it = getToUserDetailActivityIntent();
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // params are alternating key/value pairs: even indices give the key via toString, odd
        // indices the value. Example: ("userId", 12L, "name", "Ann") puts a Long and a String
        // extra. Null values, other value types and a trailing key with no value are skipped; a
        // null key element throws NullPointerException.
        if (params != null && params.length > 0) {
            String key = null;
            for (int i = 0; i < params.length; i++) {
                if (i % 2 == 0) {
                    key = params[i].toString();
                } else {
                    if (params[i] != null) {
                        if (params[i] instanceof String) {
                            it.putExtra(key, (String) params[i]);
                        } else if (params[i] instanceof Long) {
                            it.putExtra(key, (Long) params[i]);
                        } else if (params[i] instanceof Integer) {
                            it.putExtra(key, (Integer) params[i]);
                        } else if (params[i] instanceof Float) {
                            it.putExtra(key, (Float) params[i]);
                        } else if (params[i] instanceof Boolean) {
                            it.putExtra(key, (Boolean) params[i]);
                        } else if (params[i] instanceof Double) {
                            it.putExtra(key, (Double) params[i]);
                        }
                    }
                }
            }
        }
        getApplicationInstance().startActivity(it);
    }

    /**
     * Protected, so a subclass can send callers to a different detail activity.
     */
    protected Intent getToUserDetailActivityIntent() {
        return new Intent(getApplicationInstance(), UserDetailActivity.class);
    }

    public AbstractJsonObjectRequest getJsonObjectRequest() {
        if (jsonObjectRequest == null) {
            jsonObjectRequest = new VolleyJsonObjectRequest();
        }
        return jsonObjectRequest;
    }

    public VPIMClient getVPIMClient() {
        // Returns a new instance on each call, unlike the cached managers.
        return new VPIMClient();
    }

    public UploadQueueMgr getUploadQueueMgr() {
        return new UploadQueueMgr();
    }

    protected void initActivityLifecycleCallbacks() {
        ((Application) getApplicationInstance()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                MyActivityManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                MyActivityManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }


    // 初始化
    public void initAction() {
        // Runs during onCreate, before the lifecycle callbacks are registered.
        ActionConstans.initAction();
    }


    public AppNoticeDialogManager getAppNoticeDialogManager() {
        if(appNoticeDialogManager==null){
            appNoticeDialogManager = new AppNoticeDialogManager();
        }
        return appNoticeDialogManager;
    }


    public NoticeMsgManager getNoticeMsgManager() {
        if (mNoticeMsgManager == null) {
            mNoticeMsgManager = new NoticeMsgManager();
        }
        return mNoticeMsgManager;
    }

    /**
     * 检查当前应用的语言
     * */
    public void checkLanguage(){

        // The key is per user, for example "LANGUAGE_42". "LANGUAGE_ENGLISH", in any case, selects
        // English; any other non-empty value selects the default locale; a missing or empty value
        // leaves the configuration unchanged.
        String language=SharedPreferencesUtils.getString("LANGUAGE_"+getUserId(),"");
        if(!StringUtils.isNullOrEmpty(language)){
            if( language.equalsIgnoreCase("LANGUAGE_ENGLISH")){
                // The shared Configuration object is edited in place and then pushed back through
                // updateConfiguration.
                Configuration config = getApplicationInstance().getResources().getConfiguration();
                config.locale = Locale.ENGLISH;
                getApplicationInstance().getResources().updateConfiguration(config,
                        getApplicationInstance().getResources().getDisplayMetrics());
            }else{
                Configuration config = getApplicationInstance().getResources().getConfiguration();
                config.locale = Locale.getDefault();
                getApplicationInstance().getResources().updateConfiguration(config,
                        getApplicationInstance().getResources().getDisplayMetrics());
            }
        }
    }
    public ShareManager getShareManager() {
        // Returns a new instance on each call.
        return new ShareManager();
    }

    public UpdateUserInfoManager getUpdateUserInfoManager() {
        if (updateUserInfoManager == null) {
            updateUserInfoManager = new UpdateUserInfoManager();
        }
        return updateUserInfoManager;
    }
    public GiftCacheManager getGiftCacheManager(){
        // Returns null while the wallet is disabled, so callers must check; a cache built earlier
        // is kept but not returned.
        if(!VAppConfigManager.getInstance().isWalletEnable()){
            return null;
        }
        if(giftCacheManager==null){
            giftCacheManager=new GiftCacheManager();
        }
        return giftCacheManager;
    }
    /**
     * Empty hooks that subclasses override to react to activity lifecycle events.
     */
    public void onBaseActivtiyCreate(Activity activity){

    }
    public void onBaseActivtiyStop(Activity activity){

    }
    public void onBaseActivtiyDestory(Activity activity){

    }
    public void onBaseActivtiyResume(Activity activity){

    }
    public void onBaseActivtiyPause(Activity activity){

    }
    public AppLauncher getAppLauncher(){
       // Returns a new instance on each call.
       return  new AppLauncher();
    }

    /**
     * 判断运行进程列表中的第一个进程是否为当前进程
     *
     * @return false，不是, true, 是或列表为空。
     */
    protected boolean checkCurrentProcess() {
        // Starts true, so an empty process list counts as current.
        boolean isCurrent = true;
        int currentPid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getApplicationInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcess = manager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningProcess.iterator();
        // Reads only the first entry, with no loop.
        if (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo process = iterator.next();
            if (process.pid != currentPid) {
                isCurrent = false;
            }
        }
        return isCurrent;
    }
    public VTinkerManager getVTinkerManager(){
        // Built on first call and reused.
        if(vTinkerManager==null){
            vTinkerManager=new VTinkerManager();
        }
        return vTinkerManager;
    }

    /**
     * 获取应用锁管理器
     * */
    public AppLockManager getAppLockManager(){
        // Built on first call and reused.
        if(appLockManager==null){
            appLockManager = new AppLockManager();
        }
        return appLockManager;
    }

}
