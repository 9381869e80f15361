/*
 * Stand-in for OkGo's GetRequest (see com.lzy.okgo.OkGo): a GET with the params as its query,
 * run by OkHttp.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetRequest<T> {
    private static final String TAG = "OkGo";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void execute(final StringCallback callback) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        String host = System.getProperty("okgo.host");
        if (host != null && !host.isEmpty()) {
            HttpUrl target = HttpUrl.get(host);
            builder.scheme(target.scheme()).host(target.host()).port(target.port());
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        CLIENT.newCall(new Request.Builder().url(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "request failed: " + call.request().url(), e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                final String body = response.body().string();
                if (!response.isSuccessful()) {
                    Log.e(TAG, "request failed: " + response.code() + " " + call.request().url());
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(new Response<>(body));
                    }
                });
            }
        });
    }
}
