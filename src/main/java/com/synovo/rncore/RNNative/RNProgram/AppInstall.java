/*
 * Handles app self-update from JavaScript. onUpApp checks its arguments, hands a download task to
 * PermissionHelper for the storage group, and streams each TDownFilePromise progress object to JS
 * as an APPUpdate event. installAPP opens an APK file with the system installer; from Android N it
 * uses a FileProvider content URI. getVersionName reports the installed version name. Download
 * progress and failures surface as events and toasts, while installAPP and getVersionName answer
 * through promises.
 */
package com.synovo.rncore.RNNative.RNProgram;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.synovo.framework.helper.AttrGet;
import com.synovo.framework.helper.PermissionHelper;
import com.synovo.framework.helper.RNRejectType;
import com.synovo.framework.helper.StackHelper;
import com.synovo.framework.helper.SuperLog;
import com.synovo.httpclient.TDownFilePromise;
import com.yanzhenjie.permission.Permission;

import java.io.File;

public class AppInstall extends ReactContextBaseJavaModule {

    public AppInstall(ReactApplicationContext reactContext) {
        super(reactContext);

    }

    @ReactMethod
    public void onUpApp(String url, String fileName) {
        try {
            // Validation failures are thrown so the catch below shows their message as a toast,
            // and the download is never set up.
            if (TextUtils.isEmpty(url)) {
                throw new Exception("下载地址不能为空");
            }
            if (TextUtils.isEmpty(fileName)) {
                throw new Exception("文件名称不能为空");
            }
            // The download is started only from the callback handed to PermissionHelper for the
            // storage group, not directly here.
            PermissionHelper.dialogAndPermission(AttrGet.getContext(), Permission.Group.STORAGE, "手机存储", () -> {
                // The file name gets a leading slash for the download target, e.g. app.apk becomes
                // /app.apk.
                TDownFilePromise.get(url, "/" + fileName)
                        .setErrorMsg("更新失败")
                        .setResponseListener(processBean -> {
                            SuperLog.e(JSON.toJSONString(processBean));
                            // Each progress object is serialized to JSON and sent as a string
                            // under the processBean key, so JS must parse it.
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.putString(
                                    "processBean", JSON.toJSONString(processBean)
                            );
                            sendEventToJs(
                                    "APPUpdate", writableMap);
                        })
                        .then(new TDownFilePromise.OnFileDownResolve() {
                            @Override
                            public Object onResolve(String s) {
                                SuperLog.e(JSON.toJSONString(s));

                                return null;
                            }
                        })
                        .error(throwable -> {
                            // Download failures are reported only through the log and a toast; JS
                            // receives no event for them.
                            StackHelper.printStack(throwable);
                            AttrGet.showToast("更新失败");

                        })
                        .start();

            });


        } catch (Exception e) {
            // Only exceptions thrown synchronously inside this try, such as the empty-argument
            // checks, land here; asynchronous download errors go to the error callback above.
            StackHelper.printStack(e);
            AttrGet.showToast(e.getMessage());
        }
    }

    @ReactMethod
    public static void installAPP(String filePath, Promise promise) {
        try {
            File file = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                SuperLog.e(AttrGet.getPackageName());
                // The authority is the package name plus .provider, which must match a
                // FileProvider declared in the manifest; otherwise getUriForFile throws and the
                // promise is rejected.
                Uri contentUri = FileProvider.getUriForFile(AttrGet.getContext(), AttrGet.getPackageName() + ".provider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            AttrGet.getContext().startActivity(intent);
            // Resolving means only that the installer activity was launched, not that installation
            // finished.
            promise.resolve("打开安装成功");
        } catch (Exception e) {
            promise.reject(String.valueOf(RNRejectType.ErrorDo), e);
            StackHelper.printStack(e);
        }
    }

    @ReactMethod
    public void getVersionName(Promise promise) {
        try {
            SuperLog.e("获取数据" + AttrGet.getVersionName());
            promise.resolve(AttrGet.getVersionName());
        } catch (Exception e) {
            promise.reject(String.valueOf(RNRejectType.ErrorDo), e);
            StackHelper.printStack(e);
        }
    }

    /**
     * Emits through RCTDeviceEventEmitter, so JS subscribes with the same event name, e.g.
     * APPUpdate.
     */
    public void sendEventToJs(String event, Object msg) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, msg);
    }

    @Override
    public String getName() {
        return "AppInstall";
    }


}
