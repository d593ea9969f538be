package com.synovo.framework.iface;

import com.synovo.framework.base.TitleBarBuild;

/**
 *
 * 描述：BaseActivity接口
 */
public interface IBaseActivity
{

    //要求加载title布局时，必须实现的接口
    TitleBarBuild addTitle();

    //实现加载contentView布局的方法
    void onCreateContentView();

    //最后绑定控件Id
    void afterBindViewId();;

}
