package com.mellevia.yaodian.yuanzhilindayaofang.bluetooth;

/**
 * 血压 过程数据: one sample while the cuff is pumped.
 */
public class MeterProcessData {
    private final boolean hasHeartBeat;//是否检测到脉搏跳动
    private final int pressureValue;//当前压力值

    public MeterProcessData(boolean hasHeartBeat, int pressureValue) {
        this.hasHeartBeat = hasHeartBeat;
        this.pressureValue = pressureValue;
    }

    public int getPressureValue() {
        return pressureValue;
    }
}
