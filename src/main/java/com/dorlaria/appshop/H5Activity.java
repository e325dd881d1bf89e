/*
 * Cordova host that loads one web page for an H5 or hybrid app. onCreate reads appHisId, loads the
 * app row and parses its JSON config into H5AppConfig. Intent extras then override url and title,
 * and the page finishes if no url remains. Otherwise it writes the configured cookies for that url
 * and loads it. File selection results reach the page through a CallbackContext set by a plugin,
 * either from a picker activity or from a finished upload.
 */
package com.dorlaria.appshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.beans.gen.MpAppConfig;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.db.DAOUtils;
import com.google.gson.Gson;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

/**
 * H5 / 混合应用的页面宿主（Cordova）。extras：appHisId（应用），url、title（可选）。
 * 顺序：initializeOptions（应用与配置，调 initFromIntent）→ initUrlData（没有 url 时的默认页）→ 写 cookie → 加载
 */
public class H5Activity extends CordovaActivity {
    /**
     * Request code used to start the file picker; onActivityResult answers the stored callback
     * only for this code.
     */
    public static final int REQUEST_SELECT_FILE = 1004;

    protected MpAppHisV app;
    protected long appHisId;
    /**
     * Defaults to appHisId when the intent has no srcHisId extra.
     */
    protected long srcHisId;
    protected H5AppConfig cfg;
    protected String url;
    protected CallbackContext callbackContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeOptions();
        initUrlData();
        // initUrlData may already have called finish; without this return, a finishing activity
        // would still load the page.
        if (isFinishing() || url == null) {
            return;
        }
        if (!TextUtils.isEmpty(cfg.title)) {
            setTitle(cfg.title);
        }
        if (cfg.evn != null && cfg.evn.cookies != null) {
            CookieManager cm = CookieManager.getInstance();
            for (AppWebEvnItem item : cfg.evn.cookies) {
                // Each cookie is set for the page url, and a null value becomes empty; for
                // example, token with a null value gives token=.
                cm.setCookie(url, item.name + "=" + (item.value == null ? "" : item.value));
            }
        }
        loadUrl(url);
    }

    protected void initializeOptions() {
        appHisId = getIntent().getLongExtra("appHisId", 0);
        srcHisId = getIntent().getLongExtra("srcHisId", appHisId);
        app = DAOUtils.getEntity(MpAppHisV.class, appHisId);
        if (app != null) {
            initParamByAppHis();
        }
        // A missing app, a missing or empty config, or a parse failure leaves cfg null. In that
        // case an empty config is used, and title and evn stay null.
        if (cfg == null) {
            cfg = new H5AppConfig();
        }
        // Intent extras come last so they override the config; in this class url is set only here.
        initFromIntent();
    }

    /** 应用配置（MP_APP_CONFIG） */
    protected void initParamByAppHis() {
        MpAppConfig c = DAOUtils.queryDataSimple4First(MpAppConfig.class, "APP_ID", app.appId);
        if (c != null && !TextUtils.isEmpty(c.getAppConfig())) {
            try {
                cfg = new Gson().fromJson(c.getAppConfig(), H5AppConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void initFromIntent() {
        Intent it = getIntent();
        if (it.hasExtra("url")) {
            url = it.getStringExtra("url");
        }
        if (it.hasExtra("title")) {
            // The title goes into cfg so onCreate applies it like a configured title; an empty
            // title keeps the default.
            cfg.title = it.getStringExtra("title");
        }
    }

    protected void initUrlData() {
        // Here a missing url ends the page with a toast; subclasses can override this to supply a
        // default page.
        if (url == null) {
            Toast.makeText(this, R.string.h5_config_error_no_main_page, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /** 页面选择文件（selectFile）时由插件交给本页，选择结果回给页面 */
    public void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    /** 选择并上传（selectFileAndUpload）的结果回给页面；null 为失败 */
    public void answer(JSONObject uploaded) {
        // Without a stored callback no page is waiting, so the result is dropped.
        if (callbackContext != null) {
            if (uploaded != null) {
                callbackContext.success(uploaded);
            } else {
                callbackContext.error(getString(R.string.upload_fail));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_SELECT_FILE && callbackContext != null) {
            // A cancel, a missing intent or a missing filePath extra all report the selection
            // error to the page.
            if (resultCode == RESULT_OK && intent != null && intent.getStringExtra("filePath") != null) {
                callbackContext.success(intent.getStringExtra("filePath"));
            } else {
                callbackContext.error(getString(R.string.itb_file_select_error));
            }
        }
    }
}
