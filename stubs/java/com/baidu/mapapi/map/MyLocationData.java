/*
 * A small stand-in for the Baidu map SDK's MyLocationData, because the Baidu map SDK (a map
 * renderer) is not served here. The device's own position, accuracy in metres and direction in
 * degrees.
 */
package com.baidu.mapapi.map;

public final class MyLocationData {

    final float accuracy;
    final float direction;
    final double latitude;
    final double longitude;

    private MyLocationData(float accuracy, float direction, double latitude, double longitude) {
        this.accuracy = accuracy;
        this.direction = direction;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static final class Builder {

        private float mAccuracy;
        private float mDirection;
        private double mLatitude;
        private double mLongitude;

        public Builder accuracy(float accuracy) {
            mAccuracy = accuracy;
            return this;
        }

        public Builder direction(float direction) {
            mDirection = direction;
            return this;
        }

        public Builder latitude(double latitude) {
            mLatitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            mLongitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(mAccuracy, mDirection, mLatitude, mLongitude);
        }
    }
}
