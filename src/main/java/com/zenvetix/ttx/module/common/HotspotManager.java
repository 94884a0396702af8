/*
 * Keeps a process-wide copy of one city's hotspot list and of the single hotspot in focus, both
 * filled by asynchronous network requests. loadHotspotBeans picks a cache policy from a saved
 * request time. On success it stores the list, saves a new request time and reports the count.
 * loadHotspotBean fetches one hotspot by id into currentHotspotBean. Both methods report through
 * IHotspotCallback and leave the held state as it was on failure, while clear() drops both fields.
 */
package com.zenvetix.ttx.module.common;

import android.content.Context;

import com.zenvetix.ttx.app.IManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.HotspotDetailRequest;
import com.zenvetix.ttx.network.protocal.HotspotDetailResponse;
import com.zenvetix.ttx.network.protocal.HotspotListRequest;
import com.zenvetix.ttx.network.protocal.HotspotListResponse;
import com.zenvetix.ttx.util.SharePreferenceUtil;
import com.fenvovel.ttx.data.protocol.beans.HotspotBean;

import java.util.List;

public class HotspotManager implements IManager {

    /**
     * Receives the outcome of a load: success gets the number of hotspots now held, fail gets
     * nothing.
     */
    public interface IHotspotCallback {
        void success(int count);

        void fail();
    }

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long HOTSPOT_CACHE_VALID_TIME = 24 * 60 * 60 * 1000;

    private static HotspotManager hotspotManager = new HotspotManager();

    public static HotspotManager getInstance() {
        if (hotspotManager == null) {
            hotspotManager = new HotspotManager();
        }
        return hotspotManager;
    }

    private List<HotspotBean> hotspotBeans;

    private HotspotBean currentHotspotBean;

    private HotspotManager() {

    }

    public void loadHotspotBeans(final Context context,
                                 String cityCode, final IHotspotCallback callback) {
        // The second and third arguments are fixed at 0 and 100 on every call.
        HotspotListRequest request = new HotspotListRequest(cityCode, 0,100);
        long lastHotSpotRequestTime = SharePreferenceUtil.getLong(context, "last_hotspot_request_time");
        // Within a day of the last request the cached list is used, otherwise it is fetched again
        if (Math.abs(System.currentTimeMillis() - lastHotSpotRequestTime) < HOTSPOT_CACHE_VALID_TIME) {
            // Math.abs makes a saved time up to a day ahead of the clock count as recent too; a
            // request 3 hours ago gives 10,800,000 < 86,400,000 and selects policy 1.
            request.setCachePolicy(1);
        } else {
            request.setCachePolicy(2);
        }

        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                HotspotListResponse hotspotListResponse = new HotspotListResponse(response);
                List<HotspotBean> result = hotspotListResponse.getHotspotBeans();
                // Only a null list counts as failure; an empty list still succeeds and reports a
                // count of 0.
                if (result == null) {
                    if (callback != null) {
                        callback.fail();
                    }
                } else {
                    hotspotBeans = result;
                    // The timestamp is written only after a successful response, so failed fetches
                    // do not restart the one-day window.
                    SharePreferenceUtil.setLong(context, "last_hotspot_request_time", System.currentTimeMillis());
                    if (callback != null) {
                        callback.success(hotspotBeans.size());
                    }
                }

            }
        });
    }

    public void loadHotspotBean(long hotspotId, final IHotspotCallback callback) {
        HotspotDetailRequest request = new HotspotDetailRequest(hotspotId);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                HotspotDetailResponse hotspotDetailResponse = new HotspotDetailResponse(response);
                HotspotBean result = hotspotDetailResponse.getHotspotBean();
                // On a null result, currentHotspotBean keeps whatever it held before.
                if (result == null) {
                    if (callback != null) {
                        callback.fail();
                    }
                } else {
                    currentHotspotBean = result;
                    if (callback != null) {
                        // A detail load always reports a count of 1.
                        callback.success(1);
                    }
                }
            }
        });
    }

    public List<HotspotBean> getHotspotBeans() {
        return hotspotBeans;
    }

    public HotspotBean getCurrentHotspotBean() {
        return currentHotspotBean;
    }

    /**
     * Replaces the focused hotspot without a network request; null is stored as given.
     */
    public void setCurrentHotspotBean(HotspotBean currentHotspotBean) {
        this.currentHotspotBean = currentHotspotBean;
    }

    @Override
    public boolean isMemoryReleased() {
        // Only the list decides this; a remaining currentHotspotBean does not count.
        return hotspotBeans == null;
    }

    @Override
    public void clear() {
        hotspotBeans = null;
        currentHotspotBean = null;
    }

}
