package com.mellevia.yaodian.yuanzhilindayaofang.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellevia.yaodian.yuanzhilindayaofang.R;
import com.mellevia.yaodian.yuanzhilindayaofang.ServerTestBase;
import com.mellevia.yaodian.yuanzhilindayaofang.activity.MeasureActivity;
import com.mellevia.yaodian.yuanzhilindayaofang.activity.WebViewActivity;
import com.mellevia.yaodian.yuanzhilindayaofang.utils.Constant;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric's Bluetooth shadows play the meter: a device named ClinkBlood-01 with service FC00.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterTest extends ServerTestBase {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic fca1;

    private static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("ClinkBlood-01");
    }

    private boolean scanning() {
        return !shadowOf(adapter).getLeScanCallbacks().isEmpty();
    }

    /** The scan 6 s after start finds the meter, the app connects 10 s later and sets it up. */
    private void findAndConnect() {
        idleFor(6000);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
        idleFor(10000);
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(uuid("fc00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String id : new String[]{"fca0", "fca2"}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid(id),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        fca1 = new BluetoothGattCharacteristic(uuid("fca1"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        fca1.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(fca1);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(fca1);
        shadowOf(gatt).notifyConnection(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String written() {
        return HexUtils.bytesToHexString(shadowOf(gatt).getLatestWrittenBytes()).toUpperCase();
    }

    /** A notification on FCA1. */
    private void meterSends(String hex) {
        fca1.setValue(HexUtils.getHexBytes(hex));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, fca1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setUpMeter() {
        idleFor(200);
        assertEquals("F0D2A9C60F01010008000400000000", written());
        idleFor(300);
        assertEquals("0100", written());
        idleFor(500);
        assertEquals("0455AA03", written());
        meterSends("0555aaa2a6");
        assertEquals("04A2A046", written());
    }

    @Test
    public void automaticMeasurementIsSavedAndShown() throws Exception {
        String recordUrl = Constant.RECORD_URL + "?member_id=1";
        reply("{\"result\":1,\"url\":\"" + recordUrl + "\"}");
        MeasureActivity activity = Robolectric.setupActivity(MeasureActivity.class);
        findAndConnect();
        assertEquals("已连接", ((TextView) activity.findViewById(R.id.tv_state)).getText().toString());
        setUpMeter();

        activity.findViewById(R.id.btn_start_measure).performClick();
        assertEquals("04A2A147", written());
        meterSends("06aab70178");
        assertEquals("04A2A54B", written());
        meterSends("06aab70179");
        assertEquals(1, ShadowLog.getLogsForTag("getPower").size());
        assertEquals(121, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());
        meterSends("05aab564");
        assertEquals("100%", ((TextView) activity.findViewById(R.id.tv_power)).getText().toString());

        meterSends("08aab801785046");
        RecordedRequest request = takeRequest();
        assertEquals(Constant.MEASUREMENTS_URL, request.getRequestUrl().toString());
        Map<String, String> fields = form(request);
        assertEquals("120", fields.get("high_pressure"));
        assertEquals("80", fields.get("low_pressure"));
        assertEquals("70", fields.get("heart_rate"));
        assertEquals("0", fields.get("heartrate_range"));
        assertEquals("1", fields.get("device_type"));
        ShadowActivity shadow = shadowOf(activity);
        await(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(recordUrl, next.getStringExtra("url"));
    }

    @Test
    public void meterErrorShowsOneDialogAndADisconnectScansAgain() {
        MeasureActivity activity = Robolectric.setupActivity(MeasureActivity.class);
        findAndConnect();
        setUpMeter();
        meterSends("06aab70178");
        meterSends("05aab564");
        meterSends("05aab903");
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("错误，请重新测量！", ((TextView) error.findViewById(R.id.tv_content)).getText().toString());
        meterSends("05aab903");
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        shadowOf(gatt).notifyDisconnection(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(error.isShowing());
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_power)).getText().toString());
        assertEquals("正在连接中...", ((TextView) activity.findViewById(R.id.tv_state)).getText().toString());
        assertFalse(scanning());
        idleFor(1000);
        assertTrue(scanning());
    }

    @Test
    public void scanWithoutMeterOpensTheTipThatScansAgain() {
        shadowOf(device).setName("Other");
        Robolectric.setupActivity(MeasureActivity.class);
        idleFor(6000);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
        idleFor(5000);
        assertFalse(scanning());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("未找到血压计，请打开血压计后重试", ((TextView) tip.findViewById(R.id.tv_content)).getText().toString());

        tip.findViewById(R.id.btn_know).performClick();
        assertFalse(tip.isShowing());
        idleFor(1999);
        assertFalse(scanning());
        idleFor(1);
        assertTrue(scanning());
    }

    @Test
    public void meterCommandsWriteOnlyAfterTheSetUp() {
        final List<String> heard = new ArrayList<>();
        TonzeHelper helper = new TonzeHelper(RuntimeEnvironment.getApplication(), new TonzeHelper.ITonzeBLEListener() {
            public void matchResult(int status) { }
            public void startScan() { }
            public void connectResult(boolean isSuccess) { heard.add("connect " + isSuccess); }
            public void powerValue(int value) { }
            public void meterClose() { heard.add("close"); }
            public void meterProcessData(MeterProcessData data) { }
            public void meterResultData(MeterResultData data) { }
            public void meterErrorData(String errorCode) { }
            public void meterOtherData(String hexData) { heard.add("other " + hexData); }
            public void notSupportBLE() { }
            public void notFoundDevices() { }
        });
        helper.initBluetooth();
        findAndConnect();
        idleFor(500);
        assertFalse(helper.startMeter());
        assertFalse(helper.stopMeter());
        assertFalse(helper.getPower());
        assertEquals("0100", written());
        idleFor(500);

        assertTrue(helper.stopMeter());
        assertEquals("04A2A248", written());
        assertTrue(helper.closeMeter());
        assertEquals("04A2A64C", written());
        assertTrue(helper.getMeterHistory());
        assertEquals("04A2AC52", written());
        heard.clear();
        meterSends("04AABA68");
        meterSends("0102ab");
        assertEquals("[close, other 0102ab]", heard.toString());

        helper.disConnect();
        assertEquals("connect false", heard.get(2));
        helper.onResume();
        assertTrue(scanning());
        helper.onPause();
        assertFalse(scanning());
        helper.destroyBLE();
        assertTrue(shadowOf(gatt).isClosed());
        assertFalse(adapter.isEnabled());
    }
}
