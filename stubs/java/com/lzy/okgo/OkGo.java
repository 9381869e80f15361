/*
 * Stand-in for OkGo (com.lzy.okgo), which no registry serves: only the members this app calls.
 * Requests are run by OkHttp. When the system property okgo.host is set (e.g.
 * http://localhost:8080), every request goes to that scheme, host and port, keeping its own path
 * and query.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

public class OkGo {

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
