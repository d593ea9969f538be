/*
 * Hooks a dialog implements to build its content, choose its show animation, bind views and
 * initialise.
 */
package com.synovo.framework.iface;

import com.synovo.framework.dialog.BaseDialog;

public interface IBaseDialog {

    void onCreateContentView();

    BaseDialog.AnimType onShowAnim();

    void afterBindViewId();

    void init();
}
