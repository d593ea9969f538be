/*
 * A small stand-in for React Native's ReactRootView, because React Native (a host whose JS engine
 * can't run here) is not served here. No JS renders into it, so it shows as plain text the module
 * it was started with and where its JS would come from.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {

    private String mJSModuleName;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle initialProperties) {
        mJSModuleName = moduleName;
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(moduleName + "\n" + reactInstanceManager.getJSBundleSource());
        removeAllViews();
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }
}
