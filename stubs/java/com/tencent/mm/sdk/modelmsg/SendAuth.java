/*
 * Stand-in for the WeChat SDK's SendAuth (see com.tencent.mm.sdk.openapi.WXAPIFactory): the
 * answer to a login, with the code that the app trades for the user's unionid.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Resp extends BaseResp {
        public static final int TYPE = 1;
        public String code;

        public Resp() {
            super(TYPE);
        }
    }
}
