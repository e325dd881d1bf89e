/*
 * Builds JSON request bodies for three server endpoints under UrlConstants.MP_HOST: searching
 * mails, deleting items and counting failed sends. Each body goes to RequestUtils.rest with a
 * Volley success listener and an error listener. The success handlers read errCode: "S" copies
 * selected response fields into a Map for IphoneMailSendListener.onSuccess, and any other code
 * passes errMsg to onFail. Volley errors reach onFail after
 * ContactRequestUtil.dealRequestVolleyError converts the message. The methods are static and share
 * no state, so results arrive only through the listener, and a null listener drops them.
 */
package com.dorlaria.email.model.impl;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.beans.Page;
import com.dorlaria.contact.utils.ContactRequestUtil;
import com.dorlaria.email.bean.EmailExchangeModel;
import com.dorlaria.email.presenter.impl.PhoneMailSendPersenter;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless static helpers; each call sets up one request and reports back asynchronously through
 * the listener it was given.
 */
public class IphoneMailSendHttps {
    /**
     * 获取邮件信息
     * @param userId         当前用户
     * @param folderType     查询邮件类型 例如 收件箱 json-key参数 in 发件箱 out
     * @param token          服务交互令牌
     * @param begin          时间区间 开始时间
     * @param end            时间区间 结束时间
     * @param page           分页起始位置
     * @param isRead         是否读取
     * @param isAttachments  是否有附件
     * @param listener       接口回调
     */
    public static void SearchOutEmails(long userId, String folderType, String token , String begin, String end, int page, String isRead, String isAttachments, final IphoneMailSendListener listener){
        // An exception while building the body is caught here with nothing logged, and the
        // listener is never called.
        try {
            String api = UrlConstants.MP_HOST + "com.dorlaria.plugin.pushmail.ews.SearchOutEmails.biz.ext";
            // Declared final so the anonymous success listener can use it. The date pattern
            // applies to any Date fields Gson meets while parsing the list.
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId",userId);
            jsonObject.put("folderType",folderType);
            jsonObject.put("token",token);
            jsonObject.put("begin",begin);
            jsonObject.put("end",end);
            // Paging uses slash-separated keys. page is the start position, and the length is
            // fixed by PhoneMailSendPersenter.LENGTH. isCount is true, and the handler below reads
            // a total back.
            jsonObject.put("page/begin",page);
            jsonObject.put("page/length",PhoneMailSendPersenter.LENGTH);
            jsonObject.put("page/isCount",true);
            // isRead and isAttachments go through as strings, exactly as the caller passed them.
            jsonObject.put("isRead",isRead);
            jsonObject.put("isAttachments",isAttachments);

            RequestUtils.rest(api, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try
                    {
                        // A null response, or one without a non-null errCode, calls neither
                        // onSuccess nor onFail.
                        if(response!=null){
                            if(response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null) {
                                String errCode = String.valueOf(response.get("errCode"));
                                if("S".equals(errCode)) {//请求成功
                                    // Each key (list, total, errMsg, bindStatus) is added only
                                    // when the response carries it, so consumers must expect any
                                    // of them to be missing.
                                    Map<String, Object> result = new HashMap<>();
                                    if(response.has("list") && !response.isNull("list") && response.get("list") != null) {
                                        JSONArray list = response.getJSONArray("list");
                                        // An empty array adds no list key at all, so "no mails"
                                        // shows up as an absent key rather than an empty list.
                                        if(list.length() > 0) {
                                            // The TypeToken keeps the generic element type so Gson
                                            // builds EmailExchangeModel objects rather than
                                            // untyped maps.
                                            List<EmailExchangeModel> entity = gson.fromJson(list.toString(), new TypeToken<List<EmailExchangeModel>>() {}.getType());
                                            if(null != entity){
                                                result.put("list", entity);
                                            }
                                        }
                                    }

                                    if(response.has("total") && !response.isNull("total") && response.get("total") != null) {
                                        Object total = response.get("total");
                                        if(total != null) {
                                            // total is parsed from its string form, so a JSON
                                            // number 25 and the string "25" both become Integer
                                            // 25. A non-numeric value throws
                                            // NumberFormatException, which the catch below prints
                                            // without calling the listener.
                                            result.put("total", Integer.parseInt(String.valueOf(total)));
                                        }
                                    }

                                    if(response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null) {
                                        String errMsg = String.valueOf(response.get("errMsg"));
                                        result.put("errMsg", errMsg);
                                    }
                                    //状态
                                    if(response.has("bindStatus") && !response.isNull("bindStatus") && response.get("bindStatus") != null) {
                                        String bindStatus = String.valueOf(response.get("bindStatus"));
                                        result.put("bindStatus", bindStatus);
                                    }
                                    if(listener != null) {
                                        listener.onSuccess(result);
                                    }
                                } else {//请求失败
                                    // Stays empty when the failure response has no usable errMsg,
                                    // so onFail may receive "".
                                    String errMsg = "";
                                    if(response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null) {
                                        errMsg = String.valueOf(response.get("errMsg"));
                                    }
                                    if(listener != null) {
                                        listener.onFail(errMsg);
                                    }
                                }
                            }

                        }
                    }
                    catch (Exception e)
                    {
                        // Parsing errors are only printed; no listener method is called, so the
                        // caller gets no signal.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(listener != null) {
                        // Network and HTTP failures pass the Volley message through
                        // ContactRequestUtil before it reaches onFail.
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 删除邮件
     * @param userId
     * @param listener
     */
    public static void deleteItems(long userId, List<String> list, final IphoneMailSendListener listener){
        // On success the result map holds only errMsg and bindStatus, each when present; the
        // deleted ids are not echoed back.
        try {
            String api = UrlConstants.MP_HOST + "com.dorlaria.plugin.pushmail.ews.deleteItems.biz.ext";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId",userId);
            // The ids are sent as a JSON array under uniqueIds, in the order of the given list.
            jsonObject.put("uniqueIds",new JSONArray(list));
            RequestUtils.rest(api, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try
                    {
                        if(response!=null){
                            if(response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null) {
                                String errCode = String.valueOf(response.get("errCode"));
                                // Created before the errCode check but filled and delivered only
                                // on the success branch.
                                Map<String, Object> result = new HashMap<>();
                                if("S".equals(errCode)) {//请求成功

                                    if(response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null) {
                                        String errMsg = String.valueOf(response.get("errMsg"));
                                        result.put("errMsg", errMsg);
                                    }
                                    //状态
                                    if(response.has("bindStatus") && !response.isNull("bindStatus") && response.get("bindStatus") != null) {
                                        String bindStatus = String.valueOf(response.get("bindStatus"));
                                        result.put("bindStatus", bindStatus);
                                    }

                                    if(listener != null) {
                                        listener.onSuccess(result);
                                    }
                                } else {//请求失败
                                    String errMsg = "";
                                    if(response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null) {
                                        errMsg = String.valueOf(response.get("errMsg"));
                                    }
                                    if(listener != null) {
                                        listener.onFail(errMsg);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(listener != null) {
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                    }
                }
            });
        } catch (Exception e) {
            // Unlike the other two methods, a failure while building this request is printed.
            e.printStackTrace();
        }
    }
    /**
     * 获取发送失败的邮件数量
     * @param userId
     * @param listener
     */
    public static void getSendFailCount(String inout,long userId,String begin,String end,Page page, final IphoneMailSendListener listener){
        try {
            String api = UrlConstants.MP_HOST + "com.dorlaria.plugin.pushmail.ews.getSendFailCount.biz.ext";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId",userId);

            // The inout argument is sent under the key inOUt, spelled exactly this way.
            jsonObject.put("inOUt",inout);
            jsonObject.put("begin",begin);
            jsonObject.put("end",end);
            // Paging always starts at position 0 with the fixed PhoneMailSendPersenter.LENGTH.
            jsonObject.put("page/begin",0);
            jsonObject.put("page/length",PhoneMailSendPersenter.LENGTH);
            jsonObject.put("page/isCount",true);
            RequestUtils.rest(api, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try
                    {
                        if(response!=null){
                            if(response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null) {
                                String errCode = String.valueOf(response.get("errCode"));
                                Map<String, Object> result = new HashMap<>();
                                if("S".equals(errCode)) {//请求成功

                                    if(response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null) {
                                        String errMsg = String.valueOf(response.get("errMsg"));
                                        result.put("errMsg", errMsg);
                                    }
                                    //状态
                                    if(response.has("bindStatus") && !response.isNull("bindStatus") && response.get("bindStatus") != null) {
                                        String bindStatus = String.valueOf(response.get("bindStatus"));
                                        result.put("bindStatus", bindStatus);
                                    }
                                    if(response.has("total") && !response.isNull("total") && response.get("total") != null) {
                                        // total is cast straight to Integer, so only a value
                                        // org.json holds as Integer reaches the map. Any other
                                        // type throws, and the catch below prints it without a
                                        // callback.
                                        Integer total = (Integer) response.get("total");
                                        result.put("total",total);
                                    }
                                    // bodyUrl is copied as a string alongside total, errMsg and
                                    // bindStatus.
                                    if(response.has("bodyUrl") && !response.isNull("bodyUrl") && response.get("bodyUrl") != null) {
                                        String bodyUrl = String.valueOf(response.get("bodyUrl"));
                                        result.put("bodyUrl", bodyUrl);
                                    }
                                    if(listener != null) {
                                        listener.onSuccess(result);
                                    }
                                } else {//请求失败
                                    String errMsg = "";
                                    if(response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null) {
                                        errMsg = String.valueOf(response.get("errMsg"));
                                    }
                                    if(listener != null) {
                                        listener.onFail(errMsg);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(listener != null) {
                        listener.onFail(ContactRequestUtil.dealRequestVolleyError(volleyError.getMessage()));
                    }
                }
            });
        } catch (Exception e) {

        }
    }
    /**
     * onSuccess gets the endpoint-specific map described above. onFail gets the server's errMsg,
     * an empty string, or the converted Volley message.
     */
    public interface IphoneMailSendListener {
        void onSuccess(Map<String, Object> response);
        void onFail(String errMsg);
    }


}
