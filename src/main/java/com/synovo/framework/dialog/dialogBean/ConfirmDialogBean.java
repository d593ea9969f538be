/*
 * Holds a confirm dialog's title, content and button type, all set only through the constructor.
 * ConfirmDialog reads them when it binds its views, and a OneBtn type hides the cancel button.
 */
package com.synovo.framework.dialog.dialogBean;

import com.synovo.framework.dialog.ConfirmDialog;

public class ConfirmDialogBean {

    private String title;
    private String content;
    private ConfirmDialog.ConfirmDialogType type;

    public ConfirmDialogBean(String title, String content, ConfirmDialog.ConfirmDialogType type) {
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public ConfirmDialog.ConfirmDialogType getType() {
        return type;
    }
}
