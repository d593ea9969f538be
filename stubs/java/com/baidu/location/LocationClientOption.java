/*
 * A small stand-in for the Baidu location SDK's LocationClientOption, because the Baidu location
 * SDK (a device's location service) is not served here. LocationClient acts on whether GPS may be
 * used, whether an address is wanted and whether a direction is wanted; the other settings concern
 * the SDK's own service, which isn't here, so they change nothing.
 */
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    boolean isNeedAddress;
    boolean needDeviceDirect;

    public void setLocationMode(LocationMode mode) {
        // High accuracy is the only mode: every allowed provider is asked.
    }

    public void setCoorType(String coorType) {
        // Positions are reported as the platform gives them.
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public enum LocationMode {
        Hight_Accuracy
    }
}
