package com.mellevia.yaodian.yuanzhilindayaofang;

/**
 * 微信支付结果, posted on EventBus by WXPayEntryActivity. errCode 0 is success.
 */
public class WxPayEvent {
    private final int errCode;

    public WxPayEvent(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
