/*
 * Keeps surrounding search state behind one shared instance: one SurroundingData snapshot per type
 * (POI, coupon, activity), plus flattened Poi lists and paging state for POI and coupon. The first
 * getSurroundingData call runs init, which reads a JSON array from UrlCacheManager under a
 * per-token key, drops expired snapshots and rebuilds the lists through mergeList.
 * setSurroundingData replaces one type's snapshot and marks the state dirty, and store writes all
 * three back only when it is dirty. Each non-empty merged page appends rows, adds one to that
 * type's page index, and sets the has-more flag only when the page is exactly COUNT_PER_PAGE long.
 */
package com.zenvetix.ttx.module.surrounding.model;

import com.zenvetix.ttx.app.IManager;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.cache.impl.UrlCacheManager;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// singleton
public class SurroundingManager implements IManager
{
    /**
     * One Poi per merged PoiBean, in arrival order, with its matching coupon attached.
     */
    private List<Poi> poiList = new ArrayList<Poi>();

    /**
     * Only POIs for which a matching CouponBean was found are added, so this list can be shorter
     * than the pages merged.
     */
    private List<Poi> couponList = new ArrayList<Poi>();

    /**
     * Set true at the start of init and cleared only when the cached JSON parses without
     * exception, so it stays true when nothing was cached or the cache failed to load.
     */
    private boolean isInitSearch = false;

    private static SurroundingManager manager = new SurroundingManager();

    private boolean isCoupon = false;

    /**
     * Set by setSurroundingData and cleared by store; store writes nothing while it is false.
     */
    private boolean isDataChanged = false;

    /**
     * Guards the lazy init in getSurroundingData; clear resets it so the next read reloads from
     * the cache.
     */
    private boolean isInitialized = false;

    private boolean hasMorePoi = false;

    private boolean hasMoreCoupon = false;

    private SurroundingData surroundingPoiData;

    private SurroundingData surroundingCouponData;

    private SurroundingData surroundingActivityData;

    /**
     * A merged page of exactly 20 items sets the has-more flag for its type, and any shorter page
     * clears it.
     */
    public static final int COUNT_PER_PAGE = 20;

    public static final int DEFAULT_SEARCH_RADIUS = 5000;

    private int poiPageIndex = 0;

    private int couponPageIndex = 0;

    /**
     * Type used by the no-argument getSurroundingData and by clearLocalData; it starts at COUPON.
     */
    private int selectedSurroundingDataType = SurroundingPopMenuData.COUPON;

    // 3 days
    private static final long THREE_DAYS = 3 * 24 * 60 * 60 * 1000;

    private SurroundingManager()
    {
        // avoid constructor being called
    }

    public static SurroundingManager getInstance()
    {
        return manager;
    }

    /**
     * The key adds the SSO token, or the anonymous token when that is null, so each session reads
     * and writes its own snapshot set.
     */
    private String getKey()
    {
        return "surrounding_data_" + getSsoToken();
    }

    private String getSsoToken()
    {
        String ssoToken = ContextManager.getInstance().getSsoToken();
        if (ssoToken == null)
        {
            ssoToken = ContextManager.getInstance().getAnonymousSsoToken();
        }
        return ssoToken;
    }

    /**
     * Starts from a cleared state so the lists and page indexes hold only what the cache rebuilds.
     * The bytes are decoded as UTF-8 and parsed as a list indexed by the type constants, matching
     * the array layout store writes. An exception is printed and leaves isInitSearch true, and any
     * snapshot assigned before the failure stays.
     */
    private void init()
    {
        clear();
        isInitSearch = true;
        byte[] origData = UrlCacheManager.getInstance().get(getKey());
        if (null != origData)
        {
            try
            {
                String json = new String(origData, "UTF-8");
                List<Map<String, Object>> surrouding = JsonSerializer
                        .getInstance().fromJsonString(json, List.class);

                // load surrounding data
                surroundingPoiData = initSurroundingData(JsonSerializer.getInstance().fromJsonMapper(
                        surrouding.get(SurroundingPopMenuData.POI),
                        SurroundingData.class));

                // load coupon data
                surroundingCouponData = initSurroundingData(JsonSerializer.getInstance().fromJsonMapper(
                        surrouding.get(SurroundingPopMenuData.COUPON),
                        SurroundingData.class));

                // load activity data
                surroundingActivityData = initSurroundingData(JsonSerializer.getInstance().fromJsonMapper(
                        surrouding.get(SurroundingPopMenuData.ACTIVITY),
                        SurroundingData.class));

                isInitSearch = false;
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the snapshot when its time is less than three days before now, after replaying its
     * lists into poiList or couponList through mergeList; otherwise it returns null. Example: a
     * snapshot exactly 259,200,000 ms old fails the strict less-than test and is dropped. A null
     * input returns null. An ACTIVITY snapshot is kept but adds no rows, since mergeList ignores
     * that type.
     */
    private SurroundingData initSurroundingData(SurroundingData oldValue)
    {
        if (oldValue != null)
        {
            long duration = System.currentTimeMillis() - oldValue.getTime();
            if (duration < THREE_DAYS)
            {
                List<PoiBean> poiList = null;
                List<CouponBean> coupons = null;
                // The type comes from the snapshot's menu data, not from its slot in the cached
                // array.
                int type = oldValue.getSurroundingMenuData().getSurroundingDataType();
                poiList = oldValue.getListBean().getPoiList();
                coupons = oldValue.getListBean().getCouponList();
                mergeList(type, false, poiList, coupons);
            }
            else
            {
                oldValue = null;
            }
        }
        return oldValue;
    }

    /**
     * Builds a three-slot array indexed by the type constants, leaves a slot null when its
     * snapshot is null, and writes the JSON bytes under the session key.
     */
    public void store()
    {
        if (isDataChanged)
        {

            SurroundingData[] surrounding = new SurroundingData[3];

            // store surrounding data
            if (surroundingPoiData != null)
            {
                surrounding[SurroundingPopMenuData.POI] = surroundingPoiData;
            }

            // store coupon data
            if (surroundingCouponData != null)
            {
                surrounding[SurroundingPopMenuData.COUPON] = surroundingCouponData;
            }

            // store activity data
            if (surroundingActivityData != null)
            {
                surrounding[SurroundingPopMenuData.ACTIVITY] = surroundingActivityData;
            }

            String jsonData = JsonSerializer.getInstance().toJson(surrounding);
            UrlCacheManager.getInstance().put(getKey(), jsonData.getBytes());
            // Reached only after put returns, so an exception leaves the state marked dirty.
            isDataChanged = false;
        }
    }

    public SurroundingData getSurroundingData()
    {
        return getSurroundingData(selectedSurroundingDataType);
    }

    /**
     * An unknown type returns null, as does a type whose snapshot is absent or was dropped as
     * expired.
     */
    public SurroundingData getSurroundingData(int type)
    {
        if (!isInitialized)
        {
            init();
            // Set after init rather than before it, because init calls clear, which resets this
            // flag.
            isInitialized = true;
        }

        SurroundingData surroundingData = null;
        switch (type)
        {
            case SurroundingPopMenuData.POI:
                surroundingData = surroundingPoiData;
                break;
            case SurroundingPopMenuData.COUPON:
                surroundingData = surroundingCouponData;
                break;
            case SurroundingPopMenuData.ACTIVITY:
                surroundingData = surroundingActivityData;
                break;
            default:
                break;
        }

        return surroundingData;
    }

    /**
     * A null argument drops all three snapshots but leaves the lists and paging state as they are;
     * either way the state is marked dirty for the next store.
     */
    public void setSurroundingData(SurroundingData surroundingData)
    {
        isDataChanged = true;
        if (surroundingData == null)
        {
            surroundingPoiData = null;
            surroundingCouponData = null;
            surroundingActivityData = null;
        }
        else
        {
            int type = surroundingData.getSurroundingMenuData().getSurroundingDataType();
            switch (type)
            {
                case SurroundingPopMenuData.POI:
                    // Only the rows are cleared, so poiPageIndex keeps its value and the merge
                    // below adds one to it.
                    poiList.clear();
                    surroundingPoiData = surroundingData;
                    break;
                case SurroundingPopMenuData.COUPON:
                    couponList.clear();
                    surroundingCouponData = surroundingData;
                    break;
                case SurroundingPopMenuData.ACTIVITY:
                    surroundingActivityData = surroundingData;
                    break;
                default:
                    break;
            }

            // Merges the new snapshot's page into the list for its type; ACTIVITY reaches
            // mergeList's default and adds no rows.
            mergeList(type, false, surroundingData.getListBean().getPoiList(), surroundingData
                    .getListBean().getCouponList());
        }
    }

    /**
     * Any type other than POI or COUPON, ACTIVITY included, adds nothing and leaves the paging
     * state unchanged.
     */
    public void mergeList(int type, boolean isLoadMoreData, List<PoiBean> poiBeanList,
            List<CouponBean> couponBeanList)
    {
        switch (type)
        {
            case SurroundingPopMenuData.POI:
                mergePoiList(isLoadMoreData, poiBeanList, couponBeanList);
                break;
            case SurroundingPopMenuData.COUPON:
                mergeCouponList(isLoadMoreData, poiBeanList, couponBeanList);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps only the POIs whose extra map leads ViewUtil.findCouponBean to a CouponBean in
     * couponBeanList. hasMoreCoupon depends on the raw page size before that filter, so a 20-item
     * page with 3 matching coupons adds 3 rows and still reports more pages.
     */
    public void mergeCouponList(boolean isLoadMoreData, List<PoiBean> poiBeanList,
            List<CouponBean> couponBeanList)
    {
        if (poiBeanList != null && poiBeanList.size() != 0)
        {
            final int nextNum = poiBeanList.size();
            hasMoreCoupon = nextNum == COUNT_PER_PAGE;
            for (int i = 0; i < nextNum; i++)
            {
                PoiBean poiBean = poiBeanList.get(i);
                Map<String, Object> extra = poiBean.getExtra();
                Poi poi = new Poi(poiBean);
                //find CouponBean when associated couponBean exists
                CouponBean couponBean = ViewUtil.findCouponBean(extra, couponBeanList);
                //only keep pois that have a coupon
                if (couponBean != null)
                {
                    poi.setCouponBean(couponBean);
                    couponList.add(poi);
                }
            }
            // Counts pages received, not rows kept; a null or empty page leaves the index
            // unchanged and ends paging.
            couponPageIndex++;
        }
        else
        {
            hasMoreCoupon = false;
        }
    }

    /**
     * Appends every PoiBean as a Poi and attaches the result of findCouponBean as it is, without
     * the null check the coupon merge makes. Example: a 20-item page sets hasMorePoi true and
     * moves poiPageIndex from 0 to 1; a following 7-item page adds 7 rows, clears hasMorePoi and
     * moves the index to 2.
     */
    public void mergePoiList(boolean isLoadMoreData, List<PoiBean> poiBeanList,
            List<CouponBean> couponBeanList)
    {
        if (poiBeanList != null && poiBeanList.size() != 0)
        {
            final int nextNum = poiBeanList.size();
            hasMorePoi = nextNum == COUNT_PER_PAGE;
            for (int i = 0; i < nextNum; i++)
            {
                PoiBean poiBean = poiBeanList.get(i);
                Map<String, Object> extra = poiBean.getExtra();
                Poi poi = new Poi(poiBean);
                CouponBean couponBean = ViewUtil.findCouponBean(extra, couponBeanList);
                poi.setCouponBean(couponBean);
                poiList.add(poi);
            }

            // each merged page increases the pageIndex by 1
            poiPageIndex++;
        }
        else
        {
            // A null or empty page only ends paging, and rows merged earlier stay.
            hasMorePoi = false;
        }
    }

    public void setCoupon(boolean isCoupon)
    {
        this.isCoupon = isCoupon;
    }

    public boolean isCoupon()
    {
        return isCoupon;
    }

    public boolean isHasMorePoi()
    {
        return hasMorePoi;
    }

    public boolean isHasMoreCoupon()
    {
        return hasMoreCoupon;
    }

    public boolean isInitSearch()
    {
        return isInitSearch;
    }

    public void setInitSearch(boolean isInitSearch)
    {
        this.isInitSearch = isInitSearch;
    }

    /**
     * Number of non-empty pages merged for POI or COUPON since the last reset; any other type
     * gives 0.
     */
    public int getPageIndex(int type)
    {
        int index = 0;
        switch (type)
        {
            case SurroundingPopMenuData.POI:
                index = poiPageIndex;
                break;
            case SurroundingPopMenuData.COUPON:
                index = couponPageIndex;
                break;
        }
        return index;
    }

    public int getSelectedSurroundingDataType()
    {
        return selectedSurroundingDataType;
    }

    public void setSelectedSurroundingDataType(int selectedSurroundingDataType)
    {
        this.selectedSurroundingDataType = selectedSurroundingDataType;
    }

    /**
     * Returns the live field, so callers see later merges and clears, and their own changes affect
     * this manager.
     */
    public List<Poi> getSurroundingList(boolean isCoupon)
    {
        return isCoupon ? couponList : poiList;
    }

    /**
     * Reports memory as released until the first load through getSurroundingData, and again after
     * clear.
     */
    @Override
    public boolean isMemoryReleased()
    {
        return !isInitialized;
    }

    /**
     * Also forces a reload from the cache on the next read. The cache entry and isDataChanged are
     * left as they are, so a later store writes whatever snapshots are set by then.
     */
    @Override
    public void clear()
    {
        clearData();
        isInitialized = false;
        // drop the loaded surrounding data
        surroundingPoiData = null;
        surroundingCouponData = null;
        surroundingActivityData = null;
    }

    /**
     * Resets both lists and their paging; the snapshots and the selected type are kept.
     */
    private void clearData()
    {
        poiList.clear();
        couponList.clear();
        hasMorePoi = false;
        hasMoreCoupon = false;
        poiPageIndex = 0;
        couponPageIndex = 0;
    }

    /**
     * Resets rows and paging only for the selected type; ACTIVITY and unknown types change
     * nothing, and the snapshots are kept.
     */
    public void clearLocalData()
    {
        switch (selectedSurroundingDataType)
        {
            case SurroundingPopMenuData.POI:
                poiList.clear();
                hasMorePoi = false;
                poiPageIndex = 0;
                break;

            case SurroundingPopMenuData.COUPON:
                couponList.clear();
                hasMoreCoupon = false;
                couponPageIndex = 0;
                break;

            default:
                break;
        }
    }
}
