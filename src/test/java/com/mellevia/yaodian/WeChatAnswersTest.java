/*
 * Starts each flavour's WeChat entry activities with the intents WeChat would send. It then checks
 * the toasts, the sign-in request to the test server, and the events posted on EventBus. The test
 * registers itself on EventBus around each test and collects SetUnionidEvent and WxPayEvent values
 * into lists that it clears for each entry class. The unionid event arrives only after the HTTP
 * reply, so the login test pumps the main looper until it shows up.
 */
package com.mellevia.yaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mellevia.yaodian.yuanzhilindayaofang.ServerTestBase;
import com.mellevia.yaodian.yuanzhilindayaofang.SetUnionidEvent;
import com.mellevia.yaodian.yuanzhilindayaofang.WxPayEvent;
import com.mellevia.yaodian.yuanzhilindayaofang.utils.Constant;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat's answers reach every flavour's entry activities; the sign-in endpoint is the test
 * server, through okgo.host.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatAnswersTest extends ServerTestBase {
    /**
     * One WXEntryActivity per flavour package. Each test repeats its checks for every class here,
     * so a new flavour must be added to this list.
     */
    private static final List<Class<? extends Activity>> ENTRIES = Arrays.asList(
            com.mellevia.yaodian.jianminshangchengsongyao.wxapi.WXEntryActivity.class,
            com.mellevia.yaodian.kangjiandayaofang.wxapi.WXEntryActivity.class,
            com.mellevia.yaodian.kangrendedayaofang.wxapi.WXEntryActivity.class,
            com.mellevia.yaodian.lvzhouyaoye.wxapi.WXEntryActivity.class,
            com.mellevia.yaodian.shengduyiyao.wxapi.WXEntryActivity.class,
            com.mellevia.yaodian.shengxindayaofang.wxapi.WXEntryActivity.class);
    /**
     * The pay entry activity of each flavour, run in the same way by payAnswerPostsTheErrorCode.
     */
    private static final List<Class<? extends Activity>> PAY_ENTRIES = Arrays.asList(
            com.mellevia.yaodian.jianminshangchengsongyao.wxapi.WXPayEntryActivity.class,
            com.mellevia.yaodian.kangjiandayaofang.wxapi.WXPayEntryActivity.class,
            com.mellevia.yaodian.kangrendedayaofang.wxapi.WXPayEntryActivity.class,
            com.mellevia.yaodian.lvzhouyaoye.wxapi.WXPayEntryActivity.class,
            com.mellevia.yaodian.shengduyiyao.wxapi.WXPayEntryActivity.class,
            com.mellevia.yaodian.shengxindayaofang.wxapi.WXPayEntryActivity.class);

    private final List<String> unionids = new ArrayList<>();
    private final List<Integer> payCodes = new ArrayList<>();

    @Subscribe
    public void onUnionid(SetUnionidEvent event) {
        unionids.add(event.getUnionid());
    }

    @Subscribe
    public void onPay(WxPayEvent event) {
        payCodes.add(event.getErrCode());
    }

    @Before
    public void register() {
        // Registering works because onUnionid and onPay are subscriber methods. Unregistering
        // after each test stops this instance from receiving a later test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /** WeChat starts the activity with its answer. */
    private static Activity answer(Class<? extends Activity> entry, int type, int errCode, String code) {
        // The code extra may be null for answers that carry none, such as shares and failures.
        Intent intent = new Intent()
                .putExtra(WXAPIFactory.EXTRA_TYPE, type)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode)
                .putExtra(WXAPIFactory.EXTRA_CODE, code);
        // setup() runs create, start and resume. Each entry must finish itself during that, and
        // the class name is the assertion message.
        Activity activity = Robolectric.buildActivity(entry, intent).setup().get();
        assertTrue(entry.getName(), activity.isFinishing());
        return activity;
    }

    @Test
    public void loginTradesTheCodeForTheUnionid() throws Exception {
        for (Class<? extends Activity> entry : ENTRIES) {
            unionids.clear();
            // The reply is queued before the answer so that the token request finds it. The
            // unionid embeds the class name, so an event left over from another entry would fail
            // the equality check.
            reply("{\"access_token\":\"t1\",\"openid\":\"o1\",\"unionid\":\"u-" + entry.getName() + "\"}");
            answer(entry, 1, 0, "c1");
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            // The token request must carry the app id, the secret, the code from the answer and
            // grant_type authorization_code.
            HttpUrl url = takeRequest().getRequestUrl();
            assertEquals("/sns/oauth2/access_token", url.encodedPath());
            assertEquals(Constant.WX_APP_ID, url.queryParameter("appid"));
            assertEquals("YOUR_WX_APP_SECRET", url.queryParameter("secret"));
            assertEquals("c1", url.queryParameter("code"));
            assertEquals("authorization_code", url.queryParameter("grant_type"));
            await(() -> !unionids.isEmpty());
            assertEquals(Arrays.asList("u-" + entry.getName()), unionids);
        }
    }

    @Test
    public void failedLoginsAndSharesAreToldAndPostNothing() throws Exception {
        for (Class<? extends Activity> entry : ENTRIES) {
            // Only a type 1 answer with errCode 0 and a code reaches the server. A failed login
            // (-4) and both share answers just show a toast.
            answer(entry, 1, -4, null);
            assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
            answer(entry, 2, 0, null);
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
            answer(entry, 2, -2, null);
            assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

            // An error body from the token endpoint. The exchange is still requested, but no
            // unionid event may follow.
            reply("{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
            answer(entry, 1, 0, "bad");
            takeRequest();
            // There is no event to wait for here, so the looper is pumped for a fixed 300 ms to
            // give a wrong post time to appear.
            long end = System.currentTimeMillis() + 300;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        // Exactly one request per entry, the "bad" code exchange, shows that the failure and share
        // answers sent none.
        assertEquals(ENTRIES.size(), server.getRequestCount());
        assertTrue(unionids.isEmpty());
    }

    @Test
    public void payAnswerPostsTheErrorCode() {
        for (Class<? extends Activity> entry : PAY_ENTRIES) {
            payCodes.clear();
            // The type 5 answer posts its errCode -2, and the type 2 answer posts nothing, so each
            // pay entry must leave exactly [-2].
            answer(entry, 5, -2, null);
            answer(entry, 2, 0, null);
            assertEquals(entry.getName(), Arrays.asList(-2), payCodes);
        }
    }
}
