/*
 * Forwards the result WeChat returns after a payment request as a WxPayEvent carrying its error
 * code on the default EventBus, then finishes. The SDK object built in onCreate parses the
 * launching intent, and onNewIntent hands it any later one; the SDK dispatches each to onResp.
 */
package com.mellevia.yaodian.lvzhouyaoye.wxapi;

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
        this.wxApi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
        wxApi.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the newest intent when this running activity receives
        // another.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("onResp", "" + baseResp.getType());
        // Responses of any other type are only logged; finish runs either way.
        if (baseResp.getType() == 5) {
            EventBus.getDefault().post(new WxPayEvent(baseResp.errCode));
        }
        finish();
    }
}
