/*
 * One-method callback run for the go-back action, with no arguments or result.
 */
package com.synovo.framework.iface;

/**
 *
 * 描述：用于恢复在某些有关状态下的返回界面
 */
public interface TitleGoBackListener
{
    void goBackListener();
}
