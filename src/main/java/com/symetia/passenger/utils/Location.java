package com.symetia.passenger.utils;

/**
 * A position with the city and district it lies in. Which coordinate system the longitude and
 * latitude are in depends on the PositionUtil method that made it.
 */
public class Location {

    private double longitude;
    private double latitude;
    private String cityName;
    private String district;

    public Location(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
