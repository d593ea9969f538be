/*
 * A small stand-in for the Baidu walk-navigation SDK's IWEngineInitListener, because the Baidu
 * walk-navigation SDK (a navigation engine) is not served here. Told whether the engine started.
 */
package com.baidu.mapapi.walknavi.adapter;

public interface IWEngineInitListener {

    void engineInitSuccess();

    void engineInitFail();
}
