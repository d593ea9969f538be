/*
 * A small stand-in for the Baidu walk-navigation SDK's IWRoutePlanListener, because the Baidu
 * walk-navigation SDK (a navigation engine) is not served here. Told how route planning goes.
 */
package com.baidu.mapapi.walknavi.adapter;

import com.baidu.mapapi.walknavi.model.WalkRoutePlanError;

public interface IWRoutePlanListener {

    void onRoutePlanStart();

    void onRoutePlanSuccess();

    void onRoutePlanFail(WalkRoutePlanError error);
}
