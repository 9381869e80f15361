package com.mellevia.yaodian.yuanzhilindayaofang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.mellevia.yaodian.yuanzhilindayaofang.R;
import com.mellevia.yaodian.yuanzhilindayaofang.ServerTestBase;
import com.mellevia.yaodian.yuanzhilindayaofang.utils.Constant;
import com.mellevia.yaodian.yuanzhilindayaofang.utils.PrefUtils;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest extends ServerTestBase {

    @Before
    public void storeCookie() {
        RuntimeEnvironment.getApplication().getSharedPreferences(PrefUtils.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString("cookie", "JSESSIONID=s1").commit();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void fillMember(Activity activity) {
        type(activity, R.id.et_name, "张三");
        type(activity, R.id.et_age, "36");
        type(activity, R.id.et_bar_code, "6901234");
        type(activity, R.id.et_pathogen, "头晕");
        activity.findViewById(R.id.tv_nv).performClick();
    }

    private AddMemberActivity filledAddMember() {
        AddMemberActivity activity = Robolectric.setupActivity(AddMemberActivity.class);
        type(activity, R.id.et_phone, "13800000000");
        type(activity, R.id.et_password, "pw123");
        fillMember(activity);
        return activity;
    }

    /** Taps btn_add and returns the form it posted, checking the loading dialog and the member's fields. */
    private Map<String, String> addAndTakeForm(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.btn_add).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        RecordedRequest request = takeRequest();
        assertEquals(Constant.ADDMENBER_URL, request.getRequestUrl().toString());
        assertEquals("JSESSIONID=s1", request.getHeader("cookie"));
        Map<String, String> fields = form(request);
        assertEquals("张三", fields.get("name"));
        assertEquals("2", fields.get("sex"));
        assertEquals("36", fields.get("age"));
        assertEquals("6901234", fields.get("bar_code"));
        assertEquals("头晕", fields.get("symptoms"));
        return fields;
    }

    @Test
    public void addMemberPostsTheFormAndReturnsTheMember() throws Exception {
        reply("{\"result\":1,\"chronicmember\":{\"id\":7,\"name\":\"张三\"}}");
        AddMemberActivity activity = filledAddMember();
        Map<String, String> fields = addAndTakeForm(activity);
        assertEquals("13800000000", fields.get("login_name"));
        assertEquals("pw123", fields.get("password"));

        await(activity::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(6, shadowOf(activity).getResultCode());
        JSONObject member = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("chronicmember"));
        assertEquals(7, member.getInt("id"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addMemberShowsTheServerErrorAndStays() throws Exception {
        reply("{\"result\":0,\"error\":\"该手机号已注册\"}");
        AddMemberActivity activity = filledAddMember();
        activity.findViewById(R.id.btn_add).performClick();
        Dialog hud = ShadowDialog.getLatestDialog();
        await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(hud.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedPostsAreToldAndTheScreensStay() throws Exception {
        MemberDataActivity memberData = Robolectric.setupActivity(MemberDataActivity.class);
        fillMember(memberData);
        for (Activity activity : new Activity[]{filledAddMember(), memberData}) {
            server.enqueue(new MockResponse().setResponseCode(500));
            ShadowToast.reset();
            activity.findViewById(R.id.btn_add).performClick();
            await(() -> "添加失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void addMemberStopsAtTheFirstMissingOrWrongField() {
        int[] ids = {R.id.et_phone, R.id.et_password, R.id.et_name, R.id.et_age};
        String[] values = {"", "", "", "251"};
        String[] toasts = {"请输入会员手机号码", "请输入会员账号密码", "请输入会员姓名", "年龄不得超过250"};
        for (int i = 0; i < ids.length; i++) {
            AddMemberActivity activity = filledAddMember();
            type(activity, ids[i], values[i]);
            activity.findViewById(R.id.btn_add).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(null, ShadowDialog.getLatestDialog());
        }
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void memberDataPostsTheFieldsAndFinishesWithCode2() throws Exception {
        reply("{\"result\":1}");
        MemberDataActivity activity = Robolectric.setupActivity(MemberDataActivity.class);
        fillMember(activity);
        addAndTakeForm(activity);
        await(activity::isFinishing);
        assertEquals(2, shadowOf(activity).getResultCode());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void memberDataNeedsAName() {
        MemberDataActivity activity = Robolectric.setupActivity(MemberDataActivity.class);
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals("请输入会员姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, server.getRequestCount());
    }
}
