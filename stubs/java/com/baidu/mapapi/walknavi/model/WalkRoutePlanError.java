/*
 * A small stand-in for the Baidu walk-navigation SDK's WalkRoutePlanError, because the Baidu
 * walk-navigation SDK (a navigation engine) is not served here. Why this stand-in could not plan.
 */
package com.baidu.mapapi.walknavi.model;

public enum WalkRoutePlanError {
    ENGINE_NOT_INITIALIZED,
    NODE_WITHOUT_LOCATION
}
