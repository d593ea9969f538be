package com.symetia.passenger.route_detail.view

/**
 * 滑动回调
 */
interface OnSlideListener {
    /**
     * 从左往右滑动回调
     */
    fun onLeftSlideListener()

    /**
     * 从右往左回调
     */
    fun onRightSlideListener()
}
