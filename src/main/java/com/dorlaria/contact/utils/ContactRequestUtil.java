/*
 * Requests an SMS validation code from the server and turns Volley errors into user-facing text.
 * getValidateCode posts a JSON body and then routes every outcome into exactly one listener
 * callback: onSuccess with the code, or onFail with text. That text comes from the server's
 * errMsg, from a string resource, or from dealRequestVolleyError for network errors.
 */
package com.dorlaria.contact.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlaria.app.BaseApp;
import com.dorlaria.R;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录/账号请求工具
 */
public class ContactRequestUtil {

    /**
     * Callback for getValidateCode; for each request either onSuccess or onFail is called once.
     */
    public interface onValidateCodeListener {
        void onSuccess(String validateCode);

        void onFail(String errMsg);
    }

    /**
     * Volley 错误信息转为提示文字：连接/超时类错误提示无网络，其它提示请求失败
     */
    public static String dealRequestVolleyError(String message) {
        Context context = BaseApp.getInstance().getApplicationInstance();
        // A null message counts as a network failure. The checks are substring matches, so
        // "java.net.UnknownHostException: host" maps to request_nonetwork and any other text maps
        // to request_error.
        if (message == null || message.contains("ConnectException") || message.contains("UnknownHost")
                || message.contains("Timeout")) {
            return context.getString(R.string.request_nonetwork);
        }
        return context.getString(R.string.request_error);
    }

    /**
     * 获取短信验证码，服务端返回验证码（由页面自己校验）
     *
     * @param type 用途，1：修改密码
     */
    public static void getValidateCode(int type, final Context context, String phone, final onValidateCodeListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            params.put("mobile", phone);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever fields made
            // it in.
            e.printStackTrace();
        }
        RequestUtils.rest(UrlConstants.MP_HOST + "com.dorlaria.sysmgr.sms.getValidateCode.biz.ext", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String validateCode = response.optString("validateCode");
                // Success needs both errCode "S" and a non-empty code. An "S" response without
                // validateCode goes to onFail.
                if ("S".equals(response.optString("errCode")) && !TextUtils.isEmpty(validateCode)) {
                    listener.onSuccess(validateCode);
                } else {
                    String errMsg = response.optString("errMsg");
                    // The server's errMsg wins; when it is empty, the get_validate_code_fail
                    // resource is shown instead.
                    listener.onFail(TextUtils.isEmpty(errMsg) ? context.getString(R.string.get_validate_code_fail) : errMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // getMessage may return null, which dealRequestVolleyError reports as no network.
                listener.onFail(dealRequestVolleyError(volleyError.getMessage()));
            }
        });
    }
}
