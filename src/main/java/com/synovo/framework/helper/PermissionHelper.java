package com.synovo.framework.helper;

import android.content.Context;

import com.yanzhenjie.permission.AndPermission;

public class PermissionHelper {

    public interface PermissionCallBack {
        void callBack();
    }

    /**
     * Requests the permissions at runtime; callBack runs once they are granted, and a denial shows
     * a toast naming hintName.
     */
    public static void dialogAndPermission(Context context, String[] permissions, String hintName, PermissionCallBack callBack) {
        AndPermission.with(context).runtime()
                .permission(permissions)
                .onGranted(data -> callBack.callBack())
                .onDenied(data -> AttrGet.showToast("没有" + hintName + "权限，不能使用该功能"))
                .start();
    }
}
