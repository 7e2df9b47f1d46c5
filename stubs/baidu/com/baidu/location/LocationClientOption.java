// Stand-in for the Baidu SDK type of the same name (the real SDK is served by no registry and its native renderer cannot run on the JVM).
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;
    boolean openGps = true;
    String coorType;
    int scanSpan;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes; 0 means a single fix. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
