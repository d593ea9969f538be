/*
 * Wraps a parsed city list; Cities must be set before reading.
 */
package com.symetia.passenger.history.entity

import com.symetia.passenger.line_detail.entity.CityEntity

/**
 * 城市列表实体，用于解析得到的实体
 */
class CityListEntity {
    lateinit var Cities : List<CityEntity>
}
