package com.mellevia.yaodian.yuanzhilindayaofang;

/**
 * 微信登录得到的unionid, posted on EventBus by WXEntryActivity.
 */
public class SetUnionidEvent {
    private final String unionid;

    public SetUnionidEvent(String unionid) {
        this.unionid = unionid;
    }

    public String getUnionid() {
        return unionid;
    }
}
