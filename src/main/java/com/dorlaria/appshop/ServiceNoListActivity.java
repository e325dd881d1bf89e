/*
 * Lists the apps the shop server offers, labels each one as add, upgrade or already added, and
 * installs one on tap. onCreate builds the list and calls loadApps. Both loadApps and install go
 * through post, which adds the user id, shows a mask, and calls the given listener only when the
 * reply's errCode is S. A successful install saves the app and its config through SetupAppMgr, so
 * the installed-apps grid changes too. It then swaps the row in apps and redraws.
 */
package com.dorlaria.appshop;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.chinasie.vchatplus.project012.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用商店：可添加的应用与公众号，添加（或更新到新版本）后出现在应用首页
 */
public class ServiceNoListActivity extends BaseActivity {
    /**
     * Prefix placed between MP_HOST and the service name, giving for example MP_HOST +
     * com.dorlaria.appshop.installApp.biz.ext.
     */
    private static final String HOST = "com.dorlaria.appshop.";
    /**
     * Rows shown by the adapter. loadApps replaces them all at once, and install changes them one
     * row at a time.
     */
    protected List<MpAppHisV> apps = new ArrayList<MpAppHisV>();
    protected RecyclerView.Adapter<ShopHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_no_list);
        createCenterTitle(getString(R.string.app_shop));
        RecyclerView recyclerView = (RecyclerView) findViewById(com.dorlaria.huajiao.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<ShopHolder>() {
            @Override
            public ShopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ShopHolder(LayoutInflater.from(ServiceNoListActivity.this).inflate(R.layout.item_shop_app, parent, false));
            }

            @Override
            public void onBindViewHolder(ShopHolder holder, int position) {
                // The click listener below captures this row's object, so install later finds the
                // same instance in apps.
                final MpAppHisV app = apps.get(position);
                holder.title.setText(app.appName);
                ImageLoaderUtils.loadImage(ServiceNoListActivity.this, holder.icon, app.appLogo, R.drawable.ic_launcher);
                boolean installed = "Y".equals(app.installStatus);
                // An installed row needs an upgrade when its version id differs from the newest
                // one. With appHisId 12 and lastHisId 15 the row shows the upgrade label with the
                // button enabled; with 15 and 15 it shows added and the button is disabled.
                boolean upgrade = installed && app.appHisId != app.lastHisId;
                holder.install.setText(!installed ? R.string.app_shop_add : upgrade ? R.string.app_shop_upgrade : R.string.app_shop_added);
                holder.install.setEnabled(!installed || upgrade);
                holder.install.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        install(app);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return apps.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // Fetches the list once when the screen opens; the list stays empty until the reply
        // arrives.
        loadApps();
    }

    /**
     * This screen registers no request handlers; all its calls go through post.
     */
    @Override
    protected void registerRequestHandler() {
    }

    protected void loadApps() {
        post("queryShopApps.biz.ext", new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply without an apps array leaves the current rows untouched rather than
                // clearing them.
                JSONArray list = response.optJSONArray("apps");
                if (list != null) {
                    apps.clear();
                    // TypeToken carries the generic list type, so Gson builds MpAppHisV objects
                    // instead of plain maps.
                    apps.addAll(new Gson().<List<MpAppHisV>>fromJson(list.toString(), new TypeToken<List<MpAppHisV>>() {
                    }.getType()));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Asks the server to install the app by appId. The reply must hold the installed version under
     * app and may hold its config under config.
     */
    protected void install(final MpAppHisV app) {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", app.appId);
        } catch (Exception e) {
            // If the put fails, nothing is sent and no message is shown.
            return;
        }
        post("installApp.biz.ext", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MpAppHisV installed = new Gson().fromJson(response.getJSONObject("app").toString(), MpAppHisV.class);
                    // The single config is wrapped in an array so the same saveConfigs used for
                    // full refreshes can store it. With no config, the empty array saves nothing.
                    JSONArray configs = new JSONArray();
                    if (response.has("config")) {
                        configs.put(response.getJSONObject("config"));
                    }
                    SetupAppMgr.saveConfigs(configs);
                    // Saving through SetupAppMgr replaces any older version with the same appId
                    // and notifies the installed-apps grid.
                    SetupAppMgr.getInstance().addApp(installed);
                    // The shop row is swapped for the server's copy, so the button recomputes as
                    // added.
                    apps.set(apps.indexOf(app), installed);
                    adapter.notifyDataSetChanged();
                    toast(getString(R.string.app_shop_add_success, installed.appName));
                } catch (Exception e) {
                    // Any missing key or parse failure in the reply ends here with the generic
                    // error message.
                    toast(getString(R.string.request_error));
                }
            }
        });
    }

    /** 请求应用商店服务；errCode 不是 S 时提示 errMsg */
    private void post(String service, JSONObject json, final Response.Listener<JSONObject> ok) {
        // Without a network nothing is sent and the listener is never called.
        if (!NetworkUtils.checkNet(this)) {
            toast(getString(R.string.request_nonetwork));
            return;
        }
        // The mask is hidden again in both the success and the error callback.
        showMask();
        try {
            // Every request carries the current user id; this writes into the caller's json
            // object.
            json.put("userId", BaseApp.getUserId());
        } catch (Exception e) {
            return;
        }
        RequestUtils.rest(UrlConstants.MP_HOST + HOST + service, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideMask();
                // Only errCode S counts as success. Any other value shows the server's errMsg and
                // skips the listener.
                if ("S".equals(response.optString("errCode"))) {
                    ok.onResponse(response);
                } else {
                    toast(response.optString("errMsg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideMask();
                toast(getString(R.string.request_error));
            }
        });
    }

    /**
     * Holds the icon, name and add-button views of one shop row.
     */
    static class ShopHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView install;

        ShopHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_app_icon);
            title = (TextView) itemView.findViewById(R.id.txt_app_title);
            install = (TextView) itemView.findViewById(R.id.btn_install);
        }
    }
}
