/*
 * Keeps, for the whole process, the last transit and CBD lists each tagged with the POI id they
 * were fetched for. The get commands reuse a list only when its id matches the current POI and it
 * is not empty.
 */
package com.zenvetix.ttx.module.poi.around;

import com.fenvovel.ttx.data.protocol.beans.CbdBean;
import com.fenvovel.ttx.data.protocol.beans.TransitBean;

import java.util.ArrayList;
import java.util.List;

public class PoiAroundCache {

    /**
     * Created eagerly, so the lists exist before any command runs.
     */
    private static PoiAroundCache instance = new PoiAroundCache();

    private List<TransitBean> transitList;
    private List<CbdBean> cbdList;

    /**
     * Both ids start at 0 and the lists start empty, so the first request for any POI goes to the
     * network.
     */
    private long transitPoiId;
    private long cbdPoiId;

    private PoiAroundCache() {
        transitList = new ArrayList<TransitBean>();
        cbdList = new ArrayList<CbdBean>();
    }

    public static PoiAroundCache getInstance() {
        return instance;
    }

    public void saveTransitListAndPoiId(List<TransitBean> list, long poiId) {
        // Clearing then copying keeps the cache's own list; later changes to the caller's list do
        // not reach it.
        transitList.clear();
        transitList.addAll(list);
        transitPoiId = poiId;
    }

    public void saveCbdListAndPoiId(List<CbdBean> list, long poiId) {
        cbdList.clear();
        cbdList.addAll(list);
        cbdPoiId = poiId;
    }

    /**
     * Returns the internal list itself; the commands copy it before passing it to the proxy.
     */
    public List<TransitBean> getTransitList() {
        return transitList;
    }

    public List<CbdBean> getCbdList() {
        return cbdList;
    }
    
    public long getTransitPoiId() {
        return transitPoiId;
    }
    
    public long getCbdPoiId() {
    	return cbdPoiId;
    }
}
