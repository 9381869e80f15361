/*
 * Runs MeasureActivity and WebViewActivity under Robolectric against the mock server. It covers
 * manual entry and its range checks, the date and time picker, the save request and its failure
 * path, the about and records pages, and the return from records to auto mode. setUp declares
 * Bluetooth LE support and stores a session cookie in the "config" preferences, which the save
 * request must send back. Started intents are only recorded, so open() builds a WebViewActivity
 * from them and the tests read the URL its WebView loaded.
 */
package com.mellevia.yaodian.yuanzhilindayaofang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mellevia.yaodian.yuanzhilindayaofang.R;
import com.mellevia.yaodian.yuanzhilindayaofang.ServerTestBase;
import com.mellevia.yaodian.yuanzhilindayaofang.utils.Constant;
import com.mellevia.yaodian.yuanzhilindayaofang.utils.PrefUtils;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeasureActivityTest extends ServerTestBase {

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // Makes the shadowed package manager report that the device supports Bluetooth LE.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // commit() writes at once, so the cookie is stored before any activity starts.
        app.getSharedPreferences(PrefUtils.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString("cookie", "JSESSIONID=s1").commit();
    }

    /** Starts the app as the manifest's launcher entry does, with the caller's extras. */
    private static MeasureActivity launch(Intent extras) {
        Context app = RuntimeEnvironment.getApplication();
        // Taking the launch intent from the package manager also checks that MeasureActivity is
        // the manifest's launcher activity.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MeasureActivity.class.getName(), start.getComponent().getClassName());
        // The caller's extras, such as id 42 in the records test, ride on the launch intent.
        return Robolectric.buildActivity(MeasureActivity.class, start.putExtras(extras)).setup().get();
    }

    private static WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static String loadedUrl(WebViewActivity page) {
        // Reports the last loadUrl argument; nothing is fetched over the network.
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /**
     * setText alone is enough to trigger the activity's checks, as the out-of-range test shows by
     * expecting a toast right after it.
     */
    private static void type(MeasureActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void manualMeasurementIsSavedAndOpensTheRecords() throws Exception {
        // Queued first so the save request, which is sent later, gets result 1.
        reply("{\"result\":1}");
        MeasureActivity activity = launch(new Intent());
        activity.findViewById(R.id.tv_manual_measure).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_manual).getVisibility());
        TextView tv_time = (TextView) activity.findViewById(R.id.tv_time);
        // The time field is prefilled in the yyyy-MM-dd HH:mm form.
        assertTrue(tv_time.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        type(activity, R.id.et_bph, "120");
        type(activity, R.id.et_bpl, "80");
        type(activity, R.id.et_hr, "70");

        tv_time.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so 2 is March, which the field must show as 03.
        date.updateDate(2026, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog is opened from the date callback, so the looper is idled before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-03-05 08:05", tv_time.getText().toString());

        activity.findViewById(R.id.btn_save_record).performClick();
        RecordedRequest request = takeRequest();
        assertEquals(Constant.SAVE_URL, request.getRequestUrl().toString());
        // The cookie stored in setUp must come back as the request's cookie header.
        assertEquals("JSESSIONID=s1", request.getHeader("cookie"));
        Map<String, String> fields = form(request);
        assertEquals("120", fields.get("high_pressure"));
        assertEquals("80", fields.get("low_pressure"));
        assertEquals("70", fields.get("heart_rate"));
        assertEquals("2026-03-05 08:05", fields.get("check_date"));
        // A manual save must send only the three values and the date; the device type, the
        // heart-rate range and the member id must be absent.
        assertFalse(fields.containsKey("device_type"));
        assertFalse(fields.containsKey("heartrate_range"));
        assertFalse(fields.containsKey("member_id"));

        ShadowActivity shadow = shadowOf(activity);
        // The records page opens only after the server's reply is handled, so the test waits for
        // the started intent.
        await(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        // prePage 2 with no member_id makes WebViewActivity load RECORD_URL with no query.
        assertEquals(2, next.getIntExtra("prePage", 0));
        assertEquals(Constant.RECORD_URL, loadedUrl(open(next)));
    }

    @Test
    public void failedSaveIsToldAndKeepsTheValues() throws Exception {
        // A 500 reply is the failure case: a toast, the loading dialog closed, nothing started,
        // and the typed values kept.
        server.enqueue(new MockResponse().setResponseCode(500));
        MeasureActivity activity = launch(new Intent());
        activity.findViewById(R.id.tv_manual_measure).performClick();
        type(activity, R.id.et_bph, "120");
        type(activity, R.id.et_bpl, "80");
        type(activity, R.id.et_hr, "70");
        activity.findViewById(R.id.btn_save_record).performClick();
        await(() -> "保存失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the loading dialog, and it must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("120", ((EditText) activity.findViewById(R.id.et_bph)).getText().toString());
    }

    @Test
    public void manualValuesOutOfRangeAreClearedAndEmptyOnesStopTheSave() {
        MeasureActivity activity = launch(new Intent());
        activity.findViewById(R.id.tv_manual_measure).performClick();
        int[] ids = {R.id.et_bph, R.id.et_bpl, R.id.et_hr};
        // One value past each limit: 281 is above 280 for high pressure, 0 is not above 0 for low
        // pressure, and 161 is above 160 for heart rate. Each is cleared as soon as it is typed.
        String[] values = {"281", "0", "161"};
        String[] toasts = {"高压值不得超过280", "低压值必须大于0", "心率不得超过160"};
        for (int i = 0; i < ids.length; i++) {
            type(activity, ids[i], values[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals("", ((EditText) activity.findViewById(ids[i])).getText().toString());
        }

        type(activity, R.id.et_bph, "120");
        type(activity, R.id.et_bpl, "80");
        // An empty heart rate is refused before any request, so the server receives none.
        activity.findViewById(R.id.btn_save_record).performClick();
        assertEquals("心率值不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aboutOpensTheAboutPage() {
        MeasureActivity activity = launch(new Intent());
        activity.findViewById(R.id.ibtn_about).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Constant.ABOUT_URL, loadedUrl(open(next)));
    }

    @Test
    public void recordsPageBackReturnsToAutoModeWithoutAScan() {
        // The id extra 42 becomes member_id in the records page URL.
        MeasureActivity activity = launch(new Intent().putExtra("id", "42"));
        activity.findViewById(R.id.tv_manual_measure).performClick();
        activity.findViewById(R.id.tv_record).performClick();
        // The records link must use startActivityForResult with request code 7 and prePage 3.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, next.requestCode);
        assertEquals(3, next.intent.getIntExtra("prePage", 0));

        WebViewActivity page = open(next.intent);
        assertEquals(Constant.RECORD_URL + "?member_id=42", loadedUrl(page));
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
        // Result 8 is what MeasureActivity expects back from the records page.
        assertEquals(8, shadowOf(page).getResultCode());

        // Feeding result 8 back for that request must switch to auto mode, with the auto-measure
        // button disabled.
        shadowOf(activity).receiveResult(next.intent, 8, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_auto).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_manual).getVisibility());
        assertFalse(activity.findViewById(R.id.tv_auto_measure).isEnabled());
        // After the looper runs, the adapter must exist but hold no LE scan callback, so returning
        // from records starts no scan.
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        assertNotNull(manager.getAdapter());
        assertTrue(shadowOf(manager.getAdapter()).getLeScanCallbacks().isEmpty());
    }
}
