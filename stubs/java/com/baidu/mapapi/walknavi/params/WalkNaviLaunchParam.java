/*
 * A small stand-in for the Baidu walk-navigation SDK's WalkNaviLaunchParam, because the Baidu
 * walk-navigation SDK (a navigation engine) is not served here. The start and end of a walk.
 */
package com.baidu.mapapi.walknavi.params;

public class WalkNaviLaunchParam {

    private WalkRouteNodeInfo mStartNodeInfo;
    private WalkRouteNodeInfo mEndNodeInfo;

    public WalkNaviLaunchParam startNodeInfo(WalkRouteNodeInfo startNodeInfo) {
        mStartNodeInfo = startNodeInfo;
        return this;
    }

    public WalkNaviLaunchParam endNodeInfo(WalkRouteNodeInfo endNodeInfo) {
        mEndNodeInfo = endNodeInfo;
        return this;
    }

    public WalkRouteNodeInfo getStartNodeInfo() {
        return mStartNodeInfo;
    }

    public WalkRouteNodeInfo getEndNodeInfo() {
        return mEndNodeInfo;
    }
}
