/*
 * Receives WeChat SDK callbacks, which WeChat delivers by launching this activity, and closes
 * after handling each one. For a login response it checks the returned state against the one
 * WXApiModule stored. It then trades the code for an access token and uses that token and the
 * openid to fetch the user info JSON. The user info string is posted on the event bus as a
 * WXMessage, where WXApiModule picks it up to resolve the JS promise.
 */
package com.synovo.zsxy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.synovo.framework.base.TPromise;
import com.synovo.framework.helper.AttrGet;
import com.synovo.framework.helper.BusProvider;
import com.synovo.framework.helper.StackHelper;
import com.synovo.framework.helper.SuperLog;
import com.synovo.httpclient.requestenum.RequestType;
import com.synovo.httpclient.bean.PostParam;
import com.synovo.zsxy.wxapi.Request.TRequestPromise;
import com.synovo.zsxy.wxapi.util.WXMessage;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Written by WXApiModule before each login request and read once in onResp; volatile so a
     * write made on the React Native module thread is seen on the main thread.
     */
    public static volatile String authState;

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AttrGet.setInit(this);//初始化公共能力
        BusProvider.register(this);//注册广播
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        // 一定要初始化，不然无法判断 Intent 来自哪里哟
        try {
            Intent intent = getIntent();
            // handleIntent reads the extras WeChat put in the launching intent and dispatches to
            // onReq or onResp on this activity.
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent, not the one that first created a
        // reused instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests that come from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Not the whole response: an auth response carries the code.
        SuperLog.e("resp type " + resp.getType() + " errCode " + resp.errCode);
        // Every case only breaks, so the error code changes nothing here; successful and failed
        // responses alike go on to the type checks below.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED://授权拒绝
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户点击取消并返回
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED://发送失败
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT://不支持错误
                break;
            case BaseResp.ErrCode.ERR_COMM:
                break;
            case BaseResp.ErrCode.ERR_OK:
                break;
        }
        if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
            String text = String.format("openid=%s\ntemplate_id=%s\nscene=%d\naction=%s\nreserved=%s",
                    subscribeMsgResp.openId, subscribeMsgResp.templateID,
                    subscribeMsgResp.scene, subscribeMsgResp.action,
                    subscribeMsgResp.reserved);
        }

        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s",
                    launchMiniProgramResp.openId, launchMiniProgramResp.extMsg, launchMiniProgramResp.errStr);
        }

        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            WXOpenBusinessView.Resp launchMiniProgramResp = (WXOpenBusinessView.Resp) resp;
            String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s\nbusinessType=%s",
                    launchMiniProgramResp.openId, launchMiniProgramResp.extMsg, launchMiniProgramResp.errStr, launchMiniProgramResp.businessType);
        }

        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW) {
            WXOpenBusinessWebview.Resp openBusinessWebviewResp = (WXOpenBusinessWebview.Resp) resp;
            String text = String.format("businessType=%d\nresultInfo=%s\nret=%d",
                    openBusinessWebviewResp.businessType, openBusinessWebviewResp.resultInfo,
                    openBusinessWebviewResp.errCode);
        }

        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            String expectedState = authState;
            // Clearing the state before comparing makes each stored state good for one response; a
            // repeated response carrying the same state finds null and is ignored.
            authState = null;
            // A missing or mismatched state skips the token exchange, so no WXMessage is posted
            // for this response.
            if (expectedState != null && expectedState.equals(authResp.state)) {
                getAccessToken(authResp.code);
            }
        }
        // Every response, whatever its type or result, closes the activity.
        finish();
    }

    /**
     * Chains two GET requests: the code is exchanged at the token endpoint for a JSON object whose
     * access_token and openid become parameters of the user info request; returning that second
     * request from the first onResolve makes the next then receive its response body.
     */
    private void getAccessToken(String code) {
        //获取授权
        TRequestPromise.get("https://api.weixin.qq.com/sns/oauth2/access_token", RequestType.Get)
                .setPostParam(new PostParam()
                        .addParam("appid", Constants.APP_ID)//appid
                        .addParam("secret", Constants.APP_SECRET)//密钥
                        .addParam("code", code)//code
                        .addParam("grant_type", "authorization_code"))//固定值
                .then(new TPromise.OnResolve<String>() {
                    @Override
                    public Object onResolve(String data) {
                        // If a field is absent, map.get returns null and String.valueOf turns it
                        // into the text "null", which is then sent as the parameter.
                        JSONObject load = JSONObject.parseObject(data);
                        Map map = new HashMap();
                        map.putAll(load);
                        return TRequestPromise.get("https://api.weixin.qq.com/sns/userinfo", RequestType.Get)
                                .setPostParam(new PostParam()
                                        .addParam("access_token", String.valueOf(map.get("access_token")))
                                        .addParam("openid", String.valueOf(map.get("openid"))));
                    }
                }).then(new TPromise.OnResolve<String>() {
            @Override
            public Object onResolve(String data) {
                SuperLog.e(JSON.toJSONString(data));
                // Posting the raw user info body is what settles the JS login promise, through
                // WXApiModule.onMsgEvent.
                BusProvider.post(new WXMessage(data));
                return null;
            }
        }).error(e -> {
            StackHelper.printStack(e);
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus drops its reference to the finished
        // activity.
        BusProvider.unregister(this);
    }
}
