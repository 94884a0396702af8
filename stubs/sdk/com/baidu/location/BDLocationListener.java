// Stand-in for the outside location SDK: the receiver of position reports. Written from the
// app's caller (com.zenvetix.ttx.location.BaiduService).
package com.baidu.location;

/**
 * Called on the main thread.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    /**
     * Nearby-place reports; the stand-in makes none.
     */
    void onReceivePoi(BDLocation poiLocation);
}
