/*
 * Hosts the walk navigation helper's guidance view and ties the helper's resume, pause and quit to
 * this activity's lifecycle.
 */
package com.synovo.zsxy.baidu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.walknavi.WalkNavigateHelper;

/**
 * Walking guidance for the route NaviHelper has just planned.
 */
public class WNaviGuideActivity extends Activity {

    private WalkNavigateHelper mNaviHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNaviHelper = WalkNavigateHelper.getInstance();
        // The helper builds the view. If it returns null, no content is set, but navigation is
        // still started.
        View view = mNaviHelper.onCreate(this);
        if (view != null) {
            setContentView(view);
        }
        mNaviHelper.startWalkNavi(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNaviHelper.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mNaviHelper.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the navigation session when the screen goes away.
        mNaviHelper.quit();
    }
}
