/*
 * Builds its layout in code: a vertical stack of a bold title, the content text and a
 * right-aligned row of buttons, filled from a ConfirmDialogBean. BaseDialog's onCreate calls init,
 * onCreateContentView and afterBindViewId in order, so text and click handlers are set only after
 * the views exist. Touches outside the dialog do not close it.
 */
package com.synovo.framework.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synovo.framework.dialog.dialogBean.ConfirmDialogBean;
import com.synovo.framework.dialog.dialogListener.SelectListenerTwo;
import com.synovo.framework.helper.AttrGet;

/**
 * Title, content and a confirm (left) and cancel (right) button; OneBtn shows only the left one.
 * A button click dismisses the dialog, then calls the listener.
 */
public class ConfirmDialog extends BaseDialog {

    public enum ConfirmDialogType {
        TwoBtn,
        OneBtn
    }

    private final ConfirmDialogBean bean;
    private final SelectListenerTwo listener;

    private TextView titleText;
    private TextView contentText;
    private Button leftBtn;
    private Button rightBtn;

    public ConfirmDialog(Context context, ConfirmDialogBean bean, SelectListenerTwo listener) {
        super(context);
        this.bean = bean;
        this.listener = listener;
    }

    @Override
    public void init() {
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreateContentView() {
        Context context = getContext();
        // 16 dp converted to pixels; the bottom padding is half of that so the buttons sit nearer
        // the edge.
        int padding = AttrGet.dp2px(16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);

        titleText = new TextView(context);
        titleText.setTextSize(18);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleText);

        contentText = new TextView(context);
        contentText.setTextSize(15);
        contentText.setPadding(0, padding, 0, padding);
        root.addView(contentText);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        // Cancel is added before confirm, so on screen cancel sits to the left of confirm. The
        // left and right names follow the listener's methods, not screen position.
        rightBtn = new Button(context);
        rightBtn.setText("取消");
        buttons.addView(rightBtn);
        leftBtn = new Button(context);
        leftBtn.setText("确定");
        buttons.addView(leftBtn);
        root.addView(buttons);

        setContentView(root);
    }

    @Override
    public AnimType onShowAnim() {
        return AnimType.Default;
    }

    @Override
    public void afterBindViewId() {
        titleText.setText(bean.getTitle());
        contentText.setText(bean.getContent());
        if (bean.getType() == ConfirmDialogType.OneBtn) {
            // GONE rather than INVISIBLE, so the confirm button alone moves to the end of the row.
            rightBtn.setVisibility(View.GONE);
        }
        leftBtn.setOnClickListener(v -> {
            dismiss();
            listener.onLeftBtnClick(this);
        });
        rightBtn.setOnClickListener(v -> {
            dismiss();
            listener.onRightBtnClick(this);
        });
    }
}
