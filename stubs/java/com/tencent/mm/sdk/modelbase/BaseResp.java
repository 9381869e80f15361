/*
 * Stand-in for the WeChat SDK's BaseResp (see com.tencent.mm.sdk.openapi.WXAPIFactory): WeChat's
 * answer to a request of the app, with its type (1 login, 2 share, 5 pay) and error code.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    private final int type;

    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public interface ErrCode {
        int ERR_OK = 0;
    }
}
