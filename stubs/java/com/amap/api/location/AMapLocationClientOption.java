/*
 * A small stand-in for the AMap location SDK's client options, because that SDK is not served
 * here. Only the options the app sets.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationPurpose {
        SignIn
    }

    private AMapLocationPurpose locationPurpose;
    private boolean onceLocation;
    /** Kept as set; the last known fix the stand-in reports is already the latest it has. */
    private boolean onceLocationLatest;
    /** Milliseconds between fixes when not locating once. */
    private long interval = 2000;

    public AMapLocationPurpose getLocationPurpose() {
        return locationPurpose;
    }

    public void setLocationPurpose(AMapLocationPurpose locationPurpose) {
        this.locationPurpose = locationPurpose;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public boolean isOnceLocationLatest() {
        return onceLocationLatest;
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
