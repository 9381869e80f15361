/*
 * Stand-in for OkGo's StringCallback (see com.lzy.okgo.OkGo). onSuccess runs on the main thread
 * with the body of a successful request; a failed call or an error status never reaches it.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {

    public abstract void onSuccess(Response<String> response);
}
