/*
 * Checks one runtime permission at a time through a shared instance and reports the result to a
 * listener. doCheck stores the permission and the listener. On Android M and newer it then tests
 * the grant; on older versions it reports access at once. If the permission is not granted, it
 * either reports denial with a toast, when a rationale should be shown, or asks the system. After
 * asking, the hosting Activity must pass its result to onRequestPermissionsResult, which calls the
 * stored listener. A new doCheck replaces that listener before a pending answer arrives.
 */
package com.symetia.passenger.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionsChecker {
    interface PermissionCheckListener {
        fun permissionAccess(perimission: String)
        fun permissionDenied()
    }

    private var mPermission: String? = null //权限信息
    private var mPermissionCheckListener: PermissionCheckListener? = null
    /**
     * This stays at REQUEST_CODE (15), which is the code the Activity receives in its permission
     * callback.
     */
    private var mRequestCode = REQUEST_CODE

    companion object {
        const val REQUEST_CODE = 15
        private var permissionsChecker: PermissionsChecker? = null
        /**
         * Creates the single instance on first use, so every caller shares the stored permission
         * and listener.
         */
        fun getInstance(): PermissionsChecker = permissionsChecker ?: PermissionsChecker().also { permissionsChecker = it }
    }


    /**
     * 检测权限
     *
     * @param context            上下文
     * @param permission         判断权限
     * @param permissionCheckListener 申请权限结果回调函数
     */
    fun doCheck(context: Context, permission: String, permissionCheckListener: PermissionCheckListener) {
        mPermissionCheckListener = permissionCheckListener
        mPermission = permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            check(context)
        } else {
            if (mPermissionCheckListener != null)
                mPermissionCheckListener!!.permissionAccess(permission)
        }
    }

    /**
     * 申请权限结果处理
     *
     * @param requestCode 权限请求码
     * @param permissions 申请权限数组
     * @param grantResults 申请权限结果
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (mPermissionCheckListener != null) {
            // Only the first entry is read, matching the single permission that check requests. An
            // empty result, as from an interrupted request, counts as denied. requestCode is not
            // compared.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPermissionCheckListener!!.permissionAccess(permissions[0])
            } else {
                mPermissionCheckListener!!.permissionDenied()
            }
        }
    }

    /**
     * 检测权限
     *
     * @param context 上下文
     */
    private fun check(context: Context) {
        if (mPermission != null) {
            if (ContextCompat.checkSelfPermission(context, mPermission!!) == PackageManager.PERMISSION_GRANTED) {
                if (mPermissionCheckListener != null)
                    mPermissionCheckListener!!.permissionAccess(mPermission!!)
            } else {
                // The cast throws if the context is not an Activity and the permission is missing.
                if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, mPermission!!)) {
                    if (mPermissionCheckListener != null)
                        mPermissionCheckListener!!.permissionDenied()
                    ToastUtils.getInstance().showToast(context, "暂无此权限，请去系统设置里打开后使用")
                } else {
                    // The answer arrives later in the Activity's callback, not in this call.
                    ActivityCompat.requestPermissions(context as Activity, arrayOf(mPermission), mRequestCode)
                }
            }
        }
    }

}
