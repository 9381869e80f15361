/*
 * Finds a blood-pressure meter over Bluetooth LE, connects to it, runs its GATT setup steps and
 * turns the bytes it sends back into listener callbacks. initBluetooth checks for BLE support,
 * turns the adapter on, and starts a timed scan. The first device whose name contains "ClinkBlood"
 * stops the scan and is connected later through BluetoothLeClass. Service discovery then schedules
 * three writes on service FC00, and the FCA0 characteristic it stores is used by every public
 * meter command. All delays go through mHandler, and every event is reported to the
 * ITonzeBLEListener given to the constructor.
 */
package com.mellevia.yaodian.yuanzhilindayaofang.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TonzeHelper {
    private static final String TAG = TonzeHelper.class.getSimpleName();
    private static final long SCAN_PERIOD = 5000;//蓝牙搜索时间
    /**
     * Expands a 16-bit id into the Bluetooth base UUID, so "fc00" becomes
     * "0000fc00-0000-1000-8000-00805f9b34fb". The result is lowercase, which matters because
     * displayGattServices compares it with UUID.toString() using equals.
     */
    private static final String UUID_KEY = "0000%s-0000-1000-8000-00805f9b34fb";//UUID
    private static final String UUID_KEY_FC00 = String.format(UUID_KEY, "fc00");
    private static final String UUID_KEY_FCA0 = String.format(UUID_KEY, "fca0");
    private static final String UUID_KEY_FCA1 = String.format(UUID_KEY, "fca1");
    private static final String UUID_KEY_FCA2 = String.format(UUID_KEY, "fca2");

    /**
     * Created only in initConnect, so it stays null until a matching device has been found and its
     * connect delay has passed. onPause and onResume treat null as "no connection attempted yet"
     * and do nothing.
     */
    private BluetoothLeClass mBLE;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True from the start of a scan until it is stopped by the timer, a match or stopScanLeDevice.
     * The end timer reports code 2 only while this is still true.
     */
    private boolean mScanning;
    private Context mContext;
    private ITonzeBLEListener iTonzeBLEListener;
    /**
     * Set by sendFCA0 about 1000 ms after service discovery. Until then every command method
     * returns false without writing. All commands reuse this one object, and each call overwrites
     * its value before it writes.
     */
    private BluetoothGattCharacteristic fca0Characteristic;//FCA0命令特征值

    /**
     * Blocks creation without a Context and listener, which every method dereferences.
     */
    private TonzeHelper() {
    }

    /**
     * 创建对象
     */
    public TonzeHelper(Context context, ITonzeBLEListener listener) {
        this.mContext = context;
        this.iTonzeBLEListener = listener;
    }

    /**
     * scan bluetooth
     *
     * @param timeout 扫描时长
     */
    public void scanLeDevice(final long timeout) {
        scanLeDevice(true, timeout);
    }

    /**
     * stop scan bluetooth device
     */
    public void stopScanLeDevice() {
        scanLeDevice(false, 0);
    }

    /**
     * Shared by start and stop. Timeout is the scan length in milliseconds and is unused when
     * enable is false.
     */
    private void scanLeDevice(final boolean enable, final long timeout) {
        // An earlier scan's end timer is dropped, so it can't cut a new scan short.
        mHandler.removeCallbacksAndMessages(mLeScanCallback);
        if (enable) {
            // The timer is posted with mLeScanCallback as its token at uptime plus timeout. That
            // token is what lets removeCallbacksAndMessages(mLeScanCallback) cancel it. Other
            // posts in this class carry no token, so that call leaves them in place.
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    // This reports the end (2) of a scan that ran its full time. A stop by a match
                    // or by stopScanLeDevice drops this timer.
                    if (mScanning) {
                        iTonzeBLEListener.matchResult(2);//结束
                        mScanning = false;
                    }
                }
            }, mLeScanCallback, SystemClock.uptimeMillis() + timeout);
            // Set before startLeScan so a result that arrives at once sees the scan as running.
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            iTonzeBLEListener.startScan();
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * init bluetooth
     */
    public void initBluetooth() {
        Log.e("initBluetooth","初始化蓝牙操作");
        // Without the BLE feature, nothing else runs and mBluetoothAdapter stays null.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            iTonzeBLEListener.notSupportBLE();
            return;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // With no adapter, the call stops here. No scan is scheduled, so the listener gets no
        // startScan or matchResult.
        if (mBluetoothAdapter == null) {
            iTonzeBLEListener.notFoundDevices();
            return;
        }
        // enable() only starts the adapter coming up and returns at once. For that reason the
        // first scan is posted SCAN_PERIOD + 1000 = 6000 ms later rather than run now. That scan
        // then lasts SCAN_PERIOD = 5000 ms.
        if(!mBluetoothAdapter.isEnabled()){
            mBluetoothAdapter.enable();
        }        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanLeDevice(true, SCAN_PERIOD);
            }
        }, SCAN_PERIOD + 1000);
    }

    /**
     * Called for each advertisement seen while scanning, so one device can report several times.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,byte[] scanRecord) {
            // TextUtils.isEmpty also covers a null name. Matching ignores case and looks for a
            // substring, so a name like "CLINKBLOOD-7" matches too.
            if(!TextUtils.isEmpty(device.getName()) && device.getName().toLowerCase().contains("ClinkBlood".toLowerCase())){
                Log.i(TAG, String.format("发现设备[%s]，rssi=%s;scanRecord=%s", device.getName(), rssi + "", scanRecord));
                iTonzeBLEListener.matchResult(1);//成功
                // The scan is stopped before the connect, which drops the scan-end timer, so 2 is
                // not reported.
                scanLeDevice(false, SCAN_PERIOD);
                // Connects after SCAN_PERIOD + 5000 = 10000 ms. This runnable has no token, so
                // stopping the scan does not cancel it. Only destroyBLE clears it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       initConnect(device.getAddress());
                    }
                }, SCAN_PERIOD+5000);
            }else{
                // Reported for every advertisement that does not match, repeated for each one.
                iTonzeBLEListener.matchResult(3);
            }
        }
    };

    /**
     * Reads the service list from mBLE rather than from the gatt argument.
     */
    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {

        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            displayGattServices(mBLE.getSupportedGattServices());
        }
    };
    /**
     * Every disconnect is reported as connectResult(false). No reconnect is tried here.
     */
    private BluetoothLeClass.OnDisconnectListener mOnDisconnectListener = new BluetoothLeClass.OnDisconnectListener() {

        @Override
        public void onDisconnect(BluetoothGatt gatt) {
            //断开连接
            iTonzeBLEListener.connectResult(false);
        }
    };
    private BluetoothLeClass.OnConnectListener mOnConnectListener = new BluetoothLeClass.OnConnectListener() {

        @Override
        public void onConnect(BluetoothGatt gatt) {
            //连接成功
            iTonzeBLEListener.connectResult(true);
        }
    };

    /**
     * Parses replies from the meter. The characteristic value is turned into a hex string and
     * matched in a fixed order. Exact matches are checked first, then prefixes tested with
     * contains.
     */
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            //读取数据返回
            String hexData = HexUtils.bytesToHexString(characteristic.getValue());
            String readResult = String.format("onCharRead=%s;read=%s;->%s", gatt.getDevice().getName(), characteristic.getUuid().toString(), hexData);
            Log.i(TAG, readResult);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            //写数据返回
            String hexData = HexUtils.bytesToHexString(characteristic.getValue());
            String readResult = String.format("onCharWrite=%s ;write=%s;->%s", gatt.getDevice().getName(), characteristic.getUuid().toString(), hexData);
            Log.i(TAG, readResult);
            // An empty or null value is dropped without any listener call.
            if (TextUtils.isEmpty(hexData)) {
                return;
            }
            // This exact reply triggers connectMeter, the next step after the setup writes sent
            // from displayGattServices.
            if (hexData.equalsIgnoreCase("0555aaa2a6")) {//连接成功
                connectMeter();
            } else if (hexData.toLowerCase().contains("05aab5")) {//电量数据
                // The branch is chosen with contains, but the pattern is anchored with ^. If the
                // prefix appears anywhere other than the start, find() fails and no listener
                // method is called, not even meterOtherData. The group is the two hex characters
                // right after the prefix.
                Pattern p = Pattern.compile("^05aab5([a-f|A-F|0-9]{2})");
                Matcher m = p.matcher(hexData.toLowerCase());
                if (m.find()) {
                    int resultData = HexUtils.hexToInt(m.group(1));
                    iTonzeBLEListener.powerValue(resultData);//电量值
                }
            } else if (hexData.toLowerCase().contains("06aab7")) {//血压 过程数据
                // Group 1 is the first byte after the prefix and feeds HexUtils.hasHeartBeat.
                // Group 2 is the next byte and feeds hexToInt.
                Pattern p = Pattern.compile("^06aab7([a-f|A-F|0-9]{2})([a-f|A-F|0-9]{2})");
                Matcher m = p.matcher(hexData.toLowerCase());
                if (m.find()) {
                    boolean hasData = HexUtils.hasHeartBeat(m.group(1));//是否检测到脉搏跳动
                    int value = HexUtils.hexToInt(m.group(2));//当前压力值
                    MeterProcessData meterProcessData = new MeterProcessData(hasData, value);
                    iTonzeBLEListener.meterProcessData(meterProcessData);
                }
            } else if (hexData.toLowerCase().contains("08aab8")) {//血压值 结果数据
                // Four single-byte groups follow the prefix, in this order: flag, high, low,
                // pulse. The MeterResultData constructor takes low before high, so the order
                // passed there differs from the order here.
                Pattern p = Pattern.compile("^08aab8([a-f|A-F|0-9]{2})([a-f|A-F|0-9]{2})([a-f|A-F|0-9]{2})([a-f|A-F|0-9]{2})");
                Matcher m = p.matcher(hexData.toLowerCase());
                if (m.find()) {
                    boolean hasData = HexUtils.hasHeartRate(m.group(1));//是否检测到脉率跳动
                    int value = HexUtils.hexToInt(m.group(2));//高压值
                    int lowValue = HexUtils.hexToInt(m.group(3));//低压值
                    int pulseRate = HexUtils.hexToInt(m.group(4));//脉率
                    MeterResultData meterResultData = new MeterResultData(hasData, lowValue, value, pulseRate);
                    iTonzeBLEListener.meterResultData(meterResultData);
                }
            } else if (hexData.toLowerCase().contains("05aab9")) {//错误信息
                // The error byte goes to the listener as two lowercase hex characters, without
                // conversion.
                Pattern p = Pattern.compile("^05aab9([a-f|A-F|0-9]{2})");
                Matcher m = p.matcher(hexData.toLowerCase());
                if (m.find()) {
                    String errorUp = m.group(1);
                    iTonzeBLEListener.meterErrorData(errorUp);
                }
            } else if (hexData.equalsIgnoreCase("04AABA68")) {//仪器已经断开连接
                iTonzeBLEListener.meterClose();
            } else {
                 // Any value that matches no known form goes through raw, in the case it arrived
                 // in.
                 iTonzeBLEListener.meterOtherData(hexData);
            }

        }
    };

    /**
     * The listeners are set before connect(address), so connection events already have somewhere
     * to go. It returns false, without connecting, when initialize fails.
     */
    private boolean initConnect(String address) {
        mBLE = new BluetoothLeClass(mContext);
        if (!mBLE.initialize()) {
            return false;
        }
        mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
        mBLE.setOnDataAvailableListener(mOnDataAvailable);
        mBLE.setOnConnectListener(mOnConnectListener);
        mBLE.setOnDisconnectListener(mOnDisconnectListener);
        mBLE.connect(address);
        return true;
    }

    /**
     * Acts only on service FC00. Other services, and a null list, are skipped. The nested loops
     * only log each characteristic and descriptor of FC00, with values printed as text.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;
        for (final BluetoothGattService gattService : gattServices) {
            if (!TextUtils.isEmpty(gattService.getUuid().toString()) && gattService.getUuid().toString().equals(UUID_KEY_FC00)) {
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();
                for (BluetoothGattCharacteristic mGattCharacteristic : gattCharacteristics) {
                    Log.e(TAG, "---->char uuid:" + mGattCharacteristic.getUuid());
                    int permission = mGattCharacteristic.getPermissions();
                    Log.e(TAG, "---->char permission:" + HexUtils.getCharPermission(permission));
                    int property = mGattCharacteristic.getProperties();
                    Log.e(TAG, "---->char property:" + HexUtils.getCharPropertie(property));
                    byte[] data = mGattCharacteristic.getValue();
                    if (data != null && data.length > 0) {
                        Log.e(TAG, "---->char value:" + new String(data));
                    }
                    List<BluetoothGattDescriptor> descriptors = mGattCharacteristic.getDescriptors();
                    for (BluetoothGattDescriptor mGattDescriptor : descriptors) {
                        Log.e(TAG, "-------->desc uuid:" + mGattDescriptor.getUuid());
                        int descPermission = mGattDescriptor.getPermissions();
                        Log.e(TAG, "-------->desc permission:" + HexUtils.getDescPermission(descPermission));
                        byte[] descData = mGattDescriptor.getValue();
                        if (descData != null && descData.length > 0) {
                            Log.e(TAG, "-------->desc value:" + new String(descData));
                        }
                    }
                }
                Log.i(TAG, "找到FC00服务");
                // Three steps are staggered: the FCA2 write at 200 ms, the FCA1 notification at
                // 500 ms and the FCA0 write at 1000 ms. Android's GATT client runs one operation
                // at a time, so each step is given time to finish before the next starts. Changing
                // these gaps can make a later call fail.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendFCA2(gattService);
                    }
                }, 200);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyBluetooth(gattService);
                    }
                }, 500);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendFCA0(gattService);
                    }
                }, 1000);
            }
        }
    }

    /**
     * 写蓝牙初始化数据
     */
    private boolean sendFCA2(BluetoothGattService gattService) {
        // Writes a fixed setup sequence to FCA2. It returns false if the characteristic is
        // missing, otherwise the result of writeCharacteristic.
        BluetoothGattCharacteristic mCharacteristic = gattService.getCharacteristic(UUID.fromString(UUID_KEY_FCA2));
        if (mCharacteristic != null) {
            mCharacteristic.setValue(HexUtils.getHexBytes("F0D2A9C60F01010008000400000000"));
            mCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            boolean result = mBLE.writeCharacteristic(mCharacteristic);
            String title = String.format("发送数据[%s]到UUID：FCA2;write=%s", HexUtils.bytesToHexString(mCharacteristic.getValue()), String.valueOf(result));
            Log.i(TAG, title);
            return result;
        }
        return false;
    }

    /**
     * 通知FCA1数据
     */
    private void notifyBluetooth(BluetoothGattService gattService) {
        // Turns on notifications for FCA1 through mBLE. Nothing is done, or reported to the
        // listener, if FCA1 is absent.
        BluetoothGattCharacteristic mCharacteristic = gattService.getCharacteristic(UUID.fromString(UUID_KEY_FCA1));
        if (mCharacteristic != null) {
            boolean result = mBLE.enableNotification(true, mCharacteristic);
            Log.i(TAG, "开始监听UUID=FCA1---->" + result);
        }
    }

    /**
     * 写蓝牙血压数据
     */
    private boolean sendFCA0(BluetoothGattService gattService) {
        // Storing FCA0 here is the only place that enables the command methods that follow.
        fca0Characteristic = gattService.getCharacteristic(UUID.fromString(UUID_KEY_FCA0));
        if (fca0Characteristic != null) {
            fca0Characteristic.setValue(HexUtils.getHexBytes("0455AA03"));
            fca0Characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            boolean result = mBLE.writeCharacteristic(fca0Characteristic);
            String title = String.format("发送数据[%s]到UUID：FCA0;write=%s", HexUtils.bytesToHexString(fca0Characteristic.getValue()), String.valueOf(result));
            Log.i(TAG, title);
            return result;
        }
        return false;
    }

    /**
     * 设备连接血压仪器
     */
    private boolean connectMeter() {
        // Sent only after the exact reply checked in onCharacteristicWrite. It uses the stored
        // FCA0 characteristic like every other command.
        if (fca0Characteristic != null) {
            fca0Characteristic.setValue(HexUtils.getHexBytes("04A2A046"));
            fca0Characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            boolean result = mBLE.writeCharacteristic(fca0Characteristic);
            String title = String.format("(connectMeter)发送数据[%s]到UUID：FCA0;write=%s", HexUtils.bytesToHexString(fca0Characteristic.getValue()), String.valueOf(result));
            Log.i(TAG, title);
            return result;
        }
        return false;
    }

    /**
     * 开启测量
     */
    public boolean startMeter() {
        // The public commands share one pattern: put a fixed 4-byte command on FCA0, use default
        // write type, and write it. Each returns writeCharacteristic's result, or false before
        // setup has stored FCA0. Results come back later through onCharacteristicWrite.
        if (fca0Characteristic != null) {
            fca0Characteristic.setValue(HexUtils.getHexBytes("04A2A147"));
            fca0Characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            boolean result = mBLE.writeCharacteristic(fca0Characteristic);
            String title = String.format("(startMeter)发送数据[%s]到UUID：FCA0;write=%s", HexUtils.bytesToHexString(fca0Characteristic.getValue()), String.valueOf(result));
            Log.i(TAG, title);
            return result;
        }
        return false;
    }

    /**
     * 停止测量
     */
    public boolean stopMeter() {
        if (fca0Characteristic != null) {
            fca0Characteristic.setValue(HexUtils.getHexBytes("04A2A248"));
            fca0Characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            boolean result = mBLE.writeCharacteristic(fca0Characteristic);
            String title = String.format("(stopMeter)发送数据[%s]到UUID：FCA0;write=%s", HexUtils.bytesToHexString(fca0Characteristic.getValue()), String.valueOf(result));
            Log.i(TAG, title);
            return result;
        }
        return false;
    }

    /**
     * 获取电量
     */
    public boolean getPower() {
        if (fca0Characteristic != null) {
            fca0Characteristic.setValue(HexUtils.getHexBytes("04A2A54B"));
            fca0Characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            boolean result = mBLE.writeCharacteristic(fca0Characteristic);
            Log.e("getPower",result+"");
            String title = String.format("(getPower)发送数据[%s]到UUID：FCA0;write=%s", HexUtils.bytesToHexString(fca0Characteristic.getValue()), String.valueOf(result));
            Log.i(TAG, title);
            return result;
        }
        return false;
    }

    /**
     * 关闭仪器
     */
    public boolean closeMeter() {
        if (fca0Characteristic != null) {
            fca0Characteristic.setValue(HexUtils.getHexBytes("04A2A64C"));
            fca0Characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            boolean result = mBLE.writeCharacteristic(fca0Characteristic);
            String title = String.format("(closeMeter)发送数据[%s]到UUID：FCA0;write=%s", HexUtils.bytesToHexString(fca0Characteristic.getValue()), String.valueOf(result));
            Log.i(TAG, title);
            return result;
        }
        return false;
    }

    /**
     * 测量记录
     */
    public boolean getMeterHistory() {
        if (fca0Characteristic != null) {
            fca0Characteristic.setValue(HexUtils.getHexBytes("04A2AC52"));
            fca0Characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            boolean result = mBLE.writeCharacteristic(fca0Characteristic);
            String title = String.format("(getMeterHistory)发送数据[%s]到UUID：FCA0;write=%s", HexUtils.bytesToHexString(fca0Characteristic.getValue()), String.valueOf(result));
            Log.i(TAG, title);
            return result;
        }
        return false;
    }

    /**
     * Stops any scan, which also cancels its end timer, and then disconnects. It does nothing if
     * no connection was ever attempted.
     */
    public void onPause() {
        if (mBLE != null) {
            scanLeDevice(false, 0);
            mBLE.disconnect();
        }
    }

    /**
     * Starts a new 5000 ms scan, but only after a connection attempt has been made. A match found
     * during this scan schedules another connect.
     */
    public void onResume() {
        if (mBLE != null) {
            scanLeDevice(true, SCAN_PERIOD);
        }
    }

    /**
     * Removing every pending runnable with a null token cancels the scan timer, the delayed
     * connect and any GATT steps not yet run.
     */
    public void destroyBLE() {
        try {
            if (mHandler != null)
                mHandler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (mBLE != null) {
            mBLE.disconnect();
            mBLE.close();
        }
        if (mBluetoothAdapter != null) {
            // Turns the whole Bluetooth adapter off, not only this connection.
            mBluetoothAdapter.disable();
        }
    }

    /**
     * Keeps mBLE, and with it the stored FCA0 characteristic, so command methods still try to
     * write after this.
     */
    public void disConnect() {
        if (mBLE != null) {
            mBLE.disconnect();
        }
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that creates this object, so
     * all posted runnables run on that thread. No messages are sent, so handleMessage only defers
     * to the superclass.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Implemented by the caller and invoked from the scan callback, the BluetoothLeClass listeners
     * and the mHandler runnables. It is never checked for null.
     */
    public interface ITonzeBLEListener {
        /**
         * 匹配结果 1:匹配蓝牙成功 2:搜索结束 3:发现其他蓝牙设备
         */
        void matchResult(int status);

        /**
         * 开始搜索
         */
        void startScan();

        /**
         * 仪器连接状态
         */
        void connectResult(boolean isSuccess);

        /**
         * 电量获取
         */
        void powerValue(int value);

        /**
         * 仪器关闭
         */
        void meterClose();

        /**
         * 过程数据
         */
        void meterProcessData(MeterProcessData meterProcessData);

        /**
         * 结果数据
         */
        void meterResultData(MeterResultData meterResultData);

        /**
         * 错误数据
         */
        void meterErrorData(String errorCode);

        /**
         * 不常见数据
         *
         * @param hexData
         */
        void meterOtherData(String hexData);

        /**
         * 不支持蓝牙
         */
        void notSupportBLE();

        /**
         * 未找到蓝牙适配器
         */
        void notFoundDevices();
    }
}
