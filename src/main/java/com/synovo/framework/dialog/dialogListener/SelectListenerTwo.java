/*
 * Callbacks for ConfirmDialog's confirm (left) and cancel (right) buttons, each passed that
 * dialog.
 */
package com.synovo.framework.dialog.dialogListener;

import android.app.Dialog;

public interface SelectListenerTwo {

    void onLeftBtnClick(Dialog dialog);

    void onRightBtnClick(Dialog dialog);
}
