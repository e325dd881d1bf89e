/*
 * Opens a web app page from a stored app record or the launching intent and prepares its URL and
 * cookies. initializeOptions loads the MpAppHisV record for appHisId, takes the configured index
 * page as url (a local file for HYBRID apps), makes sure cfg exists, then calls initFromIntent,
 * which may rewrite url for two package names and fills a missing title. Only after that are the
 * ticket and username cookies added. initUrlData falls back to a local page under the hybrid root
 * when url is still null.
 */
package com.dorlaria.sie.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.appshop.AppWebEnvCfg;
import com.dorlaria.appshop.AppWebEvnItem;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.appshop.H5AppConfig;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.sie.utils.CheckPwdUtil;
import com.dorlaria.sie.utils.HyBirdFilePathManager;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class GDH5Activity extends H5Activity {
    /**
     * Stays false unless the intent carries isSetCookie; gates cookie injection in
     * initializeOptions.
     */
    private boolean isSetCookie = false;

    @Override
    protected void initFromIntent() {
        super.initFromIntent();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("isSetCookie")) {
            isSetCookie = intent.getBooleanExtra("isSetCookie", true);
        }

        if(intent!=null && intent.hasExtra("url")) {
            // For these two package names a url passed in the intent is replaced by one built from
            // saved preferences and the current user.
            if (app != null && "com.chinasie.mingyuan".equals(app.packageName)) {
                url=getMingyuanUrl();
            }else if (app != null && "com.sie.gd.report".equals(app.packageName)) {
                url=getRfUrl();
            }
        }

        // Needs cfg to be non-null, which initializeOptions ensures before calling this.
        if (TextUtils.isEmpty(cfg.title) && app != null) {
            cfg.title = app.appName;
        }
    }


    public String getRfUrl(){
        // Used when no fr_lookupName is saved; it ends in "&" so the usercode and ticket
        // parameters join the query directly. With no saved ticket the ticket value is empty.
        String url="https://workflow.example/workflow-micro/app/workflow/process-list/index?__from=portal&kindType=5&";
        String  rfUrl= SharedPreferencesUtils.getString("fr_lookupName",url);
        String  rfTicket= SharedPreferencesUtils.getString("ticket","");
        return rfUrl+"usercode="+BaseApp.getInstance().getCurrentUser().userCode+"&"+"ticket="+rfTicket;

    }
    public String getMingyuanUrl(){
        // Ends with "user=" so the appended characters become that parameter's value.
        String url="https://workflow.example/workflow-micro/app/workflow/process-list/index?__from=portal&kindType=5&user=";
        String  mUrl= SharedPreferencesUtils.getString("lookupName",url);
        String account= SharedPreferencesUtils.getString("LAST_USER_ACCOUNT","");
        // With no saved account the prefix is returned as is. Otherwise 10 random characters and
        // the URL-encoded Base64 account are appended; for example, account "ab" adds "YWI%3D".
        if(!TextUtils.isEmpty(account)){
            try {
                String accountBase64=Uri.encode(Base64.encodeToString(account.getBytes("utf-8"), Base64.NO_WRAP));
                String spm= CheckPwdUtil.getRandomStr(10);
                mUrl+=spm+accountBase64;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return mUrl;
    }

    @Override
    protected void initUrlData(){
        // Runs only when no page was found earlier. The path is hybrid root + appHisId + separator
        // + page, so appHisId 42 with indexPage "main.html" ends in "42/main.html"; without
        // appHisId or indexPage, "index.html" is used. A missing file shows a toast and closes the
        // activity.
        if (url == null) {
            if (appHisId != 0 && cfg != null && cfg.indexPage != null) {
                String targetDir = HyBirdFilePathManager.getInstance().getHybridrootpath(appHisId) + appHisId + File.separator + cfg.indexPage;
                File f = new File(targetDir);
                if (f.exists()) {
                    url = "file://" + targetDir;
                } else {
                    Toast.makeText(this, getResources().getString(R.string.h5_config_error_no_main_page), Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                String targetDir = HyBirdFilePathManager.getInstance().getHybridrootpath(appHisId) + appHisId + File.separator + "index.html";
                File f = new File(targetDir);
                if (f.exists()) {
                    url = "file://" + targetDir;
                } else {
                    Toast.makeText(this, getResources().getString(R.string.h5_config_error_no_main_page), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }


    @Override
    protected void initializeOptions() {
        Intent it = getIntent();
        appHisId = it.getLongExtra("appHisId", 0);
        // srcHisId defaults to appHisId when the intent lacks it.
        if (it.hasExtra("srcHisId")) {
            srcHisId = it.getLongExtra("srcHisId", appHisId);
        } else {
            srcHisId = appHisId;
        }
        if (appHisId != 0) {
            app = DAOUtils.getEntity(MpAppHisV.class, appHisId);
            if (app != null) {
                initParamByAppHis();
            }
            if (cfg != null && cfg.indexPage != null) {
                url = cfg.indexPage;
                // Hybrid pages live on disk, so the index page becomes a file URL; other app types
                // use indexPage as given.
                if ("HYBRID".equalsIgnoreCase(app.appType)) {
                    url = "file://" + HyBirdFilePathManager.getInstance().getHybridrootpath(appHisId)  + appHisId + File.separator + url;
                }
            }
        }

        // Created before initFromIntent, which reads cfg.title.
        if (cfg == null) {
            cfg = new H5AppConfig();
        }
        initFromIntent();
        // Cookies are added only when cfg has no environment yet; an existing evn is left as it
        // is, without ticket or username cookies.
        if (isSetCookie && cfg.evn == null) {
            cfg.evn = new AppWebEnvCfg();
            if (cfg.evn.cookies == null) {
                cfg.evn.cookies = new ArrayList<AppWebEvnItem>();
            }

            //注入ticket
            String ticket = SharedPreferencesUtils.getString("ticket", "");
            cfg.evn.cookies.add(new AppWebEvnItem("tickets", ticket));
            //注入当前用户帐号
            cfg.evn.cookies.add(new AppWebEvnItem("username", BaseApp.getInstance().getCurrentUser().userCode));
        }
    }
}
