/*
 * Declares Retrofit endpoints for city, address, line, station, route plan, bus arrival and
 * connection lookups. Each one returns an RxJava Observable of a CommonResult wrapping the decoded
 * entity or list. The GET calls send their arguments as query parameters, while the arrival lookup
 * posts form fields. Every method defaults its key parameter to the same literal, so callers
 * normally leave it out.
 */
package com.symetia.passenger.network

import com.symetia.passenger.history.entity.IpEntity
import com.symetia.passenger.history.entity.LineEntity
import com.symetia.passenger.line_detail.entity.BusArrivalResult
import com.symetia.passenger.line_detail.entity.BusEntity
import com.symetia.passenger.line_detail.entity.BusLine
import com.symetia.passenger.line_detail.entity.CityEntity
import com.symetia.passenger.line_detail.entity.StationEntity
import com.symetia.passenger.plan.entity.Plan
import com.symetia.passenger.search.entity.AddressEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface WebService {
    @GET("GetCity")
    fun searchCityList(
            @Query("Key") key: String = "123456"
    ): Observable<CommonResult<List<CityEntity>>>

    /**
     * Plans routes between two longitude/latitude pairs, and the Kotlin parameter filter is sent
     * as the Type query value.
     */
    @GET("GetTransmit")
    fun searchPlanByLngAndLat(
            @Query("CityId") cityId: Int,
            @Query("Lng1") lng1: Double,
            @Query("Lat1") lat1: Double,
            @Query("Lng2") lng2: Double,
            @Query("Lat2") lat2: Double,
            @Query("Type") filter: Int,
            @Query("Key") key: String = "123456"

    ): Observable<CommonResult<List<Plan>>>

    @GET("GetAddress")
    fun searchAddress(
            @Query("CityId") cityId: Int,
            @Query("Address") address: String,
            @Query("Key") key: String = "123456"
    ): Observable<CommonResult<ArrayList<AddressEntity>>>

    @GET("GetLines")
    fun searchLines(
            @Query("CityId") cityId: Int,
            @Query("Line") line: String,
            @Query("Key") key: String = "123456"
    ): Observable<CommonResult<ArrayList<LineEntity>>>

    /**
     * Like the address and line searches, this scopes the text search with CityId and passes the
     * search text in its own parameter.
     */
    @GET("GetStations")
    fun searchStationsByStationName(
            @Query("CityId") cityId: Int,
            @Query("StationName") stationName: String,
            @Query("Key") key: String = "123456"
    ): Observable<CommonResult<List<StationEntity>>>

    /**
     * The LineCode and BizType pair selects one line, and the same pair also keys the
     * final-station and nearest-station calls below.
     */
    @GET("GetLineDetail")
    fun searchLineDetail(
            @Query("LineCode") lineCode: Int,
            @Query("BizType") bizType: Int,
            @Query("Key") key: String = "123456"
    ): Observable<CommonResult<BusLine>>

    @GET("GetFinaStationByLine")
    fun searchBusFinalStationByLine(
            @Query("LineCode") lineCode: Int,
            @Query("BizType") bizType: Int,
            @Query("Key") key: String = "123456"
    ): Observable<CommonResult<List<BusEntity>>>

    /**
     * Retrofit encodes each array element as a separate repeated form field, so Lines, BizTypes
     * and StationNos reach the server in array order.
     */
    @FormUrlEncoded
    @POST("GetLineStations")
    fun searchBusArrivalInfoByStation(
            @Field("Lines") lineId: Array<Int>,
            @Field("BizTypes") lineDirection: Array<Int>,
            @Field("StationNos") specifiedStationId: Array<Int>,
            @Field("key") key: String = "123456"
    ): Observable<CommonResult<ArrayList<BusArrivalResult>>>


    /**
     * Sends a longitude/latitude pair together with the line and its BizType, and expects a single
     * StationEntity rather than a list.
     */
    @GET("GetNearLineStations")
    fun searchNearestStationByLocation(
            @Query("LineCode") lineCode: Int,
            @Query("BizType") bizType: Int,
            @Query("Lng") lng: Double,
            @Query("Lat") lat: Double,
            @Query("Key") key: String = "123456"
    ): Observable<CommonResult<StationEntity>>

    /**
     * Takes only the key and returns an IpEntity, and its relative path resolves against baseUrl
     * like every other endpoint.
     */
    @GET("Connection")
    fun searchIpAndPort(
            @Query("Key") key: String = "123456"
    ): Observable<CommonResult<IpEntity>>

}
