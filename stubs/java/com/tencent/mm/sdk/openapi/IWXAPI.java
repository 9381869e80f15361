/*
 * Stand-in for the WeChat SDK's IWXAPI (see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    /**
     * Hands WeChat's answer in the intent to the handler.
     *
     * @return false when the intent carries no answer
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
