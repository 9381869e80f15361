/*
 * Relays WeChat payment results to the app: onCreate, and onNewIntent when the activity is reused,
 * pass the intent to the SDK, which calls onResp. Pay responses post a WxPayEvent carrying the raw
 * error code on the default EventBus, which leaves subscribers to judge the outcome; every other
 * type is only logged. The activity finishes after each response.
 */
package com.mellevia.yaodian.kangrendedayaofang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mellevia.yaodian.yuanzhilindayaofang.WxPayEvent;
import com.mellevia.yaodian.yuanzhilindayaofang.utils.Constant;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        wxApi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
        wxApi.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // onCreate does not run again for a reused instance, so this is the only path by which a
        // later intent reaches onResp.
        wxApi.handleIntent(intent, this);//必须调用此句话
    }


    //微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq req) {
    }

    //如果第三方主动向微信发送请求，微信执行完后会有回应，回应将回调到onResp方法
    @Override
    public void onResp(BaseResp resp) {
        Log.e("onResp", resp.getType() + "");
        // 5: pay response
        if (resp.getType() == 5) {
            EventBus.getDefault().post(new WxPayEvent(resp.errCode));
        }

        finish();
    }

}
