/*
 * Keeps app-wide state in one singleton: the last location fix, the current city, line and
 * direction, and two alarm setups (get on and get off). Each alarm holds a city, line, direction,
 * station and the time it was set. -1 means an id is unset. Setting a station id to anything other
 * than -1 records the current time. The availability checks compare an alarm with the current
 * city, line and direction, and return false while any of those ids is -1. The object also holds
 * the string keys used to pass data between pages.
 */
package com.symetia.passenger.utils

object Constant {

    /**
     * 当前定位的位置信息
     */
    var location: Location? = null

    /**
     * 当前所在城市id
     */
    var cityId: Int = -1

    /**
     * 当前所在线路Id
     */
    var currentLineId: Int = -1

    /**
     * 当前所在线路方向
     */
    var currentLineDirection: Int = -1

    /**
     * 上车提醒地点所在城市
     */
    var getOnAlarmCityId: Int = -1

    /**
     * 开启上车提醒成功时的时间
     */
    var getOnAlarmSettingTime: Long = 0

    /**
     * 上车提醒地点所在站点id
     */
    var getOnAlarmStationId: Int = -1
        set(value) {
            // Only a real station id records the time, so clearing the alarm with -1 leaves the
            // old setting time in place.
            if (value != -1) {
                getOnAlarmSettingTime = System.currentTimeMillis()
            }
            // The time is recorded before the id is stored, so both change in one setter call;
            // setting 12 records the current time and then stores 12.
            field = value
        }

    /**
     * 上车提醒地点所在站点名称
     */
    var getOnAlarmStationName: String = ""

    /**
     * 上车提醒地点所在线路方向
     */
    var getOnAlarmLineDirection = 1

    /**
     * 上车提醒地点所在线路id
     */
    var getOnAlarmLineId: Int = -1

    /**
     * 上车提醒地点所在线路名称
     */
    var getOnAlarmLineName: String = ""

    /**
     * 下车提醒地点所在城市
     */
    var getOffAlarmCityId: Int = -1

    /**
     * 开启下车提醒成功时的时间
     */
    var getOffAlarmSettingTime: Long = 0

    /**
     * 下车提醒地点所在站点id
     */
    var getOffAlarmStationId: Int = -1
        set(value) {
            // This follows the same rule as the get-on setter: any id other than -1 records the
            // current time in getOffAlarmSettingTime.
            if (value != -1) {
                getOffAlarmSettingTime = System.currentTimeMillis()
            }
            field = value
        }

    /**
     * 下车提醒地点所在站点名称
     */
    var getOffAlarmStationName: String = ""

    /**
     * 下车提醒地点所在线路方向
     */
    var getOffAlarmLineDirection = 1

    /**
     * 下车提醒地点所在线路id
     */
    var getOffAlarmLineId: Int = -1

    /**
     * 下车提醒地点所在线路名称
     */
    var getOffAlarmLineName: String = ""

    /**
     * 下车提醒地点站点经度
     */
    var getOffAlarmStationLongitude: Double = -1.0

    /**
     * 下车提醒地点站点纬度
     */
    var getOffAlarmStationLatitude: Double = -1.0

    /**
     * 上车提醒是否属于当前城市、线路和方向
     */
    val isGetOnAlarmStationAvailable: Boolean get() = currentLineId != -1 && currentLineDirection != -1 &&
            getOnAlarmStationId != -1 && currentLineId == getOnAlarmLineId && cityId != -1 &&
            getOnAlarmCityId == cityId && currentLineDirection == getOnAlarmLineDirection

    /**
     * 下车提醒是否属于当前城市、线路和方向
     */
    val isGetOffAlarmStationAvailable: Boolean get() = currentLineId != -1 && currentLineDirection != -1 &&
            getOffAlarmStationId != -1 && currentLineId == getOffAlarmLineId && cityId != -1 &&
            getOffAlarmCityId == cityId && currentLineDirection == getOffAlarmLineDirection

    //页面跳转传递数据的key
    var PARAM_PLAN_DETAIL = "PLAN_DETAIL"
    /**
     * These keys are var, so code can reassign them at runtime, and the sending and receiving
     * pages must read the same value.
     */
    var PARAM_LINE_DETAIL_ID = "LINE_DETAIL_ID"
    var PARAM_LINE_DETAIL_NAME = "LINE_DETAIL_NAME"
    var PARAM_LINE_DETAIL_DIRECTION = "LINE_DETAIL_DIRECTION"
    var PARAM_PLAN_LIST_LONGITUDE = "PLAN_LIST_LONGITUDE"
    var PARAM_PLAN_LIST_LATITUDE = "PLAN_LIST_LATITUDE"
    var PARAM_PLAN_LIST_ADDRESS = "PLAN_LIST_ADDRESS"
    /**
     * Unlike the keys above, these are val and cannot be changed.
     */
    val PARAM_PLAN_END = "PLAN_END"
    val PARAM_PLAN_START = "PLAN_START"
    val PARAM_PLAN_POSITION = "PLAN_POSITION"
    val PARAM_IS_HISTORY_TO_LINEDETAIL = "PARAM_IS_HISTORY_TO_LINEDETAIL"

}
