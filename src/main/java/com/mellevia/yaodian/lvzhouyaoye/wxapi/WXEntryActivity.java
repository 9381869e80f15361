/*
 * Handles the result WeChat returns after a login or share request. onCreate builds the SDK object
 * and has it parse the launching intent, which calls back into onResp. onResp shows a failure or
 * success toast by response type. On a successful login it sends the returned code to the
 * access_token endpoint with OkGo and posts the unionid from the reply as a SetUnionidEvent on the
 * default EventBus. The activity finishes after each response.
 */
package com.mellevia.yaodian.lvzhouyaoye.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.mellevia.yaodian.yuanzhilindayaofang.SetUnionidEvent;
import com.mellevia.yaodian.yuanzhilindayaofang.utils.Constant;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Compared with baseResp.getType(); a response of any other type gets no toast but still
     * finishes the activity.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    private IWXAPI wxApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        wxApi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
        wxApi.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any code other than ERR_OK, a user cancel included, only shows a failure toast and posts
        // nothing.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            switch (baseResp.getType()) {
                case RETURN_MSG_TYPE_LOGIN:
                    Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                    break;
                case RETURN_MSG_TYPE_SHARE:
                    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            switch (baseResp.getType()) {
                case RETURN_MSG_TYPE_LOGIN:
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                    // The cast holds only for login responses, which the SDK returns as
                    // SendAuth.Resp.
                    String code = ((SendAuth.Resp)baseResp).code;

                    GetRequest<String> request = OkGo.<String>get("https://api.weixin.qq.com/sns/oauth2/access_token");
                    request.params("appid", Constant.WX_APP_ID);
                    request.params("secret","YOUR_WX_APP_SECRET");
                    request.params("code",code);
                    request.params("grant_type","authorization_code");

                    request.execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {

                            try {
                                JSONObject  jsonObject = new JSONObject(response.body());
                                // getString throws JSONException when unionid is absent, so a
                                // reply without it, such as an error body, ends in the catch with
                                // a login-failed toast and no event.
                                String unionid = jsonObject.getString("unionid");

                                EventBus.getDefault().post(new SetUnionidEvent(unionid));

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                    break;
                case RETURN_MSG_TYPE_SHARE:
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        // Called without waiting for the token request, which keeps running and calls onSuccess
        // later.
        finish();
    }
}
