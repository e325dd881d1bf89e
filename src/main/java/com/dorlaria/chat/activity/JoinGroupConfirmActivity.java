package com.dorlaria.chat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码加群需群主确认：填写申请说明后提交申请
 */
public class JoinGroupConfirmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_group_confirm);
        findViewById(R.id.btn_join_group_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply(((EditText) findViewById(R.id.et_join_group_desc)).getText().toString().trim());
            }
        });
    }

    @Override
    protected void createCenterTitle() {
        createCenterTitle(getString(R.string.join_group_confirm));
    }

    @Override
    protected void registerRequestHandler() {
    }

    private void apply(String desc) {
        if (!NetworkUtils.checkNet(this)) {
            toast(getString(R.string.request_nonetwork));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("groupId", getIntent().getLongExtra("groupId", 0));
            body.put("invitationFrom", getIntent().getLongExtra("invitationFrom", 0));
            body.put("userId", BaseApp.getUserId());
            if (!TextUtils.isEmpty(desc)) {
                body.put("desc", desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showMask();
        RequestUtils.rest(UrlConstants.MP_HOST + "com.dorlaria.chat.group.applyJoinGroup.biz.ext", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideMask();
                if ("S".equalsIgnoreCase(response.optString("errCode"))) {
                    toast(getString(R.string.apply_join_group_success_confirm));
                    finish();
                } else {
                    String errMsg = response.optString("errMsg");
                    toast(TextUtils.isEmpty(errMsg) ? getString(R.string.apply_join_group_fail) : errMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideMask();
                toast(getString(R.string.apply_join_group_fail));
            }
        });
    }
}
