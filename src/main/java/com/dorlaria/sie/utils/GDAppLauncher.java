/*
 * Extends AppLauncher with how hybrid apps are stored, installed and removed on disk and in the
 * local database, and how OTHERAPP entries open external apps. Install runs in three steps:
 * downloadHybirdApp queues a zip, downloadAppFinish unzips it on a thread, and onInstallComplete
 * writes the version rows, deletes the zip and notifies listeners. Launching an OTHERAPP first
 * fetches a ticket in requestTicket, whose callback calls callOthherApp. That method builds a
 * custom-scheme URI from the app's stored config and either opens it or offers a download.
 * uninstallApp reverses the install but keeps default PUBLICNO entries.
 */
package com.dorlaria.sie.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.chinasie.vchatplus.project012.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.huajiao.sdk.base.utils.ToastUtils;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.H5AppConfig;
import com.dorlaria.appshop.H5AppParameter;
import com.dorlaria.beans.gen.MpAppConfig;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.contact.utils.ApkInfoUtil;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.DownloadMgr;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.sie.bean.MpAppHisVersion;
import com.dorlaria.sie.bean.TicketBean;
import com.dorlaria.utils.FileHandleUtil;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.utils.VAppConfigManager;
import com.dorlaria.widget.PublicDialog;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GDAppLauncher extends AppLauncher {

    public static final String APP_TYPE_OTHERAPP = "OTHERAPP";

    /**
     * An app counts as present only if both its folder under the hybrid root and the
     * <appHisId>.json inside that folder exist. A folder without the config reads as not
     * installed.
     */
    @Override
    public boolean hybirdAppExists(MpAppHisV app) {
        String appFolder = HyBirdFilePathManager.getInstance().getHybridrootpath(app.getAppHisId()) + app.getAppHisId();
        File f = new File(appFolder);
        if (!f.exists()) {
            return false;
        }
        String cfg = appFolder + File.separator + app.getAppHisId() + ".json";
        f = new File(cfg);
        if (!f.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Queues a zip named after the history id into the temp hybrid path; downloadAppFinish looks
     * for the zip under the same path and name.
     */
    @Override
    public void downloadHybirdApp(MpAppHisV app) {
        DownloadMgr.getInstance().addDownloadTask("APP", app.getAppId(), null, app.getAppUrl(),
                HyBirdFilePathManager.getInstance().getNewHybridrootpathTmp(), app.getAppHisId() + ".zip", app.getAppName(),
                false);
    }

    /**
     * mkdir creates only one folder level. A missing zip is reported through onInstallError;
     * otherwise UnzipThread unpacks it, and start() returns at once.
     */
    @Override
    protected void downloadAppFinish(AppLauncher.AppInstallTask task) {
        String zipPath = HyBirdFilePathManager.getInstance().getNewHybridrootpathTmp() + task.newVersion.getAppHisId() + ".zip";
        String targetDir = HyBirdFilePathManager.getInstance().getNewHybridrootpath() + task.newVersion.getAppHisId() + File.separator;

        File d = new File(targetDir);
        if (!d.exists()) {
            d.mkdir();
        }
        File f = new File(zipPath);
        if (!f.exists()) {
            onInstallError(task.newVersion.getAppId());
        } else {
            AppLauncher.UnzipThread t = new AppLauncher.UnzipThread();
            t.appId = task.newVersion.getAppId();
            t.srcFile = zipPath;
            t.targetDir = targetDir;
            t.start();
        }
    }

    @Override
    protected void onInstallComplete(long appId) {
        // The task is removed first, so a repeated call for the same id finds null, skips the
        // database work and passes a null version to listeners.
        AppLauncher.AppInstallTask task = this.removeInstallTask(appId);

        if (task != null && task.newVersion != null) {
            // Rows for the app id are deleted before saving, so one MpAppHisV row and one
            // MpAppHisVersion row remain per app after an upgrade.
            DAOUtils.deleteDataSimple(MpAppHisV.class, "APP_ID", task.newVersion.appId);
            DAOUtils.saveEntity(task.newVersion, DAOUtils.MODE_CREATE_OR_UPDATE);
            MpAppHisVersion mpAppHisVersion = new MpAppHisVersion();
            mpAppHisVersion.setAppId(task.newVersion.getAppId());
            mpAppHisVersion.setAppHisId(task.newVersion.getAppHisId());
            mpAppHisVersion.setCreationDate(new Date());
            mpAppHisVersion.setLastUpdateDate(new Date());

            DAOUtils.deleteDataSimple(MpAppHisVersion.class, "APP_ID", task.newVersion.getAppId());
            DAOUtils.saveEntity(mpAppHisVersion, DAOUtils.MODE_CREATE_OR_UPDATE);

            GDAppLauncher.deleteZie(task.newVersion);
        }
        // Listeners are notified even when no task was found.
        if (listeners != null) {
            int len = listeners.size();
            for (int i = 0; i < len; i++) {
                AppLauncher.ILauncherListener l = listeners.get(i);
                l.onInstallComplete(appId, task == null ? null : task.newVersion);
            }
        }
        // The request goes out only when the app-user red point option is on.
        if(VAppConfigManager.getInstance().isAppUserRedPoint()){
            BaseApp.sendRequest(803,"userId", BaseApp.getUserId());
        }
    }

    @Override
    public void callApp(Context context, long appHisId) {
        MpAppHisV app = DAOUtils.getEntity(MpAppHisV.class, appHisId);
        if (app != null) {
            callApp(context, app);
        }
    }

    /**
     * Removes only the downloaded zip and leaves the unpacked files in place.
     */
    public static void deleteZie(MpAppHisV h) {
        String zipPath = HyBirdFilePathManager.getInstance().getHybridrootpathTmp(h.appHisId) + h.getAppHisId() + ".zip";

        File f = new File(zipPath);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Removes both the zip and the unpacked folder for this history id.
     */
    public static void deleteZieAndFile(MpAppHisV h) {
        String zipPath = HyBirdFilePathManager.getInstance().getHybridrootpathTmp(h.appHisId) + h.getAppHisId() + ".zip";
        String targetDir = HyBirdFilePathManager.getInstance().getHybridrootpath(h.appHisId) + h.getAppHisId();
        File f = new File(zipPath);
        if (f.exists()) {
            f.delete();
        }
        FileHandleUtil.delAllFile(targetDir);
    }

    @Override
    public void uninstallApp(MpAppHisV app) {
        // Files are removed and any pending install cancelled before the database work, so they
        // are gone even if the deletes below throw.
        if (app != null) {
            GDAppLauncher.deleteZieAndFile(app);
            if (hasInstallTask(app.getAppId())) {
                onInstallCancel(app.getAppId());
            }
            try {
                // The MpAppHisV row is kept only for a default PUBLICNO entry. For type PUBLICNO
                // with isDefault Y the condition is false || false, so nothing is deleted; every
                // other combination deletes the row.
                if (!"PUBLICNO".equalsIgnoreCase(app.getAppType()) || !"Y".equals(app.getIsDefault())) {// 默认公众号不删除
                    DAOUtils.deleteDataSimple(MpAppHisV.class, "app_id", app.getAppId());
                }
                DAOUtils.deleteDataSimple(MpAppHisVersion.class, "APP_ID", app.getAppId());
                // Non-PUBLICNO apps also lose the rows whose source is this app. Default PUBLICNO
                // entries only get installStatus Y on the passed object, and other PUBLICNO
                // entries lose their PUBLICNO row.
                if (!"PUBLICNO".equalsIgnoreCase(app.getAppType())) {// 非公众号
                    DAOUtils.deleteDataSimple(MpAppHisV.class, "source_code", "APP", "source_id", "" + app.getAppId());
                } else {// 公众号
                    //默认不能删除
                    if ("Y".equals(app.getIsDefault())) {
                        app.setInstallStatus("Y");
                    } else {
                        DAOUtils.deleteDataSimple(MpAppHisV.class, "app_type", "PUBLICNO", "app_id", "" + app.getAppId());
                    }
                }
                // Any exception in the deletes leads to onDeleteError instead of onDeleteComplete.
                onDeleteComplete(app.getAppId());
            } catch (Exception e) {
                e.printStackTrace();
                onDeleteError(app.getAppId());
            }

            // The server request is sent in both branches whether or not the local deletes
            // succeeded; PUBLICNO entries also go through afterUnFollow.
            if (!"PUBLICNO".equalsIgnoreCase(app.getAppType())) {
                BaseApp.sendRequest(78, "userId", BaseApp.getUserId(), "appHisId", app.getAppHisId());
            } else {
                BaseApp.sendRequest(223, "userId", BaseApp.getUserId(), "serivceId", app.getAppId());
                afterUnFollow(app, app.getAppId());
            }
        }
    }

    @Override
    public void callApp(Context context, MpAppHisV app, HashMap<String, String> params) {
        // Checks run in order: a pending install, then offline permission, each with its own toast
        // and early return. Only OTHERAPP entries go through requestTicket, and the params map is
        // not passed on for them.
        if (app == null) {
            return;
        }
        if (hasInstallTask(app.getAppId())) {
            Toast.makeText(BaseApp.getInstance().getApplicationInstance(), BaseApp.getInstance().getApplicationInstance().getResources().getString(R.string.app_not_ready_tip), Toast.LENGTH_LONG).show();
            return;
        }
        if ("N".equalsIgnoreCase(app.getAllowOffline()) && !NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
            Toast.makeText(BaseApp.getInstance().getApplicationInstance(), BaseApp.getInstance().getApplicationInstance().getResources().getString(R.string.no_network_tip), Toast.LENGTH_LONG).show();
            return;
        }

        String appType = app.getAppType();
        if (APP_TYPE_OTHERAPP.equalsIgnoreCase(appType)) {
            requestTicket(context, app);
        } else {
            super.callApp(context, app, params);
        }
    }

    public void callOthherApp(Context context, MpAppHisV app, String ticket) {
        if (context == null || app == null) {
            ToastUtils.showShort(context, context.getString(R.string.otherapp_openapp_params_error));
            return;
        }
        H5AppConfig cfg = null;
        // The app's stored config JSON is parsed into H5AppConfig. A parse failure leaves cfg null
        // and ends in the same config error toast as a missing row or empty params.
        MpAppConfig appConfig = DAOUtils.queryDataSimple4First(MpAppConfig.class, "APP_ID", app.appId);
        if (appConfig != null) {
            String token = appConfig.getAppConfig();
            Gson gson = new GsonBuilder().create();
            try {
                cfg = gson.fromJson(token, H5AppConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (cfg == null || cfg.params == null || cfg.params.size() <= 0) {
            ToastUtils.showShort(context, context.getString(R.string.otherapp_openapp_config_error));
            return;
        }

        String appScheme = null;
        String appQuery = null;
        String appName = null;
        String appDownloadUrl = null;
        StringBuffer buff = new StringBuffer();
        // Keys are trimmed and compared case-insensitively, and blank keys or values are skipped.
        // A later duplicate key overwrites an earlier one, and unknown keys are ignored. buff
        // stays empty through the loop; the URI is built after it.
        for (int i = 0; i < cfg.params.size(); i++) {
            H5AppParameter item = cfg.params.get(i);
            if (item.key == null || item.key.trim().length() <= 0
                    || item.value == null || item.value.trim().length() <= 0) {
                continue;
            }
            if (item.key.trim().equalsIgnoreCase("appScheme")) {
                appScheme = item.value.trim();
            } else if (item.key.trim().equalsIgnoreCase("appQuery")) {
                appQuery = item.value.trim();
            } else if (item.key.trim().equalsIgnoreCase("appName")) {
                appName = item.value.trim();
            } else if (item.key.trim().equalsIgnoreCase("appUrl_android")) {
                appDownloadUrl = item.value.trim();
            }
        }
        if (StringUtils.isNullOrEmpty(appScheme)) {
            ToastUtils.showShort(context, context.getString(R.string.otherapp_openapp_config_error));
            return;
        }

        buff.insert(0, appScheme + "://?");
        buff.append(appQuery);
        buff.append("&");
        buff.append("username=");
        buff.append(BaseApp.getInstance().getCurrentUser().userCode);
        buff.append("&");
        buff.append("device_id=");
        buff.append(ApkInfoUtil.getDeviceId(context));
        buff.append("&");
        buff.append("ticket=");
        buff.append(ticket);

        // The URI is opened only if some installed activity handles it. Otherwise the user gets a
        // dialog offering the configured download URL, or, with no URL, a toast naming the app.
        if (hasApplication(context, buff.toString())) {
            Intent action = new Intent();
            action.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(buff.toString());
            action.setData(content_url);
            context.startActivity(action);
        } else {
            if (StringUtils.isNullOrEmpty(appName)) {
                appName = "";
            }
            if (!StringUtils.isNullOrEmpty(appDownloadUrl)) {
                final String url = appDownloadUrl;
                PublicDialog dialog = new PublicDialog(context);
                dialog.setTitle(context.getString(R.string.tip_title));
                dialog.setContent(String.format(context.getString(R.string.otherapp_openapp_error_download), appName));
                dialog.setLeftButton(context.getString(R.string.sure));
                // The confirm button opens the download URL with a plain VIEW intent; the cancel
                // button only closes the dialog.
                dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                });
                dialog.setRightButton(context.getString(R.string.cancel));
                dialog.showDialog();
            } else {
                ToastUtils.showShort(context, String.format(context.getString(R.string.otherapp_openapp_error), appName));
            }
        }
    }

    /**
     * Asks the PackageManager for activities that resolve a VIEW intent on this URI; any match
     * counts as the app being installed.
     */
    private boolean hasApplication(Context context, String scheme) {
        if (context == null || StringUtils.isNullOrEmpty(scheme)) {
            return false;
        }
        boolean ret = false;
        PackageManager manager = context.getPackageManager();
        Intent action = new Intent();
        action.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(scheme);
        action.setData(content_url);

        List<ResolveInfo> list = manager.queryIntentActivities(action, PackageManager.GET_RESOLVED_FILTER);
        if (list != null && list.size() > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Needs a network and the current user's code. A mask is shown on BaseActivity contexts, and
     * every outcome below hides it again before any toast.
     */
    public void requestTicket(Context context, MpAppHisV app) {
        if (!(NetworkUtils.checkNet(context))) {
            ToastUtils.showShort(context, context.getString(R.string.request_nonetwork));
            return;
        }

        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showMask(null, context.getString(R.string.dialog_otherapp_getticket));
        }

        String url = UrlConstants.MP_HOST + "com.dorlaria.gddc.oauth.getMobileTicketByUserCode.biz.ext";
        JSONObject json = new JSONObject();
        try {
            json.put("userCode", BaseApp.getInstance().getCurrentUser().userCode);
            RequestUtils.rest(url, json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).hideMask();
                    }
                    // Only errCode S, in any case, with a non-empty ticket goes on to
                    // callOthherApp. Anything else, including a parse exception, falls through to
                    // the shared error toast.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    try {
                        TicketBean data = gson.fromJson(response.toString(), TicketBean.class);
                        if (data != null && data.getErrCode().equalsIgnoreCase("S")
                                && !StringUtils.isNullOrEmpty(data.getTicket())) {
                            callOthherApp(context, app, data.getTicket());
                            return;
                        }
                    } catch (Exception e) {

                    }
                    ToastUtils.showShort(context, context.getString(R.string.otherapp_getticket_error));
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).hideMask();
                    }
                    ToastUtils.showShort(context, context.getString(R.string.otherapp_getticket_error));
                }
            });
        } catch (Exception e) {
            // Reached if building the JSON or issuing the request throws before any callback runs.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).hideMask();
            }
            ToastUtils.showShort(context, context.getString(R.string.otherapp_getticket_error));
        }
    }
}
