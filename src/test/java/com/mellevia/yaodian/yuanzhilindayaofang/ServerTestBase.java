package com.mellevia.yaodian.yuanzhilindayaofang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;

/**
 * Plays the app's server (and WeChat's sign-in endpoint) on the port that yaodian.server and
 * okgo.host name for the whole test run.
 */
public abstract class ServerTestBase {
    protected MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start(Integer.getInteger("test.server.port"));
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected void reply(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected RecordedRequest takeRequest() throws InterruptedException {
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertTrue("no request", request != null);
        return request;
    }

    /** The fields of a form post. */
    protected static Map<String, String> form(RecordedRequest request) {
        Uri uri = Uri.parse("?" + request.getBody().readUtf8());
        Map<String, String> fields = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            fields.put(name, uri.getQueryParameter(name));
        }
        return fields;
    }
}
