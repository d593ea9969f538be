/*
 * Dialog base that removes the title bar, then calls the IBaseDialog hooks init,
 * onCreateContentView and afterBindViewId in that order from onCreate. Subclasses can therefore
 * use views created in the second step during the third. onShowAnim then picks the window
 * animation.
 */
package com.synovo.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.synovo.framework.iface.IBaseDialog;

/**
 * Dialog without a title that builds itself through IBaseDialog when first shown.
 */
public abstract class BaseDialog extends Dialog implements IBaseDialog {

    public enum AnimType {
        //系统对话框动画
        Default,
        //无动画
        None
    }

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content is set, so it comes before
        // onCreateContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
        onCreateContentView();
        afterBindViewId();
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(onShowAnim() == AnimType.None ? 0 : android.R.style.Animation_Dialog);
        }
    }
}
