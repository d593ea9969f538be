/*
 * A serializable value holder for one line's waiting record: line number and name, waiting station
 * name and number, city, business type and an optional id. Instances come from one of four
 * constructors, or from the empty one followed by setters, and are read back through plain
 * getters; toString renders the fields for logs.
 */
package com.symetia.passenger.history.entity;

import java.io.Serializable;

public class LineMsg implements Serializable {

    /**
     * Fixed at 1 so serialized instances stay readable while the field set is unchanged; changing
     * it makes older serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed so it can stay null; only the seven-argument constructor and setId assign it.
     */
    private Long id;
    private int lineNum;   //线路编号
    private String waitStation;  //等待站点
    private int stationNo;   //站点编号
    private int cityId;  //城市编号
    private int bizType;//业务类型
    private String lineName; //线路名称

    /**
     * waitStation and lineName are both Strings but sit in a different order here than in the id
     * constructor, so swapped arguments compile silently and store the names in each other's
     * fields.
     */
    public LineMsg(int lineNum, String lineName, String waitStation, int stationNo, int cityId, int bizType) {
        this.lineNum = lineNum;
        this.lineName=lineName;
        this.waitStation = waitStation;
        this.stationNo = stationNo;
        this.cityId = cityId;
        this.bizType = bizType;
    }

    /**
     * Leaves the strings and id null and stationNo and cityId at 0.
     */
    public LineMsg(int lineNum,int bizType) {
        this.lineNum = lineNum;
        this.bizType = bizType;
    }

    /**
     * Every field keeps its default: id and strings null, ints 0.
     */
    public LineMsg(){

    }

    public LineMsg(Long id, int lineNum, String waitStation, int stationNo, int cityId, int bizType, String lineName) {
        this.id = id;
        this.lineNum = lineNum;
        this.waitStation = waitStation;
        this.stationNo = stationNo;
        this.cityId = cityId;
        this.bizType = bizType;
        this.lineName = lineName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getLineNum() {
        return lineNum;
    }

    public void setLineNum(int lineNum) {
        this.lineNum = lineNum;
    }

    public String getWaitStation() {
        return waitStation;
    }

    public void setWaitStation(String waitStation) {
        this.waitStation = waitStation;
    }

    public int getStationNo() {
        return stationNo;
    }

    public void setStationNo(int stationNo) {
        this.stationNo = stationNo;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    @Override
    public String toString() {
        // id is not included, so two records differing only by id print the same.
        return "LineMsg{" +
                "lineNum=" + lineNum +
                ", waitStation='" + waitStation + '\'' +
                ", stationNo=" + stationNo +
                ", cityId=" + cityId +
                ", bizType=" + bizType +
                ", lineName='" + lineName + '\'' +
                '}';
    }
}
