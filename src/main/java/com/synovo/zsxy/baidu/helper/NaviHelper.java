/*
 * Starts Baidu walking navigation from the device's current position to the destination held in a
 * NaviRouteBean. goToNavi first asks for runtime permissions. Once they are granted, getLocation
 * shows a loading dialog, gets one fix through LocationPromise and builds the start and end nodes.
 * It then initializes the walk navigation engine, plans the route and opens the guidance activity
 * when planning succeeds. The location, engine and route-plan failure paths hide the loading
 * dialog that getLocation showed.
 */
package com.synovo.zsxy.baidu.helper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.baidu.mapapi.walknavi.WalkNavigateHelper;
import com.baidu.mapapi.walknavi.adapter.IWEngineInitListener;
import com.baidu.mapapi.walknavi.adapter.IWRoutePlanListener;
import com.baidu.mapapi.walknavi.model.WalkRoutePlanError;
import com.baidu.mapapi.walknavi.params.WalkNaviLaunchParam;
import com.baidu.mapapi.walknavi.params.WalkRouteNodeInfo;
import com.synovo.framework.dialog.ConfirmDialog;
import com.synovo.framework.dialog.dialogBean.ConfirmDialogBean;
import com.synovo.framework.dialog.dialogListener.SelectListenerTwo;
import com.synovo.framework.helper.AttrGet;
import com.synovo.framework.helper.DialogHelper;
import com.synovo.framework.helper.IntentHelper;
import com.synovo.framework.helper.PermissionHelper;
import com.synovo.framework.helper.StackHelper;
import com.synovo.framework.helper.SuperLog;
import com.synovo.zsxy.R;
import com.synovo.zsxy.baidu.WNaviGuideActivity;
import com.synovo.zsxy.baidu.bean.NaviRouteBean;
import com.synovo.zsxy.baidu.event.OnBdLocation;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

public class NaviHelper {


    private String mSDCardPath = null;
    private static final String APP_FOLDER_NAME = "BNSDKSimpleDemo";

    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    /**
     * Host activity for permission prompts, dialogs, engine initialization and launching the
     * guidance screen.
     */
    private Activity activity;

    /**
     * The destination: its LatLng and name become the end node.
     */
    private NaviRouteBean routeBean;

    public NaviHelper(Activity activity, NaviRouteBean routeBean) {
        this.activity = activity;
        this.routeBean = routeBean;
    }


    public void goToNavi() {
        //开启权限，获取权限后进行定位并开始寻路
        initPermission();
    }

    private void initPermission() {
        // In the rationale dialog the left button resumes the request through executor, and the
        // right button only dismisses the dialog.
        AndPermission.with(activity).runtime().
                permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
                .rationale((context, data, executor) -> {
                    DialogHelper.showConfirmDialogTwo(activity, new ConfirmDialogBean("权限申请", "需要请求相关权限", ConfirmDialog.ConfirmDialogType.TwoBtn), new SelectListenerTwo() {
                        @Override
                        public void onRightBtnClick(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onLeftBtnClick(Dialog dialog) {
                            executor.execute();
                        }

                    });
                })
                .onGranted((data) -> {
                    // On grant the flow moves on to locating, and getLocation checks the location
                    // group again through PermissionHelper before it starts.
                    getLocation();
                }).onDenied((data) -> {
            // A permanently denied permission is not prompted for again by the system, so the
            // dialog offers the app settings instead; otherwise only a toast is shown.
            if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                //这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否开启权限；
                DialogHelper.showConfirmDialogTwo(activity, new ConfirmDialogBean("权限获取失败", "没有权限该功能不能使用，是否进入应用设置中进行权限中设置!", ConfirmDialog.ConfirmDialogType.TwoBtn), new SelectListenerTwo() {
                    @Override
                    public void onRightBtnClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftBtnClick(Dialog dialog) {
                        IntentHelper.goSetting();
                    }

                });
            } else {
                AttrGet.showToast("开启权限失败，不能使用该功能！");
            }
        })
                .start();
    }


    public void getLocation() {
        SuperLog.e("开始进行定位功能");

        // This loading dialog stays up until route planning succeeds or one of the failure
        // callbacks hides it.
        DialogHelper.showLoading(activity, "");
        PermissionHelper.dialogAndPermission(AttrGet.getContext(), Permission.Group.LOCATION, AttrGet.getString(R.string.permission_location_hint), new PermissionHelper.PermissionCallBack() {
            @Override
            public void callBack() {
                SuperLog.e("定位权限获取成功");

                // get builds a new LocationPromise on every call, so each navigation request
                // starts and stops its own location client.
                LocationPromise.get().then(new LocationPromise.OnResolve() {
                    @Override
                    public Object onResolve(OnBdLocation location) {
                        //起点
                         WalkRouteNodeInfo walkStartNode = new WalkRouteNodeInfo();
                         // The start node is the fix just received, in bd09ll as LocationPromise
                         // requests, while the end node takes the bean's point and uses its name
                         // as keyword.
                         walkStartNode.setLocation(location.getLatLng());


                        //终点
                        WalkRouteNodeInfo walkEndNode = new WalkRouteNodeInfo();
                        walkEndNode.setLocation(routeBean.getLatLng());
                        walkEndNode.setKeyword(routeBean.getName());

                        WalkNaviLaunchParam walkParam = new WalkNaviLaunchParam().startNodeInfo(walkStartNode).endNodeInfo(walkEndNode);


                        startWalkNavi(walkParam);
                        return null;
                    }
                }).error((e) -> {
                    // A location error ends the flow here, and the navigation engine is never
                    // initialized.
                    AttrGet.showToast("定位失败");
                    DialogHelper.hideLoading();
                    StackHelper.printStack(e);
                }).start();

            }
        });
    }


    private void startWalkNavi(WalkNaviLaunchParam walkParam) {
        SuperLog.e("startWalkNavi");
        try {
            // Route planning is chained inside engineInitSuccess because it can only begin after
            // the engine reports success.
            WalkNavigateHelper.getInstance().initNaviEngine(activity, new IWEngineInitListener() {
                @Override
                public void engineInitSuccess() {
                    SuperLog.e("WalkNavi engineInitSuccess");
                    routePlanWithWalkParam(walkParam);
                }

                @Override
                public void engineInitFail() {
                    SuperLog.e("WalkNavi engineInitFail");
                    // The engine is uninitialized on failure so the next attempt initializes it
                    // afresh.
                    WalkNavigateHelper.getInstance().unInitNaviEngine();
                    DialogHelper.hideLoading();
                }
            });
        } catch (Exception e) {
            // Synchronous exceptions from initNaviEngine land here, and only the loading dialog is
            // cleared.
            SuperLog.e("startBikeNavi Exception");
            DialogHelper.hideLoading();
            e.printStackTrace();
        }
    }

    private void routePlanWithWalkParam(WalkNaviLaunchParam paramT) {
        WalkNavigateHelper.getInstance().routePlanWithRouteNode(paramT, new IWRoutePlanListener() {
            @Override
            public void onRoutePlanStart() {
                SuperLog.e("WalkNavi onRoutePlanStart");
                AttrGet.showToast("开始导航！");
            }

            @Override
            public void onRoutePlanSuccess() {
                SuperLog.e("onRoutePlanSuccess");

                DialogHelper.hideLoading();
                // The intent carries no extras, so this class only starts the guidance screen and
                // passes it no data.
                Intent intent = new Intent();
              intent.setClass(activity, WNaviGuideActivity.class);
                activity.startActivity(intent);
            }

            @Override
            public void onRoutePlanFail(WalkRoutePlanError error) {
                SuperLog.e("WalkNavi onRoutePlanFail");
                // A failed plan only hides the loading dialog and shows the user no message.
                DialogHelper.hideLoading();
            }
        });
    }

}
