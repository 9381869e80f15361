/*
 * Receives the reply WeChat sends back after a login or share request, shows a toast for the
 * outcome, and then closes. onCreate hands the launching intent to the SDK, which calls onResp on
 * this activity. After a successful login, the returned code is exchanged over HTTP for token
 * JSON, and the unionid from that JSON is posted on the default EventBus as a SetUnionidEvent.
 */
package com.mellevia.yaodian.jianminshangchengsongyao.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.mellevia.yaodian.yuanzhilindayaofang.SetUnionidEvent;
import com.mellevia.yaodian.yuanzhilindayaofang.utils.Constant;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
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
     * Created from the app id in Constant; handleIntent uses it to decode the intent that WeChat
     * delivered.
     */
    private IWXAPI wxApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        wxApi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
        wxApi.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResp(BaseResp resp) {
        // Any non-OK code, such as a cancel or a denial, lands here; types other than 1 and 2 show
        // no toast, but the activity still finishes.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            switch (resp.getType()) {
                // login
                case 1:
                    Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                    break;
                // share
                case 2:
                    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            switch (resp.getType()) {
                case 1:
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                    // The cast relies on type 1 being the auth response, which carries the code to
                    // exchange.
                    String code= ((SendAuth.Resp) resp).code;

                    OkGo.<String>get("https://api.weixin.qq.com/sns/oauth2/access_token")
                            .params("appid", Constant.WX_APP_ID)
                            .params("secret", "YOUR_WX_APP_SECRET")
                            .params("code", code)
                            .params("grant_type", "authorization_code")
                            .execute(new StringCallback() {
                                         public void onSuccess(Response<String> response) {
                                             try {
                                                 JSONObject jsonObject=new JSONObject(response.body());

                                                 // getString throws JSONException when unionid is
                                                 // absent, for example in an error reply, so the
                                                 // catch shows the login-failed toast and nothing is
                                                 // posted.
                                                 String unionid=jsonObject.getString("unionid");

                                                     EventBus.getDefault().post(new SetUnionidEvent(unionid));

                                             } catch (JSONException e) {
                                                 e.printStackTrace();
                                                 Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                             }
                                         }
                                     }
                            );



                    break;
                case 2:
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        // Reached on every path, including the login case, whose network reply arrives only after
        // this call.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {

    }
}
