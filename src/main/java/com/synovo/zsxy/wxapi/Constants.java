/*
 * Holds the WeChat app id and app secret used for SDK registration and the token request.
 */
package com.synovo.zsxy.wxapi;

public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
}
