// Stand-in for the outside location SDK: the options of a LocationClient. Written from the app's
// caller (com.zenvetix.ttx.location.BaiduService).
package com.baidu.location;

/**
 * Only the scan span changes what the stand-in does; the other options are kept for completeness
 * of the calls and have no effect (positions come from the platform LocationManager, in WGS-84,
 * always with the address).
 */
public class LocationClientOption {
    /** Milliseconds between periodic reports while started; below 1000 means no periodic reports. */
    int scanSpan;

    public void disableCache(boolean disable) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setAddrType(String addrType) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setPriority(int priority) {
    }
}
