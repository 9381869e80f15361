/*
 * Stand-in for the WeChat SDK's BaseReq (see com.tencent.mm.sdk.openapi.WXAPIFactory): a request
 * that WeChat sends the app. The app reads none of it.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
