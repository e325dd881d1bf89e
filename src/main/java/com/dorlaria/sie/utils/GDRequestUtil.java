/*
 * Wraps the mobile backend's endpoints as static calls, each sending one JSON request and
 * answering through a GDRequestListener callback. Every method builds an org.json parameter
 * object, appends an endpoint name to UrlConstants.MP_HOST and hands both to RequestUtils.rest
 * with a success listener and an error listener. The success listener usually checks an errCode
 * field, where "S" means success, turns chosen response fields into a Map (sometimes parsed by
 * Gson into beans) and calls onSuccess. Otherwise it calls onFail with the server's errMsg or an
 * empty string. Network errors go to onFail, in most methods after passing through
 * ContactRequestUtil.dealRequestVolleyError. The class keeps no state between calls, so the
 * methods can be called in any order.
 */
package com.dorlaria.sie.utils;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.utils.ContactRequestUtil;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.sie.bean.DocsResponseBean;
import com.dorlaria.sie.bean.GdNewsComment;
import com.dorlaria.sie.bean.GdNewsCommentV;
import com.dorlaria.sie.bean.GdNewsPariseRecord;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 公共请求方法类
* */
public class GDRequestUtil {

    /**
     * Sent as the "type" parameter of getKey, so changing it changes which key the server is asked
     * for.
     */
    public static final String SP_IMPL_KEY = "IMPL_KEY";

    public static final String HOST = "http://203.0.113.10/profileOauth2/";                    // 请求服务host

    /**
     * These are the values that go into getDocInfoList's queryType parameter. The server gets the
     * string value, not the constant name, so the bright-news type is sent as "BRIGHT_NEWS"
     * without the OA_ prefix the other two carry.
     */
    public static final String QUERY_TYPE_OA_NOTICE = "OA_NOTICE";                                  // oa新闻OA公告
    public static final String QUERY_TYPE_OA_NEWS = "OA_NEWS";                                      // oa新闻OA新闻
    public static final String QUERY_TYPE_OA_BRIGHT_NEWS = "BRIGHT_NEWS";                          // oa新闻光明要闻

    /*
     * 获取key方法
     * */
    public static void getKey(final GDRequestListener listener){

        // JSONObject.put declares JSONException, so the request is built inside this try. If
        // building fails, only a stack trace is printed and the listener never hears back.
        try{
            // 请求参数
            org.json.JSONObject json = new org.json.JSONObject();
            // The "type"/"code" pair picks the key record on the server; both values are fixed, so
            // every call asks for the same key.
            json.put("type",SP_IMPL_KEY);
            json.put("code","KEY");

            // The endpoint name is appended directly to MP_HOST with no separator, so MP_HOST has
            // to end in a path separator for the URL to be valid.
            String hostUrl = UrlConstants.MP_HOST + "com.unit.syn.wsdl.getKey.biz.ext";
            // 发送请求
            RequestUtils.rest(hostUrl, json, new Response.Listener<JSONObject>() {

                // Success reaches the listener only when "result" is present, not JSON null and
                // not empty as text. A response without it fires neither onSuccess nor onFail.
                @Override
                public void onResponse(org.json.JSONObject response) {
                    try {
                        if(response != null){
                            // has() rules out a missing key and isNull() rules out an explicit
                            // JSON null. Both checks are needed because get() throws JSONException
                            // on a missing key, and a JSON null would otherwise turn into the text
                            // "null".
                            if(response.has("result") && !response.isNull("result")&& response.get("result") != null){
                                // String.valueOf lets the emptiness check accept any JSON type.
                                // For example, a numeric result 42 becomes "42" and passes, while
                                // an empty string is rejected.
                                String result = String.valueOf(response.get("result"));
                                if(!TextUtils.isEmpty(result)){
                                    // The map stores the raw value from the response, not the
                                    // string made above, so a caller may get a Number, String or
                                    // JSONObject under "result".
                                    Map<String,Object> key = new HashMap<>();
                                    key.put("result",response.get("result"));

                                    if(listener != null)
                                        listener.onSuccess(key);
                                }
                            }
                        }
                    }  catch (JSONException e) {
                        e.printStackTrace();
                        if(listener != null)
                            listener.onFail(e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {

                // This method passes the raw VolleyError message to onFail without calling
                // dealRequestVolleyError, so callers may get a null or untranslated message.
                @Override
                public void onErrorResponse(VolleyError e) {
                    if(listener != null)
                        listener.onFail(e.getMessage());
                }
            });
        }catch (Exception e){
            // Any exception while building the request is only printed, so the caller gets no
            // callback at all.
            e.printStackTrace();
        }

    }

    /*
    * 获取用户信息方法
    * userCode 用户账号
    * */
    public static void getUserByUserCode(final String userCode, final GDRequestListener listener){
        // The outer try covers building the parameters and starting the request. Failures there
        // are printed and produce no callback.
        try {

            // 后台接口
            String url = UrlConstants.MP_HOST + "com.dorlaria.sysmgr.user.getUserByUserCode.biz.ext";
            // The date pattern lets Gson read timestamp strings such as "2020-01-31 08:05:00" into
            // Date fields of the target bean. Without it, those fields would fail to parse under
            // Gson's default date handling.
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();

            // A null userCode makes org.json's put remove the key, so the request then goes out
            // without a userCode.
            params.put("userCode",userCode);

            // 发送请求
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(org.json.JSONObject response) {
                    // A null response skips every branch, so neither callback fires.
                    if (response != null) {
                        try {

                            // A missing errCode is handled the same as a non-"S" one: onFail with
                            // an empty message.
                            if(response.has("errCode") && !response.isNull("errCode")&& response.get("errCode") != null){
                                String errCode = String.valueOf(response.get("errCode"));
                                // "S" is the only value treated as success; any other code, even
                                // in a different letter case, goes to onFail.
                                if("S".equals(errCode)){
                                    Map<String ,Object> map = new HashMap<>();

                                    // The map may be empty on success if the server leaves out
                                    // "user", so callers must check for the "user" key instead of
                                    // assuming it is there.
                                    if (response.has("user") && !response.isNull("user") && response.get("user") != null) {
                                        // The nested JSONObject is turned back into text with
                                        // toString() so Gson can parse it into MpUsers with the
                                        // date pattern set above.
                                        MpUsers user = gson.fromJson(response.get("user").toString(), MpUsers.class);
                                        if (user != null) {
                                            map.put("user",user);
                                        }
                                    }
                                    if(listener != null)
                                        listener.onSuccess(map);
                                }else {
                                    // The server's errMsg is not read here, so a failure reaches
                                    // the caller only as an empty string.
                                    if(listener != null)
                                        listener.onFail("");
                                }
                            }else {
                                if(listener != null)
                                    listener.onFail("");
                            }

                        } catch (Exception e) {
                            // Catching Exception rather than only JSONException also traps Gson
                            // parse errors, but in every case no callback fires after the stack
                            // trace.
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // 网络访问失败
                    if(listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 获取验证码
     * userCode 用户账号
     * mobile 手机号码
     * */
    public static void getVerificationCode(final String userCode, final String mobile, final GDRequestListener listener) {

        // Only JSONException is caught around building the request, so an unchecked exception
        // thrown by RequestUtils.rest would reach the caller.
        try {
            // 后台接口
            String url = UrlConstants.MP_HOST + "com.dorlaria.gddc.oauth.getVerificationCode4Mobile.biz.ext";

            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();
            // Both the account and the mobile number are sent; the server decides whether they
            // belong together.
            params.put("userCode", userCode);
            params.put("mobile",mobile);

            // 发送请求
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(org.json.JSONObject response) {
                    // The try wraps the whole callback because get() on an existing key still
                    // declares JSONException.
                    try {
                        if (response != null) {
                            if (response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null) {
                                String errCode = String.valueOf(response.get("errCode"));
                                // Success carries no data: onSuccess gets an empty, new map, so
                                // the caller only learns that the code was accepted for sending.
                                if ("S".equals(errCode)) {
                                    if(listener != null){
                                        Map<String,Object> map = new HashMap<>();
                                        listener.onSuccess(map);
                                    }

                                } else {
                                    // The message defaults to an empty string, so onFail always
                                    // gets a non-null String, even when the server sends no
                                    // errMsg.
                                    String errMsg = "";
                                    if(response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null){
                                        errMsg = String.valueOf(response.get("errMsg"));
                                    }
                                    if (listener != null)
                                        listener.onFail(errMsg);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        // A JSONException here, or a response without errCode, ends the request
                        // without calling either callback.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // The network error listener is the same in every method below that uses
                // dealRequestVolleyError.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // 网络访问失败
                    if (listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        } catch (JSONException e) {
            // Only a failure to put a parameter lands here; it is printed and no callback fires.
            e.printStackTrace();
        }
    }

    /*
     * 重置密码
     * userCode 用户账号
     * mobile 手机号码
     * verificationCode 验证码
     * newPassword 新密码
     * */
    public static void resetPassword(final String userCode, final String mobile, final String verificationCode,
                                     final String newPassword, final GDRequestListener listener) {

        // The request and response handling match getVerificationCode; only the endpoint and the
        // parameter set differ.
        try {
            // 后台接口
            String url = UrlConstants.MP_HOST + "com.dorlaria.gddc.oauth.resetPassword4Mobile.biz.ext";

            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();
            // All four values go to the server as plain JSON strings; the verification code is the
            // one from the earlier getVerificationCode call for the same userCode and mobile.
            params.put("userCode", userCode);
            params.put("mobile",mobile);
            params.put("verificationCode", verificationCode);
            // A null newPassword removes the key under org.json's put rules, so the server gets
            // the request without it.
            params.put("newPassword", newPassword);

            // 发送请求
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(org.json.JSONObject response) {
                    // JSONException is the only exception caught here, because only the JSONObject
                    // accessors can throw inside this block.
                    try {
                        if (response != null) {
                            if (response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null) {
                                String errCode = String.valueOf(response.get("errCode"));
                                // Success is reported with an empty map, the same as for the
                                // verification code request.
                                if ("S".equals(errCode)) {
                                    if(listener != null){
                                        Map<String,Object> map = new HashMap<>();
                                        listener.onSuccess(map);
                                    }
                                } else {
                                    // An empty string is the fallback when errMsg is absent or
                                    // JSON null, so a blank message tells the caller the server
                                    // gave no reason.
                                    String errMsg = "";
                                    if(response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null){
                                        errMsg = String.valueOf(response.get("errMsg"));
                                    }
                                    // The null check lets callers pass a null listener and start
                                    // the request without waiting for a reply.
                                    if (listener != null)
                                        listener.onFail(errMsg);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        // A JSONException while reading errCode or errMsg stops the callback
                        // without telling the listener.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Network failures reach onFail through the same processed-message path as the
                // other password calls.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // 网络访问失败
                    if (listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        } catch (JSONException e) {
            // A failure to build the request is only printed; no request is sent and the listener
            // is never called.
            e.printStackTrace();
        }
    }

    /*
     * 修改密码
     * userCode 用户账号
     * newPassword 新密码
     * oldPassword 旧密码
     * */
    public static void updatePassword(final String userCode, final String newPassword, final String oldPassword,
                                      final GDRequestListener listener) {

        // The same request and response pattern as resetPassword, but the old password stands in
        // for the mobile and verification code.
        try {
            // 后台接口
            String url = UrlConstants.MP_HOST + "com.dorlaria.gddc.oauth.updatePassword4Mobile.biz.ext";

            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();
            // The account comes from the caller, not from BaseApp's current user, so the caller
            // must pass the logged-in account itself.
            params.put("userCode", userCode);
            params.put("newPassword", newPassword);
            // The key order in the JSON body does not matter, because org.json writes keys in its
            // own order.
            params.put("oldPassword",oldPassword);

            // 发送请求
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                // The response is read only for errCode and errMsg; any other fields the server
                // sends are ignored.
                @Override
                public void onResponse(org.json.JSONObject response) {
                    // The try covers all reads from the response, since each get() declares
                    // JSONException.
                    try {
                        if (response != null) {
                            if (response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null) {
                                String errCode = String.valueOf(response.get("errCode"));
                                // Only "S" counts as success, and the map handed to onSuccess is
                                // always empty.
                                if ("S".equals(errCode)) {
                                    if(listener != null){
                                        Map<String,Object> map = new HashMap<>();
                                        listener.onSuccess(map);
                                    }
                                } else {
                                    // errMsg is turned into text with String.valueOf, so a
                                    // non-string value such as a number is still passed on as
                                    // text.
                                    String errMsg = "";
                                    if(response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null){
                                        errMsg = String.valueOf(response.get("errMsg"));
                                    }
                                    // The listener check lets callers ignore the result by passing
                                    // null.
                                    if (listener != null)
                                        listener.onFail(errMsg);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        // Without errCode in the response, neither branch runs and the listener is
                        // never called.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // The VolleyError message goes through dealRequestVolleyError before it reaches
                // the caller.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // 网络访问失败
                    if (listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        } catch (JSONException e) {
            // Only JSONException from building the parameters is caught here.
            e.printStackTrace();
        }
    }

    /*
     * 获取新闻列表方法
     * 参数说明：
     *    userId           当前用户Id    必传  数字
     *    queryType        查询类型      必传  操作符（=）
     * OA_NOTICE  OA公告
     *    page             页码         必传  操作符（=）
     *    size             每页条数      非必传  操作符（=）
     *    title            搜索关键字     非必传  操作符（=）
     * */
    public static void getDocInfoList(final long userId, final String queryType, final int page,
                                      final int size, final String queryDate, final String title, final GDRequestListener listener){
        // Request failures while building the parameters are caught by the JSONException handler
        // at the end, which only prints them.
        try{

            // 后台接口
            String url = UrlConstants.MP_HOST + "com.sie.gddc.oanews.inf.getDocInfoList.biz.ext";

            // The Gson instance is built anew on each call and captured by the listener; it reads
            // the dates inside DocsResponseBean.
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();
            // userId goes out as a JSON number because the parameter is a long, unlike the string
            // userId in the comment methods.
            params.put("userId", userId);
            // Pass one of the QUERY_TYPE_* constants; the value is sent unchecked.
            params.put("queryType", queryType);
            params.put("page", page);
            // size is always sent, even as 0, because int parameters cannot be left out the way
            // the title is.
            params.put("size", size);
            // A null queryDate makes org.json's put remove the key, so the date filter is left out
            // of the request, not sent as null.
            params.put("queryDate",queryDate);
            // The title is only added when it is non-empty, so an empty search box sends no title
            // at all.
            if(!TextUtils.isEmpty(title))
                params.put("title", title);

            // 发送请求
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(org.json.JSONObject response) {
                    try {
                        if (response != null) {
                            if (response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null) {
                                String errCode = String.valueOf(response.get("errCode"));
                                // On success the map may hold "result", "empCode", both or
                                // neither, depending on which fields the server filled.
                                if ("S".equals(errCode)) {
                                    Map<String,Object> map = new HashMap<>();

                                    // The nested result is turned back into JSON text and parsed
                                    // as a DocsResponseBean.
                                    if (response.has("result") && !response.isNull("result") && response.get("result") != null) {
                                        String result = response.get("result").toString();
                                        // json转成对象
                                        if(!TextUtils.isEmpty(result)){
                                            // A Gson syntax error here is not a JSONException, so
                                            // it escapes this handler.
                                            DocsResponseBean bean = gson.fromJson(result, DocsResponseBean.class);
                                            map.put("result",bean);
                                        }
                                    }
                                    // empCode is handed back for later calls; getDocDetail takes a
                                    // parameter of the same name.
                                    if (response.has("empCode") && !response.isNull("empCode") && response.get("empCode") != null) {
                                        String empCode = response.get("empCode").toString();
                                        // An empty empCode string is dropped, so the key is absent
                                        // and never holds "".
                                        if(!TextUtils.isEmpty(empCode)){
                                            map.put("empCode",empCode);
                                        }
                                    }
                                    if(listener != null)
                                        listener.onSuccess(map);
                                } else {
                                    // The failure path copies the server's errMsg, or an empty
                                    // string when there is none.
                                    String errMsg = "";
                                    if(response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null){
                                        errMsg = String.valueOf(response.get("errMsg"));
                                    }
                                    if (listener != null)
                                        listener.onFail(errMsg);
                                }

                            }
                        }
                    } catch (JSONException e) {
                        // A JSONException ends the callback quietly; the listener hears nothing.
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                // The network error is passed on after dealRequestVolleyError processes it.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        }catch (JSONException e){
            // An error while building the parameters is printed and the request is never sent.
            e.printStackTrace();
        }
    }

    /*
     * 获取新闻详情方法
     * 参数说明：
     *    userId           当前用户Id    必传  数字
     *    empCode          用户账号      必传  操作符（=）
     *    docId            文章Id       必传  操作符（=）
     * */
    public static void getDocDetail(final String empCode, final long userId, final String docId, final GDRequestListener listener){
        // The request and response flow matches getDocInfoList, except that no empCode is read
        // back.
        try{

            // 后台接口
            String url = UrlConstants.MP_HOST + "com.sie.gddc.oanews.inf.getDocDetail.biz.ext";

            // The same date pattern as in the list call, because the detail is parsed into the
            // same DocsResponseBean type.
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();
            // userId is sent as a number and docId as a string, so callers need the article's id
            // as text.
            params.put("userId", userId);
            // empCode is required here; a null value drops the key under org.json's put rules.
            params.put("empCode",empCode);
            // docId picks the single article whose detail is returned.
            params.put("docId", docId);

            // 发送请求
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(org.json.JSONObject response) {
                    // The try is needed because each get() on the response declares JSONException.
                    try {
                        if (response != null) {
                            if (response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null) {
                                String errCode = String.valueOf(response.get("errCode"));
                                // On success the map holds at most "result"; it stays empty if the
                                // server omits it or sends an empty string.
                                if ("S".equals(errCode)) {
                                    Map<String,Object> map = new HashMap<>();

                                    // The same three checks as elsewhere keep out a missing key, a
                                    // JSON null and, after this step, an empty text.
                                    if (response.has("result") && !response.isNull("result") && response.get("result") != null) {
                                        String result = response.get("result").toString();
                                        // json转成对象
                                        if(!TextUtils.isEmpty(result)){
                                            // Detail and list share DocsResponseBean, so a detail
                                            // response fills the same bean type as a list page.
                                            DocsResponseBean bean = gson.fromJson(result, DocsResponseBean.class);
                                            map.put("result",bean);
                                        }
                                    }
                                    // The listener check lets the request run with no receiver.
                                    if(listener != null)
                                        listener.onSuccess(map);
                                } else {
                                    // errMsg defaults to an empty string so onFail never gets null
                                    // from this path.
                                    String errMsg = "";
                                    if(response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null){
                                        errMsg = String.valueOf(response.get("errMsg"));
                                    }
                                    if (listener != null)
                                        listener.onFail(errMsg);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error is printed and the caller is not told.
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                // Network errors are passed on through dealRequestVolleyError.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        }catch (JSONException e){
            // A JSONException while putting parameters stops the call before any request is sent.
            e.printStackTrace();
        }
    }
    /*
    * 获取单点登陆ticket方法
    * */
    public static void getGDFRTikectByHttp(final GDRequestListener listener){
        // Nothing is passed in; the account comes from the application's current user.
        try {

            // The ticket endpoint is keyed only by userCode; no password or token is added here.
            String url = UrlConstants.MP_HOST + "com.dorlaria.gddc.oauth.getMobileTicketByUserCode.biz.ext";

            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();
            // If this chain throws, the empty catch at the end swallows it and no callback fires,
            // so callers get no answer when there is no current user.
            params.put("userCode", BaseApp.getInstance().getCurrentUser().userCode);

            // 发送请求
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                // There is no errCode check: the presence of "ticket" alone decides success.
                @Override
                public void onResponse(org.json.JSONObject response) {
                    // The try covers the get() calls that declare JSONException.
                    try {
                        if (response != null) {
                            // If "ticket" is missing or JSON null, neither onSuccess nor onFail is
                            // called, so a caller waiting on the ticket gets no reply.
                            if (response.has("ticket") && !response.isNull("ticket") && response.get("ticket") != null) {
                                // The value is cast directly to String, unlike other methods here,
                                // which use String.valueOf.
                                String ticket = (String) response.get("ticket");

                                // The success map carries only the "ticket" entry.
                                Map<String ,Object> map = new HashMap<>();
                                map.put("ticket",ticket);

                                // The listener is optional; a null one makes the request run for
                                // no result.
                                if(listener != null)
                                    listener.onSuccess(map);
                            }
                        }
                    } catch (JSONException e) {
                        // A JSONException here is printed and no callback follows.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Only transport failures reach onFail; server-side rejections without a ticket
                // produce no callback.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The network error passes through dealRequestVolleyError before reaching
                    // onFail.
                    if(listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        } catch (Exception e) {

        }
    }

    /*
    * 获取单点地址方法
    * */
    public static void getGDFRPageNameByHttp(final GDRequestListener listener){
        // The method reads one entry from a lookup table, picked by a type code and an item code.
        try {

            // The same lookup endpoint is also used by getGDMyPageNameByHttp; only lookupTypeCode
            // differs.
            String url = UrlConstants.MP_HOST + "com.sie.gddc.gdpub.pub.getLookupCodeInfo.biz.ext";

            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();
            // "FR_FARWARD_URL" is sent exactly as written; the server matches the string as
            // spelled.
            params.put("lookupTypeCode", "FR_FARWARD_URL");
            // The lookup code "FORWARD_URL" is shared with the other lookup call, so the type code
            // alone tells the two entries apart.
            params.put("lookupCode", "FORWARD_URL");

            // 发送请求
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(org.json.JSONObject response) {
                    // Success depends only on the shape of the response; no errCode is checked.
                    try {
                        if (response != null) {
                            if (response.has("lookupCodeInfo") && !response.isNull("lookupCodeInfo") && response.get("lookupCodeInfo") != null) {
                                // The cast assumes lookupCodeInfo is a JSON object; a different
                                // type would throw ClassCastException, which the JSONException
                                // handler does not catch.
                                org.json.JSONObject object = (JSONObject) response.get("lookupCodeInfo");
                                // org.json's get throws JSONException when LOOKUP_NAME is missing,
                                // so an entry without it ends in the catch below with no callback,
                                // not in a false branch here.
                                if(object.get("LOOKUP_NAME") != null){
                                    // String.valueOf turns a JSON null into the text "null"
                                    // instead of skipping it.
                                    String lookupName = String.valueOf(object.get("LOOKUP_NAME"));

                                    // The success map carries only "lookupName".
                                    Map<String ,Object> map = new HashMap<>();
                                    map.put("lookupName",lookupName);

                                    // onSuccess is called only after a LOOKUP_NAME has been read.
                                    if(listener != null)
                                        listener.onSuccess(map);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A JSONException, including a missing LOOKUP_NAME, is printed and no
                        // callback fires.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Transport errors are the only path to onFail in this method.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The message passes through dealRequestVolleyError before it reaches the
                    // caller.
                    if(listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        } catch (Exception e) {

        }
    }

    /*
    * 校验扫描地址是否在白名单内
    * */
    public static void getGDWhiteNameListByHttp(final String url, final GDRequestListener listener){
        // The scanned address is sent to the server, which answers with an errCode; this method
        // does not judge it.
        try {

            // The local name requestUrl keeps the endpoint apart from the url parameter, which is
            // the address being checked.
            String requestUrl = UrlConstants.MP_HOST + "com.sie.gddc.gdpub.scan.checkInfo.biz.ext";

            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();
            // A null url removes the key under org.json's put rules, so the server gets an empty
            // request body.
            params.put("url", url);

            // 发送请求
            RequestUtils.rest(requestUrl, params, new Response.Listener<JSONObject>() {
                // No JSON access here can throw a checked exception, so this listener needs no
                // try.
                @Override
                public void onResponse(org.json.JSONObject response) {
                    // Business results always arrive through onSuccess; callers have to read
                    // "errCode" in the map to tell allowed from rejected.
                    Map<String ,Object> map = new HashMap<>();
                    if(response != null){
                        // optString gives "" when errCode is missing, so callers see an empty
                        // code, not a null value.
                        String errCode = response.optString("errCode");

                        map.put("errCode",errCode);

                    }else {
                        // A null response is reported as errCode "F" so callers can treat it like
                        // a server rejection.
                        map.put("errCode","F");
                    }

                    // onSuccess fires for every non-error response, whatever errCode it carries.
                    if(listener != null)
                        listener.onSuccess(map);
                }
            }, new Response.ErrorListener() {
                // Only a transport failure takes the onFail path here.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The network message goes through dealRequestVolleyError.
                    if(listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        } catch (Exception e) {

        }
    }

    /*
    * 获取我的单点地址方法
    * */
    public static void getGDMyPageNameByHttp(final GDRequestListener listener){
        // It reads the same lookup as getGDFRPageNameByHttp but for the "my" forward address.
        try {

            // The endpoint is shared with getGDFRPageNameByHttp.
            String url = UrlConstants.MP_HOST + "com.sie.gddc.gdpub.pub.getLookupCodeInfo.biz.ext";

            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();
            // The lookup type "MY_FORWARD_URL" is the only difference from getGDFRPageNameByHttp's
            // request.
            params.put("lookupTypeCode", "MY_FORWARD_URL");
            params.put("lookupCode", "FORWARD_URL");

            // 发送请求
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                // Success depends on lookupCodeInfo holding a LOOKUP_NAME; errCode is not read.
                @Override
                public void onResponse(org.json.JSONObject response) {
                    // The try catches the JSONException that get() throws for a missing key.
                    try {
                        if (response != null) {
                            if (response.has("lookupCodeInfo") && !response.isNull("lookupCodeInfo") && response.get("lookupCodeInfo") != null) {
                                // The cast requires lookupCodeInfo to be a JSON object.
                                org.json.JSONObject object = (JSONObject) response.get("lookupCodeInfo");
                                // A missing LOOKUP_NAME makes get() throw, which ends in the catch
                                // below without a callback.
                                if(object.get("LOOKUP_NAME") != null){
                                    String lookupName = String.valueOf(object.get("LOOKUP_NAME"));

                                    // The map uses the same "lookupName" key as the other lookup
                                    // method, so one handler can read both.
                                    Map<String ,Object> map = new HashMap<>();
                                    map.put("lookupName",lookupName);

                                    // The listener may be null, in which case the value is read
                                    // and dropped.
                                    if(listener != null)
                                        listener.onSuccess(map);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Response errors are printed and not passed on.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Network failures reach onFail after dealRequestVolleyError processes the
                // message.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        } catch (Exception e) {

        }
    }

    /*
    * 获取文章评论列表
    * @param userId    当前用户Id
    * @param sourceId  文章Id
    * @param sourceCode 类型
    * */
    public static void queryComment(final long userId, final String sourceId, String sourceCode,
        final int begin, final GDRequestListener listener){
        // The method returns article totals and the comment list in one map; the server decides
        // what is filled in.
        try{
            // 后台接口
            String url = UrlConstants.MP_HOST + "com.dorlaria.gddc.comment.queryComment.biz.ext";

            // json转成对象
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();
            // userId is sent as a number here, while queryMyComment sends it as a string.
            params.put("userId", userId);
            params.put("sourceId", sourceId);
            // sourceCode is not declared final because the listener never uses it; it is only read
            // while the parameters are built.
            params.put("sourceCode", sourceCode);

            // 设置分页参数
            params.put("page/length", 1000);//page length
            // begin is the paging offset, and with the fixed length of 1000 one call usually
            // returns every comment from that offset on.
            params.put("page/begin", begin);

            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(org.json.JSONObject response) {
                    // A null response fires no callback.
                    if (response != null) {
                        try {
                                // No errCode check is made: any non-null response that parses
                                // becomes onSuccess, even if every key below is missing.
                                Map <String,Object> map = new HashMap<>();

                                // Page is parsed from the nested object so callers can read the
                                // server's paging state.
                                if(response.has("page") && !response.isNull("page") && response.get("page") != null){
                                    Page page = gson.fromJson(response.get("page").toString(), Page.class);
                                    if(page != null)
                                        map.put("page",page);
                                }

                                // readTotal, pariseTotal, commTotal and isParise are cast to
                                // String, so the server is expected to send them as text.
                                if(response.has("readTotal") && !response.isNull("readTotal") && response.get("readTotal") != null){
                                    String readTotal = (String) response.get("readTotal");
                                    map.put("readTotal",readTotal);
                                }
                                // Each total is optional; a missing one leaves its key out of the
                                // map.
                                if(response.has("pariseTotal") && !response.isNull("pariseTotal") && response.get("pariseTotal") != null){
                                    String pariseTotal = (String) response.get("pariseTotal");
                                    map.put("pariseTotal",pariseTotal);
                                }
                                // commTotal is copied on its own, so it can differ from the size
                                // of commentData, which is capped by the page length.
                                if(response.has("commTotal") && !response.isNull("commTotal") && response.get("commTotal") != null){
                                    String commTotal = (String) response.get("commTotal");
                                    map.put("commTotal",commTotal);
                                }
                                // isParise is passed on as the server's string; this method does
                                // not interpret it.
                                if(response.has("isParise") && !response.isNull("isParise") && response.get("isParise") != null){
                                    String isParise = (String) response.get("isParise");
                                    map.put("isParise",isParise);
                                }

                                // commentData is read only when it is present and not JSON null;
                                // otherwise the map has no "commentData" key rather than an empty
                                // list.
                                if (response.has("commentData") && !response.isNull("commentData") && response.get("commentData") != null) {

                                    // getJSONArray throws JSONException if the value is not an
                                    // array.
                                    JSONArray field = response.getJSONArray("commentData");
                                    // json转成对象
                                    Type type = new TypeToken<List<GdNewsCommentV>>(){}.getType();
                                    List<GdNewsCommentV> data = gson.fromJson(field.toString(), type);
                                    // An empty JSON array gives an empty list, so callers can tell
                                    // "no comments" apart from a missing key.
                                    map.put("commentData",data);

                                }
                                // Success is reported whatever the server's errCode is.
                                if(listener != null)
                                    listener.onSuccess(map);

                        } catch (JSONException e) {
                            // A parse failure is printed and the listener is never called.
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Network failures reach onFail through dealRequestVolleyError.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // 网络访问失败
                    if(listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        }catch (Exception e){
        }
    }

    /*
    * 新闻公告阅读记录
    * @param  userID        当前用户账号
    * @param  sourceCode    来源编码
    * @param  sourceId      来源ID
    * @param  recordType    临时表编码
    * @param  recordId      临时表ID
    * */
    public static void saveReadRecord(final String userId, final String sourceId, final String recordType,
          final long recordId, final String sourceCode,final GDRequestListener listener){
        // The call records that an article was read and returns the stored record on success.
        try {

            // 后台接口
            String url = UrlConstants.MP_HOST + "com.dorlaria.gddc.comment.saveReadRecord.biz.ext";

            // json转成对象
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();
            // userId is sent as a string here, unlike getDocInfoList, where it is a number.
            params.put("userId", userId);

            // The record fields use flat "record/..." keys with a literal slash, as the comment
            // endpoints expect.
            params.put("record/recordType", recordType);
            // recordId is sent as a JSON number because it is a long.
            params.put("record/recordId",recordId);
            params.put("record/sourceCode",sourceCode);
            // sourceId and sourceCode together name the article the read belongs to.
            params.put("record/sourceId",sourceId);


            // 发送请求
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(org.json.JSONObject response) {
                    try {
                        // A null response or a missing errCode fires no callback.
                        if (response != null) {
                            if (response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null) {
                                String errCode = String.valueOf(response.get("errCode"));
                                // Only "S" counts as success; the map then holds the saved record
                                // if the server returns one.
                                if ("S".equals(errCode)) {
                                    Map<String,Object> map = new HashMap<>();

                                    // The read record is parsed into GdNewsPariseRecord, the same
                                    // bean type the like calls return.
                                    if (response.has("record") && !response.isNull("record") && response.get("record") != null) {
                                        GdNewsPariseRecord record = gson.fromJson(response.get("record").toString(), GdNewsPariseRecord.class);
                                        // A JSON object that Gson maps to null is left out instead
                                        // of being stored as null.
                                        if(record != null)
                                            map.put("record",record);
                                    }
                                    if(listener != null)
                                        listener.onSuccess(map);
                                } else {
                                    // The failure path copies errMsg, with an empty string as
                                    // fallback.
                                    String errMsg = "";
                                    if(response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null){
                                        errMsg = String.valueOf(response.get("errMsg"));
                                    }
                                    if (listener != null)
                                        listener.onFail(errMsg);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A JSONException is printed with no callback.
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                // Network errors are passed on after dealRequestVolleyError.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        } catch (Exception e) {

        }
    }

    /*
    * 新闻公告点赞记录
    * @param  userID        当前用户账号
    * @param  sourceCode    来源编码
    * @param  sourceId      来源ID
    * @param  recordType    临时表编码
    * @param  recordBy      点赞人
    * @param  status        点赞状态
    * */
    public static void savePariseRecord(final String userId, final String sourceId, final String sourceCode,
        final String recordType, final long recordBy, final String status,final GDRequestListener listener){
        // The like record for an article is saved, and the server's stored record is returned on
        // success.
        try {

            // 后台接口
            String url = UrlConstants.MP_HOST + "com.dorlaria.gddc.comment.savePariseRecord.biz.ext";

            // json转成对象
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();
            // userId is a string parameter, separate from recordBy, which is a numeric id.
            params.put("userId", userId);

            // The record fields are sent as flat slash-named keys.
            params.put("record/recordType", recordType);
            params.put("record/sourceId",sourceId);
            params.put("record/sourceCode",sourceCode);
            // status carries the like state as a string chosen by the caller; this method does not
            // validate it.
            params.put("record/status",status);
            // recordBy is sent as a JSON number.
            params.put("record/recordBy",recordBy);

            // 发送请求
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(org.json.JSONObject response) {
                    try {
                        // No callback fires for a null response.
                        if (response != null) {
                            if (response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null) {
                                String errCode = String.valueOf(response.get("errCode"));
                                // On "S" the map may hold "record"; on any other code onFail gets
                                // the server's message.
                                if ("S".equals(errCode)) {
                                    Map<String,Object> map = new HashMap<>();

                                    // The returned record is parsed as GdNewsPariseRecord.
                                    if (response.has("record") && !response.isNull("record") && response.get("record") != null) {
                                        GdNewsPariseRecord record = gson.fromJson(response.get("record").toString(), GdNewsPariseRecord.class);
                                        if(record != null)
                                            map.put("record",record);
                                    }
                                    // onSuccess fires on "S" even if no record came back.
                                    if(listener != null)
                                        listener.onSuccess(map);
                                } else {
                                    // An empty string is the fallback when errMsg is missing.
                                    String errMsg = "";
                                    if(response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null){
                                        errMsg = String.valueOf(response.get("errMsg"));
                                    }
                                    if (listener != null)
                                        listener.onFail(errMsg);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure is printed and not reported.
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                // Network failures go through dealRequestVolleyError.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        } catch (Exception e) {

        }
    }

    /*
    * 评论点赞方法
    * @param  userID        当前用户账号
    * @param  sourceCode    来源编码
    * @param  sourceId      来源ID
    * @param  recordType    临时表编码
    * @param  recordBy      点赞人
    * @param  status        点赞状态
    * @param  relId         评论ID
    * @param  relType       评论类型
    * */
    public static void saveCommentParise(final String userId, final String sourceId, final String sourceCode,
         final String recordType, final long recordBy, final String status, final String relId,
         final String relType,final GDRequestListener listener){
        // This is savePariseRecord's request with two more fields that point the like at one
        // comment.
        try{
            // 后台接口
            String url = UrlConstants.MP_HOST + "com.dorlaria.gddc.comment.saveCommentParise.biz.ext";

            // json转成对象
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();
            // userId is sent as a string.
            params.put("userId", userId);

            // The shared record fields match savePariseRecord, so the server stores both kinds in
            // the same record shape.
            params.put("record/recordType", recordType);
            params.put("record/sourceId",sourceId);
            params.put("record/sourceCode",sourceCode);
            params.put("record/status",status);
            // recordBy is a numeric id and is sent as a JSON number.
            params.put("record/recordBy",recordBy);
            // relId and relType are what make this a comment like rather than an article like.
            params.put("record/relId",relId);
            params.put("record/relType",relType);

            // 发送请求
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(org.json.JSONObject response) {
                    try {
                        // A null response or a missing errCode ends without a callback.
                        if (response != null) {
                            if (response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null) {
                                String errCode = String.valueOf(response.get("errCode"));
                                // Success requires errCode "S".
                                if ("S".equals(errCode)) {
                                    Map<String,Object> map = new HashMap<>();

                                    // The record is parsed only when present and not JSON null.
                                    if (response.has("record") && !response.isNull("record") && response.get("record") != null) {
                                        GdNewsPariseRecord record = gson.fromJson(response.get("record").toString(), GdNewsPariseRecord.class);
                                        if(record != null)
                                            map.put("record",record);
                                    }
                                    // onSuccess fires on "S" whether or not a record was added.
                                    if(listener != null)
                                        listener.onSuccess(map);
                                } else {
                                    // The failure message defaults to an empty string.
                                    String errMsg = "";
                                    if(response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null){
                                        errMsg = String.valueOf(response.get("errMsg"));
                                    }
                                    if (listener != null)
                                        listener.onFail(errMsg);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A JSONException here is only printed.
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                // Network errors reach onFail through dealRequestVolleyError.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        }catch (Exception e){
            // An exception while building the request is printed; no callback fires.
            e.printStackTrace();
        }
    }

    /*
    * 评论内容保存
    * @param  userId        用户账号
    * @param  docName       文章名称
    * @param  sourceId      文章Id
    * @param  commentBy     评论人
    * @param  content       评论内容
    * @param  status        评论状态
    * @param  sourceCode    文章来源code
    * @param  isShow        是否展示评论
    * */
    public static void saveComment(final String userId, final String docName, final String sourceId, final long commentBy,
             final String content,final String sourceCode,final String status, final String isShow,
             final GDRequestListener listener){
        // The comment is saved with the fields below, and on success the stored comment is
        // returned.
        try {

            // 后台接口
            String url = UrlConstants.MP_HOST + "com.dorlaria.gddc.comment.saveComment.biz.ext";

            // json转成对象
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();
            // userId is sent as a string, next to commentBy, which is the numeric id of the
            // author.
            params.put("userId", userId);

            // The comment fields go out as flat "comment/..." keys.
            params.put("comment/sourceId", sourceId);
            // commentBy is sent as a JSON number.
            params.put("comment/commentBy",commentBy);
            params.put("comment/content",content);
            // In the signature sourceCode comes before status, so callers must follow the
            // parameter order, not the order in the doc comment.
            params.put("comment/sourceCode",sourceCode);
            params.put("comment/docName",docName);
            // status and isShow are strings chosen by the caller and sent as given; this method
            // does not check them.
            params.put("comment/status",status);
            params.put("comment/isShow",isShow);

            // 发送请求
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(org.json.JSONObject response) {
                    try {
                        // A null response fires no callback.
                        if (response != null) {
                            if (response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null) {
                                String errCode = String.valueOf(response.get("errCode"));
                                // Only "S" leads to onSuccess.
                                if ("S".equals(errCode)) {
                                    Map<String,Object> map = new HashMap<>();

                                    // The comment is parsed only when present and not JSON null.
                                    if (response.has("comment") && !response.isNull("comment") && response.get("comment") != null) {
                                        // The returned comment is parsed as GdNewsComment, not the
                                        // GdNewsCommentV type the query methods use.
                                        GdNewsComment comment = gson.fromJson(response.get("comment").toString(), GdNewsComment.class);
                                        if(comment != null)
                                            map.put("comment",comment);
                                    }
                                    // onSuccess fires on "S" even if no comment object came back.
                                    if(listener != null)
                                        listener.onSuccess(map);
                                } else {
                                    // errMsg falls back to an empty string.
                                    String errMsg = "";
                                    if(response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null){
                                        errMsg = String.valueOf(response.get("errMsg"));
                                    }
                                    if (listener != null)
                                        listener.onFail(errMsg);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors are printed only.
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                // Network errors reach onFail through dealRequestVolleyError.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        } catch (Exception e) {

        }
    }

    /*
    * 获取queryId
    * @param  userId        用户账号
    * */
    public static void getProtalQueryAccount(final String userId,final GDRequestListener listener){
        // The call asks the server for the queryId tied to the given user.
        try {

            // 后台接口
            String url = UrlConstants.MP_HOST + "com.dorlaria.gddc.portalutils.getProtalQueryAccount.biz.ext";

            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();
            // userId is sent as a string.
            params.put("userId", userId);


            // 发送请求
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                // No errCode check is made; the queryId field alone decides success.
                @Override
                public void onResponse(org.json.JSONObject response) {
                    // A null response fires no callback.
                    if (response != null) {
                        try {
                            // A missing or JSON-null queryId goes to onFail with the text "error",
                            // the only fixed message any method here sends.
                            if (response.has("queryId") && !response.isNull("queryId") && response.get("queryId") != null) {
                                Map<String ,Object> map =new HashMap<>();

                                // String.valueOf accepts either a numeric or a string queryId.
                                String queryId = String.valueOf(response.get("queryId"));

                                // The success map holds only "queryId".
                                map.put("queryId",queryId);

                                // The listener may be null.
                                if(listener != null)
                                    listener.onSuccess(map);
                            }else{
                                // This onFail message is the literal "error", not something the
                                // server sent.
                                if(listener != null)
                                    listener.onFail("error");
                            }

                        } catch (JSONException e) {
                            // A JSONException is printed with no callback.
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Network failures go through dealRequestVolleyError.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // 网络访问失败
                    if(listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        } catch (Exception e) {

        }
    }

    /*
        * 获取我的文章评论列表
        * @param userId    当前用户Id
        * @param sourceId  文章Id
        * @param sourceCode 类型
        * */
    public static void queryMyComment(final String userId, final String sourceId, String sourceCode,
           final int begin, final GDRequestListener listener){
        // Request and response handling are the same as queryComment, but the endpoint returns the
        // current user's comments.
        try{
            // 后台接口
            String url = UrlConstants.MP_HOST + "com.dorlaria.gddc.comment.queryMyComment.biz.ext";

            // json转成对象
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();
            // userId is sent as a string here, while queryComment sends a number.
            params.put("userId", userId);
            params.put("sourceId", sourceId);
            // sourceCode is only read while building the parameters, so it need not be final.
            params.put("sourceCode", sourceCode);

            // 设置分页参数
            params.put("page/length", 1000);//page length
            // begin is the paging offset.
            params.put("page/begin", begin);

            // No errCode check follows; any parsable non-null response becomes onSuccess.
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(org.json.JSONObject response) {
                    // A null response fires no callback.
                    if (response != null) {
                        try {
                            // The map keys match queryComment's, so one display routine can handle
                            // both.
                            Map <String,Object> map = new HashMap<>();

                            // Page is parsed from the nested object.
                            if(response.has("page") && !response.isNull("page") && response.get("page") != null){
                                Page page = gson.fromJson(response.get("page").toString(), Page.class);
                                if(page != null)
                                    map.put("page",page);
                            }

                            // The totals are cast to String, so the server is expected to send
                            // them as text.
                            if(response.has("readTotal") && !response.isNull("readTotal") && response.get("readTotal") != null){
                                String readTotal = (String) response.get("readTotal");
                                map.put("readTotal",readTotal);
                            }
                            // Missing totals leave their keys out of the map.
                            if(response.has("pariseTotal") && !response.isNull("pariseTotal") && response.get("pariseTotal") != null){
                                String pariseTotal = (String) response.get("pariseTotal");
                                map.put("pariseTotal",pariseTotal);
                            }
                            // commTotal is copied as sent and is not worked out from the list.
                            if(response.has("commTotal") && !response.isNull("commTotal") && response.get("commTotal") != null){
                                String commTotal = (String) response.get("commTotal");
                                map.put("commTotal",commTotal);
                            }
                            // isParise is passed on unchanged.
                            if(response.has("isParise") && !response.isNull("isParise") && response.get("isParise") != null){
                                String isParise = (String) response.get("isParise");
                                map.put("isParise",isParise);
                            }

                            // commentData is parsed only when present and not JSON null.
                            if (response.has("commentData") && !response.isNull("commentData") && response.get("commentData") != null) {

                                // getJSONArray throws JSONException if the value is not an array.
                                JSONArray field = response.getJSONArray("commentData");
                                // json转成对象
                                Type type = new TypeToken<List<GdNewsCommentV>>(){}.getType();
                                List<GdNewsCommentV> data = gson.fromJson(field.toString(), type);
                                // An empty array gives an empty list under "commentData".
                                map.put("commentData",data);

                            }
                            // onSuccess fires whatever the server's errCode is.
                            if(listener != null)
                                listener.onSuccess(map);

                        } catch (JSONException e) {
                            // A parse failure is printed and not reported.
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Network errors go through dealRequestVolleyError.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // 网络访问失败
                    if(listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        }catch (Exception e){
        }
    }

    /*
        * 更新评论状态
        * @param commentId 评论Id
        * @param status    评论更改状态
        * */
    public static void updateCommentStatus(final String commentId, final String status,final GDRequestListener listener){
        // The call sends a comment id and its new status, and on success fills the map the same
        // way getUserByUserCode does.
        try {
            // 后台接口
            String url = UrlConstants.MP_HOST + "com.dorlaria.gddc.comment.updateCommentStatus.biz.ext";

            // json转成对象
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            // 设置传递参数
            org.json.JSONObject params = new org.json.JSONObject();
            // commentId is sent as a string.
            params.put("commentId", commentId);
            // status is sent unchecked; the server decides which values it accepts.
            params.put("status",status);

            // 发送请求
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(org.json.JSONObject response) {
                    // A null response fires no callback.
                    if (response != null) {
                        try {
                            // A missing errCode leads to onFail("").
                            if(response.has("errCode") && !response.isNull("errCode")&& response.get("errCode") != null){
                                String errCode = String.valueOf(response.get("errCode"));
                                // Only "S" counts as success.
                                if("S".equals(errCode)){
                                    Map<String ,Object> map = new HashMap<>();

                                    // The success map is empty unless the response includes a
                                    // "user" object.
                                    if (response.has("user") && !response.isNull("user") && response.get("user") != null) {
                                        MpUsers user = gson.fromJson(response.get("user").toString(), MpUsers.class);
                                        if (user != null) {
                                            map.put("user",user);
                                        }
                                    }
                                    // onSuccess fires on "S" even when the map is empty.
                                    if(listener != null)
                                        listener.onSuccess(map);
                                }else {
                                    // The server's errMsg is not read, so failures come through as
                                    // an empty string.
                                    if(listener != null)
                                        listener.onFail("");
                                }
                            }else {
                                if(listener != null)
                                    listener.onFail("");
                            }

                        } catch (Exception e) {
                            // Catching Exception here also traps Gson parse errors; after the
                            // stack trace no callback fires.
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Network errors reach onFail through dealRequestVolleyError.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // 网络访问失败
                    if(listener != null)
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Every method in the class reports through this one interface, and at most one of its methods
     * is called per request. In several cases, such as a null response or a JSON error, neither is
     * called.
     */
    public interface GDRequestListener{
        /**
         * The map's keys depend on the method, for example "result", "user", "ticket",
         * "lookupName", "queryId" or "commentData". A key can be missing even on success, so check
         * for it before use.
         */
        void onSuccess(Map <String ,Object> map);

        /**
         * errMsg may be the server's text, an empty string, the literal "error", a JSONException
         * message or a processed network message. In getKey it can be null when the network error
         * has no message.
         */
        void onFail(String errMsg);
    }

}
