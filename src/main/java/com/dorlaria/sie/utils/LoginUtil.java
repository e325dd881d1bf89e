/*
 * Builds a login request from either the saved credentials (autoLogin) or the ones typed in
 * (login), adds device details, and sends it. By default it goes through BaseApp.sendRequest; when
 * isOpenVSessionid is set it goes through sendLoginRequest as a direct Volley JSON call.
 * sendLoginRequest turns the reply into a map of typed beans and posts it on EventBus as a
 * RequestCompleteEvent or RequestErrorEvent, tagged with the caller's event code (542 for auto
 * login, 2 for manual login). Along the way it saves the session headers to shared preferences.
 * loginSuccess reads a map of that shape and, on errCode "S", hands it to initLoginData to switch
 * the app to the new user.
 */
package com.dorlaria.sie.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.utils.ApkInfoUtil;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.sie.activity.LoginUserActivity;
import com.dorlaria.sie.app.VPApp;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.utils.VLoginUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {

    /**
     * Global switch read on every login call: false (the default) routes through
     * BaseApp.sendRequest, true routes through sendLoginRequest.
     */
    public static boolean isOpenVSessionid = false;

    /**
     * Returns true as soon as a request has been sent, not when login succeeds; the real outcome
     * arrives later as an event with what == 542. An empty saved password sends nothing and
     * returns false.
     */
    public static boolean autoLogin() {
        boolean autoLoginSuccess = false;
        String pwd = SharedPreferencesUtils.getString("userPwd", "");
        if (!StringUtils.isNullOrEmpty(pwd)) {
            MpUsers mpUsers = new MpUsers();
            // An empty saved account is not checked and is sent as is.
            mpUsers.userCode = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
            try {
                mpUsers.password = pwd;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The device fields here must stay the same as in login() so both paths send the same
            // payload.
            mpUsers.uuid = ApkInfoUtil.getDeviceId(BaseApp.getInstance().getApplicationInstance());
            mpUsers.phoneModel = Build.MODEL;
            mpUsers.phoneVendor = Build.MANUFACTURER;
            mpUsers.sysVersion = ApkInfoUtil.getVersionName(BaseApp.getInstance().getApplicationInstance());
            mpUsers.osVersion = Build.VERSION.RELEASE;
            mpUsers.osName = "android";
            mpUsers.pushChannelId = SharedPreferencesUtils.getString("pushClientId", "");

            if (isOpenVSessionid)
                sendLoginRequest(mpUsers, 542);
            else
                BaseApp.sendRequest(542, "user", mpUsers);

            autoLoginSuccess = true;
        }
        return autoLoginSuccess;
    }

    /**
     * Does no validation; empty account or password values go to the server unchanged, and the
     * reply arrives as an event with what == 2.
     */
    public static void login(String account, String password) {
        MpUsers mpUsers = new MpUsers();
        mpUsers.userCode = account;
        mpUsers.password = password;
        mpUsers.uuid = ApkInfoUtil.getDeviceId(BaseApp.getInstance().getApplicationInstance());
        mpUsers.phoneModel = Build.MODEL;
        mpUsers.phoneVendor = Build.MANUFACTURER;
        mpUsers.sysVersion = ApkInfoUtil.getVersionName(BaseApp.getInstance().getApplicationInstance());
        mpUsers.osVersion = Build.VERSION.RELEASE;
        mpUsers.osName = "android";
        mpUsers.pushChannelId = SharedPreferencesUtils.getString("pushClientId", "");

        if (isOpenVSessionid)
            sendLoginRequest(mpUsers, 2);
        else
            BaseApp.sendRequest(2, "user", mpUsers);
    }

    /**
     * Expects the keys that sendLoginRequest's listener fills in: errCode, user, emp, orgs,
     * clientIdPrefix. A missing errCode becomes the string "null", so the result is false.
     */
    public static boolean loginSuccess(HashMap<String, Object> loginResponse) {
        boolean isSuc = false;
        if (loginResponse != null && loginResponse.size() > 0) {
            String code = String.valueOf(loginResponse.get("errCode"));
            // The match ignores case, so both "S" and "s" count as success.
            if (!TextUtils.isEmpty(code) && "S".equalsIgnoreCase(code)) {
                MpUsers mpUsers = (MpUsers) loginResponse.get("user");
                List<MpEmployeeUserV> listEmployeeUser = (List<MpEmployeeUserV>) loginResponse.get("emp");
                List<MpOrgs> listOrgs = (List<MpOrgs>) loginResponse.get("orgs");
                // Going through toString accepts either a numeric or a string JSON value, e.g.
                // Integer 1024 -> "1024" -> 1024L.
                LoginUtil.initLoginData(mpUsers, listEmployeeUser, listOrgs, Long.valueOf(loginResponse.get("clientIdPrefix").toString()));
                isSuc = true;
            }
        }
        return isSuc;
    }

    /**
     * Does nothing when mpUsers is null.
     */
    public static void initLoginData(MpUsers mpUsers, List<MpEmployeeUserV> listEmployeeUser, List<MpOrgs> listOrgs, long clientIdPrefix) {
        if (mpUsers != null) {
            // Ends the current session only when another user is logged in, so a re-login by the
            // same userId keeps the existing session.
            if (BaseApp.getInstance().getCurrentUser() != null && BaseApp.getUserId() != mpUsers.userId) {
                VLoginUtil.logout();
            }

            VLoginUtil.initLoginData(mpUsers, listEmployeeUser, clientIdPrefix);
            // The org list is queued for the local database with MODE_CREATE_OR_UPDATE rather than
            // written here.
            DBSyncHandler.push(DAOUtils.MODE_CREATE_OR_UPDATE, listOrgs);

            if (VPApp.isOpenBugly) {
                // The crash-report id takes the form "userId(userName)", e.g. 17 and "Ann" give
                // "17(Ann)".
                CrashReport.setUserId(String.valueOf(mpUsers.userId) + "(" + mpUsers.userName + ")");
            }
        }
    }

    /**
     * Starts the login screen first and then clears the session; the calling activity is not
     * finished here.
     */
    public static void logout(Activity act) {
        act.startActivity(new Intent(act, LoginUserActivity.class));
        VLoginUtil.logout();
    }

    public static void sendLoginRequest(MpUsers user, final int eventCode) {
        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.login.svr.login.login.ext";

        //登录逻辑
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // The body is {"user": {...}} with dates written as yyyy-MM-dd HH:mm:ss. A null user or a
        // JSONException leaves an empty object, which is still sent.
        JSONObject json = new JSONObject();
        if (user != null) {
            try {
                json.put("user", new JSONObject(gson.toJson(user)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When offline, the error event is posted at once on the calling thread with
        // NoConnectionError and no request is queued.
        if (!NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
            RequestErrorEvent event = new RequestErrorEvent();
            event.what = eventCode;
            event.exception = new NoConnectionError();
            EventBus.getDefault().post(event);
        } else {
            // The same listener handles transport failures and, through the catch in resp,
            // failures to map the reply, so subscribers always see the same what.
            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    RequestErrorEvent event = new RequestErrorEvent();
                    event.what = eventCode;
                    event.exception = error;
                    EventBus.getDefault().post(event);
                }
            };

            Response.Listener<JSONObject> resp = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        HashMap<String, Object> eventParams = new HashMap<>();

                        // Each field is copied only when present and non-null, so an absent key is
                        // simply missing from the map.
                        if (response.has("errCode") && !response.isNull("errCode")
                                && response.get("errCode") != null) {
                            eventParams.put("errCode", response.get("errCode"));
                        }

                        if (response.has("errMsg") && !response.isNull("errMsg")
                                && response.get("errMsg") != null) {
                            eventParams.put("errMsg", response.get("errMsg"));
                        }

                        // Uses the same date format as the request body, so dates round-trip.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        if (response.has("user") && !response.isNull("user")
                                && response.get("user") != null) {
                            JSONObject field = response.getJSONObject("user");
                            MpUsers data = gson.fromJson(field.toString(), MpUsers.class);
                            eventParams.put("user", data);
                        }

                        // Stored in its raw JSON type; loginSuccess converts it with toString.
                        if (response.has("clientIdPrefix") && !response.isNull("clientIdPrefix")
                                && response.get("clientIdPrefix") != null) {
                            eventParams.put("clientIdPrefix", response.get("clientIdPrefix"));
                        }

                        if (response.has("emp") && !response.isNull("emp")
                                && response.get("emp") != null) {
                            JSONArray field = response.getJSONArray("emp");
                            List<MpEmployeeUserV> data = gson.fromJson(field.toString(), new TypeToken<List<MpEmployeeUserV>>() {
                            }.getType());
                            eventParams.put("emp", data);
                        }

                        if (response.has("orgs") && !response.isNull("orgs")
                                && response.get("orgs") != null) {
                            JSONArray field = response.getJSONArray("orgs");
                            List<MpOrgs> data = gson.fromJson(field.toString(), new TypeToken<List<MpOrgs>>() {
                            }.getType());
                            eventParams.put("orgs", data);
                        }

                        // orgQuery is saved whatever errCode says, and before the completion event
                        // is posted.
                        if (response.has("orgQuery")) {
                            String orgQuery = response.getString("orgQuery");
                            SharedPreferencesUtils.setString("orgQuery", orgQuery);
                        }

                        RequestCompleteEvent evt = new RequestCompleteEvent();
                        evt.response = eventParams;
                        evt.what = eventCode;

                        EventBus.getDefault().post(evt);
                    } catch (Exception e) {
                        // Any exception while building the map is wrapped in ParseError and
                        // reported through the error listener instead.
                        error.onErrorResponse(new ParseError(e));
                    }
                }
            };
            try {
                JsonObjectRequest req = new JsonObjectRequest(vUrl, json, resp, error) {
                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        Map<String, String> map = response.headers;
                        String vexpire = map.get("vexpire");
                        String vsessionid = map.get("vsessionid");

                        if (!StringUtils.isNullOrEmpty(vexpire)) {
                            SharedPreferencesUtils.setString("vexpire", vexpire);
                        }

                        if (!StringUtils.isNullOrEmpty(vsessionid)) {
                            SharedPreferencesUtils.setString("vsessionid", vsessionid);
                        }
                        return super.parseNetworkResponse(response);
                    }
                };
                // Timeout, retry count and backoff come from the shared RequestUtils defaults.
                req.setRetryPolicy(new DefaultRetryPolicy(RequestUtils.DEFAULT_TIMEOUT_MS, RequestUtils.DEFAULT_MAX_RETRIES, RequestUtils.DEFAULT_BACKOFF_MULT));
                BaseApp.getInstance().getHttpManager().add(req);
            } catch (Exception e) {
            }
        }
    }
}
