/*
 * Converts between the meter's frames and hex text, and turns GATT permission and property bit
 * masks into readable names. Frames are handled as hex strings: bytesToHexString makes them,
 * getHexBytes turns command text back into bytes, and hexToInt plus the two flag checks read
 * single fields. The three name helpers share bitNames with two pairs of parallel arrays.
 */
package com.mellevia.yaodian.yuanzhilindayaofang.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Locale;

/**
 * 十六进制转换 and the names of GATT permission and property bits, for the meter's frames.
 */
public class HexUtils {
    /**
     * Each bit here is named by the PERMISSION_NAMES entry at the same index. Both arrays must
     * change together, and their order sets the order of the names in the output.
     */
    private static final int[] PERMISSIONS = {
            BluetoothGattCharacteristic.PERMISSION_READ,
            BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED,
            BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED_MITM,
            BluetoothGattCharacteristic.PERMISSION_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED,
            BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED_MITM,
            BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED,
            BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED_MITM};
    private static final String[] PERMISSION_NAMES = {"READ", "READ_ENCRYPTED", "READ_ENCRYPTED_MITM",
            "WRITE", "WRITE_ENCRYPTED", "WRITE_ENCRYPTED_MITM", "WRITE_SIGNED", "WRITE_SIGNED_MITM"};
    /**
     * Parallel to PROPERTY_NAMES by index, in the same way as the permission arrays.
     */
    private static final int[] PROPERTIES = {
            BluetoothGattCharacteristic.PROPERTY_BROADCAST,
            BluetoothGattCharacteristic.PROPERTY_READ,
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_INDICATE,
            BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE,
            BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS};
    private static final String[] PROPERTY_NAMES = {"BROADCAST", "READ", "WRITE_NO_RESPONSE", "WRITE",
            "NOTIFY", "INDICATE", "SIGNED_WRITE", "EXTENDED_PROPS"};

    /**
     * Lower-case hex, e.g. {0x05, 0xaa} gives "05aa"; null for no bytes.
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null || src.length == 0) {
            // Empty input also gives null, not "", so callers must check before using the result.
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            // The mask widens the byte to 0–255, so byte -86 becomes 170 and prints as "aa".
            // Locale.US keeps the digits ASCII.
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * "04A2A046" (either case) gives {0x04, 0xa2, 0xa0, 0x46}.
     */
    public static byte[] getHexBytes(String hex) {
        // An odd length drops the last character, so "abc" gives {0xab}. A null string throws, and
        // a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low 8 bits, so "a2" (162) is stored as -94.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * "64" gives 100.
     */
    public static int hexToInt(String hex) {
        // Values above 7fffffff, such as "ffffffff", throw NumberFormatException instead of
        // wrapping.
        return Integer.parseInt(hex, 16);
    }

    /**
     * 过程数据的标志字节: anything but 00 means a heartbeat was detected.
     */
    public static boolean hasHeartBeat(String flag) {
        return hexToInt(flag) != 0;
    }

    /**
     * 结果数据的标志字节: anything but 00 means a pulse rate was detected.
     */
    public static boolean hasHeartRate(String flag) {
        return hexToInt(flag) != 0;
    }

    public static String getCharPermission(int permission) {
        return bitNames(permission, PERMISSIONS, PERMISSION_NAMES);
    }

    public static String getCharPropertie(int property) {
        return bitNames(property, PROPERTIES, PROPERTY_NAMES);
    }

    /**
     * Descriptor permissions use the same bits as characteristic permissions.
     */
    public static String getDescPermission(int permission) {
        return bitNames(permission, PERMISSIONS, PERMISSION_NAMES);
    }

    private static String bitNames(int value, int[] bits, String[] names) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bits.length; i++) {
            if ((value & bits[i]) != 0) {
                // A bar goes only between names. For example, PROPERTY_READ | PROPERTY_NOTIFY
                // gives "READ|NOTIFY", and a value with no known bit gives "".
                sb.append(sb.length() == 0 ? "" : "|").append(names[i]);
            }
        }
        return sb.toString();
    }
}
