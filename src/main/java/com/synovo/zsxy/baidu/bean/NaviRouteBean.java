/*
 * Immutable destination for walking navigation: a coordinate, a name and a title, all set once by
 * the constructor.
 */
package com.synovo.zsxy.baidu.bean;

import com.baidu.mapapi.model.LatLng;

/**
 * The walking destination: its position and name.
 */
public class NaviRouteBean {

    private LatLng latLng;
    private String name;
    private String title;

    /**
     * No argument is checked, so a null is stored and returned as given.
     */
    public NaviRouteBean(LatLng latLng, String name, String title) {
        this.latLng = latLng;
        this.name = name;
        this.title = title;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getName() {
        return name;
    }
}
