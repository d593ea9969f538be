/*
 * Promise for one HTTP call. The target is chosen in get, optional parameters and a loading dialog
 * are added by chaining, and execute runs the call. With no files, requestType picks GET or POST,
 * and with files a multipart post is sent. Each outcome is posted to the main thread as resolve or
 * reject, and onEnd releases references and hides the dialog if one was shown.
 */
package com.synovo.httpclient;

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

public class TRequestPromise extends TPromise {

    protected RequestType requestType;

    protected String url;

    protected PostParam param;

    protected boolean showLoading;

    /**
     * Bound to the main looper, so resolve and reject always run on the UI thread.
     */
    protected Handler MainHandler;


    protected TRequestPromise() {
        this.MainHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Logs with extendsLayer 1 so the reported line is the caller of get.
     */
    public static TRequestPromise get(String url, RequestType requestType) {
        TRequestPromise request = new TRequestPromise();
        SuperLog.e("call " + url, 1);
        request.setUrl(url, requestType);
        return request;
    }

    public void setUrl(String Url, RequestType requestType) {
        this.requestType = requestType;
        // Without a network, url stays unset and a reject with a toast is posted at once.
        if (!NetWorkHelper.IsNetWorkEnable(AttrGet.getContext())) {

            MainHandler.post(() -> {
                AttrGet.showToast("无网络连接，请连接网络");
                reject(new IOException("无网络连接，请连接网络"));
            });

        } else {
            this.url = Url;
        }
    }

    public TRequestPromise showLoading() {
        DialogHelper.showLoading(AttrGet.getContext(), null);
        // Records that a dialog was opened so onEnd knows to hide it.
        this.showLoading = true;
        return this;
    }

    public TRequestPromise setPostParam(@Nullable PostParam param) {
        // null stands for no params, headers or files.
        if (param == null) param = new PostParam();
        SuperLog.e(param.toJson());
        this.param = param;
        return this;
    }

    @Override
    protected void execute() {
        try {
            // The file list decides first: any files send postFile even when requestType is Get.
            if (param.getFiles() == null || param.getFiles().isEmpty()) {
                //get 和 post，
                if (requestType == RequestType.Get) {

                    String Result = HttpRequestHelper.getHtml(this.url, param, true);
                    SuperLog.e("GetResult " + Result);
                    MainHandler.post(() -> {

                        resolve(Result);
                    });

                } else if (requestType == RequestType.Post) {

                    String Result = HttpRequestHelper.postHtml(this.url, param, true);
                    SuperLog.e("PostResult " + Result);
                    MainHandler.post(() -> {

                        resolve(Result);
                    });

                } else {
                    // Reached when requestType is neither Get nor Post, for example null.
                    MainHandler.post(() -> {

                        reject(new RuntimeException("无请求类型RequestType，请选择Get或者Post"));
                    });
                }
            } else {

                String result = HttpRequestHelper.postFile(this.url, param, true);
                SuperLog.e("result " + result);
                MainHandler.post(() -> {

                    resolve(result);
                });
            }
        } catch (Exception e) {

            // Any failure from the helpers becomes a reject on the main thread.
            MainHandler.post(() -> {

                reject(e);
            });
        }

    }

    public void shutDown() {
        // Delegates to the interrupt inherited from TPromise.
        interrupt();
    }

    @Override
    protected void onEnd() {
        // Drops the handler and params once the promise has settled.
        this.MainHandler = null;
        this.param = null;
        if (this.showLoading) DialogHelper.hideLoading();
    }
}
