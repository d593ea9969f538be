package com.synovo.framework.base;

import android.view.View;

import com.synovo.framework.iface.TitleGoBackListener;

/**
 * Settings for BaseActivity's title bar, changed through setters that each return this so calls
 * can be chained. By default the background is -1, which keeps the layout's color. The back button
 * is shown, and with no back listener it runs goBack. With no right view, the right-hand area is
 * hidden. A null or empty title leaves the text unset.
 */
public class TitleBarBuild {

    //标题
    private String Title;
    //背景颜色
    private int backgroundColor = -1;
    //是否显示返回按钮
    private boolean showBackBtn = true;
    //返回按钮的拦截
    private TitleGoBackListener backListener;
    //右边按钮
    private View rightView;

    public String getTitle() {
        return Title;
    }

    /**
     * Stores the value and returns this builder so further setters can follow in one expression.
     */
    public TitleBarBuild setTitle(String title) {
        Title = title;
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public TitleBarBuild setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public boolean isShowBackBtn() {
        return showBackBtn;
    }

    public TitleBarBuild setShowBackBtn(boolean showBackBtn) {
        this.showBackBtn = showBackBtn;
        return this;
    }

    public TitleGoBackListener getBackListener() {
        return backListener;
    }

    public TitleBarBuild setBackListener(TitleGoBackListener backListener) {
        this.backListener = backListener;
        return this;
    }

    public View getRightView() {
        return rightView;
    }

    public TitleBarBuild setRightView(View rightView) {
        this.rightView = rightView;
        return this;
    }
}
