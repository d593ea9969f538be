/*
 * Starts WeChat OAuth login from JS and keeps the caller's promise pending until an event bus
 * message arrives. gotoWXLogin stores a random state in WXEntryActivity.authState, sends the auth
 * request, and keeps the promise in resultCollector. WXEntryActivity later posts a WXMessage,
 * which onMsgEvent passes on to that collector.
 */
package com.synovo.zsxy.wxapi.RNNative.RNProgram;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.synovo.framework.helper.BusProvider;
import com.synovo.framework.helper.RNRejectType;
import com.synovo.framework.helper.StackHelper;
import com.synovo.framework.helper.SuperLog;
import com.synovo.zsxy.wxapi.Constants;
import com.synovo.zsxy.wxapi.WXEntryActivity;
import com.synovo.zsxy.wxapi.util.WXMessage;
import com.squareup.otto.Subscribe;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigInteger;
import java.security.SecureRandom;

public class WXApiModule extends ReactContextBaseJavaModule {
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Holds the promise of the latest login request; each new call replaces it, so only the most
     * recent caller gets the result.
     */
    private ResultCollector resultCollector;

    public WXApiModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering lets the bus call onMsgEvent when WXEntryActivity posts a WXMessage.
        BusProvider.register(this);//注册广播
    }

    @Override
    public String getName() {
        return "WXApiModule";
    }

    @ReactMethod
    public void gotoWXLogin(Promise promise){
        SuperLog.e("gotoWXLogin");
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(this.getCurrentActivity(),Constants.APP_ID,true);
            api.registerApp(Constants.APP_ID);
            if(api.isWXAppInstalled()){
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";//获取用户信息
                req.state = newState();
                // The state is stored before sendReq so WXEntryActivity can compare it with the
                // value WeChat echoes back.
                WXEntryActivity.authState = req.state;
                api.sendReq(req);
                resultCollector = new ResultCollector(promise);
            }else{
                new ResultCollector(promise).setErrorResult("用户未安装微信");
            }
        }catch (Exception e){
            promise.reject(String.valueOf(RNRejectType.ErrorDo), e);
            StackHelper.printStack(e);
        }
    }

    private static String newState() {
        // 130 random bits printed in base 32 give at most 26 characters (130 / 5 = 26).
        return new BigInteger(130, RANDOM).toString(32);
    }

    //    广播触发接口
    @Subscribe
    public void
    onMsgEvent(WXMessage msg) {
        SuperLog.e("ParamValueEvent" + msg.getMsg());
        resultCollector.setResult(msg.getMsg());
    }

}
