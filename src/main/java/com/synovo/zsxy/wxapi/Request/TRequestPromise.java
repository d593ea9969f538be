/*
 * Wraps one HTTP call as a TPromise. The static get sets the URL and request type, and chained
 * setters choose the loading dialog, cookies and parameters. execute calls getHtml or postHtml on
 * the httpclient package's HttpRequestHelper. Every outcome, success or failure, is delivered by
 * posting resolve or reject to a main-thread Handler. onEnd then hides the dialog and drops the
 * handler and parameters.
 */
package com.synovo.zsxy.wxapi.Request;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.synovo.framework.base.TPromise;
import com.synovo.framework.helper.AttrGet;
import com.synovo.framework.helper.DialogHelper;
import com.synovo.framework.helper.NetWorkHelper;
import com.synovo.framework.helper.SuperLog;
import com.synovo.httpclient.bean.PostParam;
import com.synovo.httpclient.helper.HttpRequestHelper;
import com.synovo.httpclient.requestenum.RequestType;

import java.io.IOException;
import java.util.Map;

public class TRequestPromise extends TPromise {
    protected boolean showLoading;
    protected boolean needCookie = false;

    protected String url;
    protected RequestType requestType;
    protected PostParam param = null;

    /**
     * Bound to the main Looper so resolve and reject run on the UI thread.
     */
    protected Handler MainHandler;

    protected TRequestPromise() {
        MainHandler = new Handler(Looper.getMainLooper());
    }

    public static TRequestPromise get(String url, RequestType RequestType) {
        TRequestPromise requestPromise = new TRequestPromise();
        SuperLog.e("call " + url, 1);
        requestPromise.setUrl(url, RequestType);
        return requestPromise;
    }

    public TRequestPromise setUrl(String URL, RequestType RequestType) {
        this.requestType = RequestType;
        // With no network the url stays null, and a toast plus a rejection are posted to the main
        // thread; the promise is still returned for chaining.
        if (!NetWorkHelper.IsNetWorkEnable(AttrGet.getContext())) {
            MainHandler.post(() -> {
                AttrGet.showToast("无网络连接，请连接网络");
                reject(new IOException("无网络连接，请连接网络"));
            });
        } else {
            this.url = URL;
        }
        return this;
    }


    /**
     * Shows the dialog immediately; because showLoading is now true, onEnd hides it.
     */
    public TRequestPromise showLoading(String content) {
        showLoading = true;
        if (showLoading) {
            DialogHelper.showLoading(AttrGet.getContext(), content);
        }
        return this;
    }

    public TRequestPromise setCookie(boolean Need) {
        needCookie = Need;
        return this;
    }

    /**
     * A null param is allowed: a GET then sends no query, while a POST fails in execute.
     */
    public TRequestPromise setPostParam(@Nullable PostParam param) {
        if (param != null) {
            // Only the names: the values may be a secret, a code or a token.
            SuperLog.e(param.getParams().keySet());
        }
        this.param = param;
        return this;
    }

    @Override
    protected void execute() {
        try {
            if (requestType == RequestType.Get) {
                Map<String, Object> param = null;
                if (this.param != null) {
                    param = this.param.getParams();
                }
                String result = HttpRequestHelper.getHtml(this.url, param, this.needCookie);
                // Logs only the length of the result, not its text.
                SuperLog.e("result " + (result != null ? result.length() + " chars" : null));
                MainHandler.post(() -> resolve(result));
            } else if (requestType == RequestType.Post) {
                // If no PostParam was set, param is null here, and the resulting
                // NullPointerException is caught below and rejected.
                String result = HttpRequestHelper.postHtml(this.url, param.getParams(), this.needCookie);
                SuperLog.e("result " + result);
                MainHandler.post(() -> resolve(result));
            } else {
                // Any other type, including a null requestType, ends in rejection.
                MainHandler.post(() -> reject(new RuntimeException("无请求类型RequestType，请选择Get或者Post")));
            }
        } catch (Exception e) {
            // Any exception from the helper calls becomes a rejection on the main thread.
            MainHandler.post(() -> reject(e));
        }
    }

    public void shutDown() {
        interrupt();
    }


    @Override
    protected void onEnd() {
        if (showLoading)
            DialogHelper.hideLoading();
        // Clears references so the finished promise holds neither the handler nor the parameters.
        MainHandler = null;
        param = null;
    }
}
