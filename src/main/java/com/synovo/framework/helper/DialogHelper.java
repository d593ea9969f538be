/*
 * Shows and hides a single loading dialog built in code, and opens ConfirmDialogs. The loading
 * calls go through postMain, so they may come from any thread. A hideLoading issued after
 * showLoading on the same thread dismisses the dialog that showLoading opened. The static
 * loadingDialog is only read and written on the main thread.
 */
package com.synovo.framework.helper;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synovo.framework.dialog.ConfirmDialog;
import com.synovo.framework.dialog.dialogBean.ConfirmDialogBean;
import com.synovo.framework.dialog.dialogListener.SelectListenerTwo;

public class DialogHelper {

    //正在显示的加载框，同一时间只有一个
    private static Dialog loadingDialog;

    /**
     * Shows a spinner with the text (none when empty), replacing any loading dialog still shown.
     */
    public static void showLoading(Context context, String content) {
        AttrGet.postMain(() -> {
            // Dismissing first keeps at most one loading dialog open, since only the newest one is
            // referenced.
            dismissLoading();
            int padding = AttrGet.dp2px(16);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(context));
            if (!TextUtils.isEmpty(content)) {
                TextView text = new TextView(context);
                text.setText(content);
                text.setPadding(padding, 0, 0, 0);
                layout.addView(text);
            }
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            // Outside touches do not close it, but the back key is not blocked.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            loadingDialog = dialog;
        });
    }

    public static void hideLoading() {
        AttrGet.postMain(DialogHelper::dismissLoading);
    }

    private static void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Shows a confirm dialog with a left (confirm) and a right (cancel) button.
     */
    public static ConfirmDialog showConfirmDialogTwo(Context context, ConfirmDialogBean bean, SelectListenerTwo listener) {
        // Unlike the loading dialog, this is shown on the calling thread, so it must be called
        // from the main thread.
        ConfirmDialog dialog = new ConfirmDialog(context, bean, listener);
        dialog.show();
        return dialog;
    }
}
