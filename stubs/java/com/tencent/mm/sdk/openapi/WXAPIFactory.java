/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves under this package.
 * WeChat is a sign-in and billing service that can't be had here, so this only plays its part of
 * answering: WeChat starts the app's entry activity with its answer in the intent's extras, under
 * this stand-in's own keys:
 *   EXTRA_TYPE     (int)    the answer's type: 1 login (SendAuth.Resp), 2 share, 5 pay
 *   EXTRA_ERR_CODE (int)    its error code, 0 (ERR_OK) when it went through; an answer without it
 *                           gets -1, WeChat's general error: 0 only when the answer says 0
 *   EXTRA_CODE     (String) for a login, the code to trade for the user's unionid
 * handleIntent hands that answer to onResp; an intent with no answer calls nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    public static final String EXTRA_TYPE = "wx_resp_type";
    public static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    public static final String EXTRA_CODE = "wx_resp_code";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                int type = intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp;
                if (type == SendAuth.Resp.TYPE) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    resp = auth;
                } else {
                    resp = new BaseResp(type);
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
