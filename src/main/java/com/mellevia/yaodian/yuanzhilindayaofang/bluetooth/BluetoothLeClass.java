/*
 * Wraps one GATT client connection. initialize() gets the system adapter, connect() opens a link
 * to an address through mGattCallback, and the callback forwards connection, discovery and
 * characteristic events to whichever listeners are set at that moment. The calls need that order:
 * connect() fails before initialize(), and the write and notification methods return false before
 * connect(). On connect the callback starts service discovery itself, so a successful discovery
 * reaches the service listener after the connect listener has run. disconnect() only drops the
 * link, while close() also releases the GATT object and clears it.
 */
package com.mellevia.yaodian.yuanzhilindayaofang.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * 蓝牙GATT连接: connects to one device and hands its events to the listeners that are set.
 */
public class BluetoothLeClass {
    private static final String TAG = BluetoothLeClass.class.getSimpleName();
    //通知开关的描述符
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context mContext;
    /**
     * Set by initialize(). connect() refuses to run while it is null.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by connect() and cleared only by close(). Every GATT operation below checks it for null
     * first.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Any of these may be null. Each callback checks before forwarding, so an unset listener
     * simply drops that event.
     */
    private OnConnectListener mOnConnectListener;
    private OnDisconnectListener mOnDisconnectListener;
    private OnServiceDiscoverListener mOnServiceDiscoverListener;
    private OnDataAvailableListener mOnDataAvailableListener;

    /**
     * Gets the GATT object as soon as the link is up, before service discovery has run.
     */
    public interface OnConnectListener {
        void onConnect(BluetoothGatt gatt);
    }

    public interface OnDisconnectListener {
        void onDisconnect(BluetoothGatt gatt);
    }

    public interface OnServiceDiscoverListener {
        void onServiceDiscover(BluetoothGatt gatt);
    }

    public interface OnDataAvailableListener {
        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        /**
         * A finished write, and a changed characteristic (the meter's notifications).
         */
        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    public BluetoothLeClass(Context context) {
        this.mContext = context;
    }

    public void setOnConnectListener(OnConnectListener l) {
        mOnConnectListener = l;
    }

    public void setOnDisconnectListener(OnDisconnectListener l) {
        mOnDisconnectListener = l;
    }

    public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
        mOnServiceDiscoverListener = l;
    }

    public void setOnDataAvailableListener(OnDataAvailableListener l) {
        mOnDataAvailableListener = l;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Other states, such as connecting or disconnecting, are ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (mOnConnectListener != null) {
                    mOnConnectListener.onConnect(gatt);
                }
                // Discovery starts here, after the listener has run. Its boolean only says whether
                // the request was accepted and is just logged; the outcome arrives in
                // onServicesDiscovered.
                Log.i(TAG, "Connected to GATT server, discoverServices:" + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (mOnDisconnectListener != null) {
                    mOnDisconnectListener.onDisconnect(gatt);
                }
                Log.i(TAG, "Disconnected from GATT server.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The service listener hears only about a successful discovery. A failure status is
            // logged instead.
            if (status == BluetoothGatt.GATT_SUCCESS && mOnServiceDiscoverListener != null) {
                mOnServiceDiscoverListener.onServiceDiscover(gatt);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic);
            }
        }
    };

    /**
     * @return false without a Bluetooth manager or adapter
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e(TAG, "Unable to initialize BluetoothManager.");
            return false;
        }
        // Kept in the field because connect() needs it to look up the remote device.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // autoConnect false makes one direct attempt. The connection result arrives later in
        // onConnectionStateChange, so true here means only that the attempt started.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(mContext, false, mGattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // Keeps mBluetoothGatt, so close() is still needed to release it. The disconnect
            // listener fires once the link is down.
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            // Nulling the field makes a second close() a no-op and makes the write and
            // notification methods return false.
            mBluetoothGatt = null;
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Null when there is no GATT object; otherwise whatever services the stack holds for the
        // device.
        return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // False both without a connection and when the stack refuses to start the write. The
        // result of a started write arrives later through onCharacteristicWrite.
        return mBluetoothGatt != null && mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Turns the characteristic's notifications on or off, on both sides: locally and through
     * its client configuration descriptor (0x2902) on the device.
     */
    public boolean enableNotification(boolean enable, BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || !mBluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        // When the descriptor is missing, the local notification flag stays set but the device is
        // never told, and the method returns false.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // True means only that the descriptor write was started. The device's notifications then
        // come through onCharacteristicChanged, which is forwarded as onCharacteristicWrite.
        return mBluetoothGatt.writeDescriptor(descriptor);
    }
}
