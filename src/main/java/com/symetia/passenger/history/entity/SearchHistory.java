/*
 * Holds one stored search: the city it was made in, its type, a name and detail, a line code and
 * direction, and a latitude and longitude. SearchHistoryDao reads and writes every field through
 * the getters and setters, and builds loaded instances with the nine-argument constructor.
 */
package com.symetia.passenger.history.entity;

/**
 * One search history record, stored by SearchHistoryDao under an autoincrement id. searchType 0
 * is a line (lineCode, lineDirection), 1 an address (detail, lat, lng).
 */
public class SearchHistory {

    /**
     * null until the record is inserted; SearchHistoryDao then sets it to the new row id.
     */
    private Long id;
    private int cityId;
    private int searchType;
    private String name;
    private String detail;
    private int lineCode;
    private int lineDirection;
    private double lat;
    private double lng;

    /**
     * The blank row that ends a history list: a line type with lineCode -1 and no name, which the
     * screens show as the clear-history button.
     */
    public SearchHistory() {
        // All other fields keep Java defaults: id null, searchType 0, name and detail null,
        // coordinates 0.0.
        this.lineCode = -1;
    }

    /**
     * For a new record: id stays null, so an insert lets the database assign it.
     */
    public SearchHistory(int cityId, int searchType, String name, String detail, int lineCode, int lineDirection, double lat, double lng) {
        this.cityId = cityId;
        this.searchType = searchType;
        this.name = name;
        this.detail = detail;
        this.lineCode = lineCode;
        this.lineDirection = lineDirection;
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Used by SearchHistoryDao.readEntity; the parameters follow the column order of
     * SEARCH_HISTORY.
     */
    public SearchHistory(Long id, int cityId, int searchType, String name, String detail, int lineCode, int lineDirection, double lat, double lng) {
        this.id = id;
        this.cityId = cityId;
        this.searchType = searchType;
        this.name = name;
        this.detail = detail;
        this.lineCode = lineCode;
        this.lineDirection = lineDirection;
        this.lat = lat;
        this.lng = lng;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getSearchType() {
        return searchType;
    }

    /**
     * Nothing here limits the value to the two types the class comment names; any int is accepted.
     */
    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getLineCode() {
        return lineCode;
    }

    public void setLineCode(int lineCode) {
        this.lineCode = lineCode;
    }

    public int getLineDirection() {
        return lineDirection;
    }

    public void setLineDirection(int lineDirection) {
        this.lineDirection = lineDirection;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    @Override
    public String toString() {
        // name and detail are wrapped in single quotes, so a null shows as name='null'.
        return "SearchHistory{" +
                "id=" + id +
                ", cityId=" + cityId +
                ", searchType=" + searchType +
                ", name='" + name + '\'' +
                ", detail='" + detail + '\'' +
                ", lineCode=" + lineCode +
                ", lineDirection=" + lineDirection +
                ", lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}
