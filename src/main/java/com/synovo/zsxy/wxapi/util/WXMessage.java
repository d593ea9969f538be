package com.synovo.zsxy.wxapi.util;

/**
 * Bus event carrying the WeChat user info JSON.
 */
public class WXMessage {

    private String msg;

    public WXMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
