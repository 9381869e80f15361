/*
 * Holds one finished blood-pressure reading: whether a pulse rate was detected, the low and high
 * pressures, and the heart rate. All fields are final. Because both pressures are ints, swapping
 * them at a call site still compiles, so the argument order must be checked by eye.
 */
package com.mellevia.yaodian.yuanzhilindayaofang.bluetooth;

/**
 * 血压值 结果数据. The constructor takes the low pressure before the high one.
 */
public class MeterResultData {
    private final boolean hasHeartRate;//是否检测到脉率跳动
    private final int lowPressure;
    private final int highPressure;
    private final int heartRate;

    public MeterResultData(boolean hasHeartRate, int lowPressure, int highPressure, int heartRate) {
        this.hasHeartRate = hasHeartRate;
        this.lowPressure = lowPressure;
        this.highPressure = highPressure;
        this.heartRate = heartRate;
    }

    public boolean isHasHeartRate() {
        return hasHeartRate;
    }

    public int getLowPressure() {
        return lowPressure;
    }

    public int getHighPressure() {
        return highPressure;
    }

    public int getHeartRate() {
        return heartRate;
    }
}
