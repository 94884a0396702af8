/*
 * Holds the state of a POI result screen: the current search conditions, the POI and coupon result
 * lists with their totals, page indexes and has-more flags, and the search coordinates. Commands
 * fill it in. SearchNearbyCmd sets lat and lon, and SortPoiCouponCmd reads the conditions and
 * calls mergeList with each response, which appends converted Poi items and advances the page
 * index. isMatchSearchCondition lets a late response be checked against the conditions current
 * when it arrives. A PoiResultCache holds earlier lists per order, which switchListByOrder copies
 * back in. The clear methods reset the live list alone or together with that cache.
 */
package com.zenvetix.ttx.module.poi.result.model;

import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.CommonProxy;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.CityInfo;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PoiResultProxy extends CommonProxy {

    public static final String PROXY_NAME = "PoiResultProxy";
    /**
     * Page size requested from the server. A coupon page counts as full, and more pages are
     * assumed, only at exactly this size.
     */
    public static final int COUNT_PER_PAGE = 20;
    /**
     * 20 / 2 = 10, so a POI page of more than 10 items is taken to mean that more pages exist.
     */
    public static final int HAS_MORE_CHECK_COUNT = COUNT_PER_PAGE / 2;
    public static final String DEFAULT_ORDER = "recommend";

    private int searchType = 0;

    private List<Poi> poiList = new ArrayList<Poi>();
    private List<Poi> couponList = new ArrayList<Poi>();

    /**
     * Search coordinates, 0 until set; SearchNearbyCmd writes them from the device fix before a
     * nearby search.
     */
    private double lat = 0;
    private double lon = 0;
    
    private int totalPoi = 0;
    private int totalCoupon = 0;
    private int poiPageIndex = 0;
    private int couponPageIndex = 0;

    /**
     * Also returned by isDistanceShown.
     */
    private boolean isCloser = false;
    private boolean hasMorePoi = false;
    private boolean hasMoreCoupon = false;
    private boolean isKeywordSearch = false;

    /**
     * True right after setCity stores a different city, and false after it is given the same city
     * again.
     */
    private boolean isLoadCityCbd = false;
    private boolean isPoiDisable = false;
    private boolean isCouponDisable = false;
    private boolean isCouponCategorySearch = false;
    private boolean isAutoExpandPrompt = false;

    /**
     * Per-order snapshots restored by switchListByOrder; clearPoiList and clearCouponList each
     * clear one type.
     */
    private PoiResultCache cacheList = new PoiResultCache();
    
    //Search Condition
    private String city = "";
    /**
     * Null until setKeyword is called; the other conditions start as empty strings and both orders
     * as DEFAULT_ORDER.
     */
    private String keyword;
    private String category = "";

    private String sortCode = "";
    private String poiOrder = DEFAULT_ORDER;
    private String couponOrder = DEFAULT_ORDER;
    private String businessCircle = "";


    public PoiResultProxy(CommonMvcActivity activity) {
        super(activity, PROXY_NAME);
    }

    public void setAutoExpandPrompt(boolean isAutoExpandPrompt) {
        this.isAutoExpandPrompt = isAutoExpandPrompt;
    }

    public boolean isAutoExpandPrompt() {
        return isAutoExpandPrompt;
    }

    public boolean isCouponCategorySearch() {
        return isCouponCategorySearch;
    }

    public void setCouponCategorySearch(boolean isCouponCategorySearch) {
        this.isCouponCategorySearch = isCouponCategorySearch;
    }

    /**
     * List.get throws IndexOutOfBoundsException when position is outside the current poiList.
     */
    public Poi getPoi(int position) {
        return poiList.get(position);
    }
    
    /**
     * Returns the live list, so callers see later merges and clears.
     */
    public List<Poi> getCouponList() {
        return couponList;
    }
    
    public List<Poi> getPoiList() {
        return poiList;
    }
    
    /**
     * Restores the list for the bean's type from the cache and returns false when nothing is
     * cached under its key. Coupons are keyed by order alone and POIs by order + sort; for
     * example, order "recommend" with sort "" gives the key "recommend". On a hit, the live list,
     * order, total and page index are replaced, and has-more stays true while fewer items are held
     * than the total: 40 cached of 57 gives true, 57 of 57 gives false. On a miss, the page index
     * has already been reset to 0, but the list and order stay as they were.
     */
    public boolean switchListByOrder(PoiSearchRequestBean bean) {
        boolean hasCache = true;
        String order = bean.getSearchOrder();
        String sort = bean.getSearchSort();
        if (bean.isCoupon()) {
            couponPageIndex = 0;
            List<Poi> list = cacheList.getCouponList(order);
            if (list != null) {
                couponList.clear();
                couponList.addAll(list);
                couponOrder = order;
                totalCoupon = cacheList.getCouponCount(order);
                couponPageIndex = cacheList.getCouponPageIndex(order);
                if (list.size() < totalCoupon) {
                    hasMoreCoupon = true;
                } else {
                    hasMoreCoupon = false;
                }
            } else {
                hasCache = false;
            }
        } else {
            poiPageIndex = 0;
            List<Poi> list = cacheList.getPoiList(order+sort);
            if (list != null) {
                poiList.clear();
                poiList.addAll(list);
                poiOrder = order;
                sortCode = sort;
                totalPoi = cacheList.getPoiCount(order+sort);
                poiPageIndex = cacheList.getPoiPageIndex(order+sort);
                if (list.size() < totalPoi) {
                    hasMorePoi = true;
                } else {
                    hasMorePoi = false;
                }
            } else {
                hasCache = false;
            }
        }
        return hasCache;
    }
    
    public void mergeList(boolean isCoupon, List<PoiBean> poiList, List<CouponBean> couponList) {
        mergeList(isCoupon, poiList, couponList, false);
    }
    
    /**
     * Dispatches by type to the merge that appends to that type's live list.
     * UPDATE_LOAD_MORE_SUCCESS is sent only when the caller marks this as a successful load-more,
     * and only after the list has been updated.
     */
    public void mergeList(boolean isCoupon, List<PoiBean> poiList, List<CouponBean> couponList, boolean isLoadMoreSuccess) {
        if(isCoupon) {
            mergeCouponList(poiList, couponList);
        } else {
            mergePoiList(poiList, couponList);
        }
        if(isLoadMoreSuccess) {
        	sendNotification("UPDATE_LOAD_MORE_SUCCESS", isCoupon);
        }
    }

    /**
     * Builds a Poi for each returned bean but appends it only when
     * ViewUtil.findCouponBeanForCoupon finds a coupon for it, so the coupon list can grow by fewer
     * items than were returned. An empty or null page ends paging without touching the page index;
     * otherwise the index is incremented even if no item matched.
     */
    public void mergeCouponList(List<PoiBean> beanList, List<CouponBean> couponBeanList) {
        if (beanList == null || beanList.size() == 0) {
            hasMoreCoupon = false;
            return;
        }
        int size = beanList.size();
        // A full page of 20 means more may follow, and 19 or fewer ends paging.
        hasMoreCoupon = (size == COUNT_PER_PAGE);
        Poi poi = null;
        CouponBean couponBean = null;
        PoiBean poiBean = null;
        Map<String, CouponBean> extra = null;
        for (int i = 0; i < size; i++) {
            poiBean = beanList.get(i);
            extra = poiBean.getExtra();
            poi = new Poi(poiBean);
            couponBean = ViewUtil.findCouponBeanForCoupon(extra, couponBeanList);
            if (couponBean != null) {
                poi.setCouponBean(couponBean);
                couponList.add(poi);
            }
        }
        couponPageIndex++;
    }

    /**
     * Unlike the coupon merge, this appends every returned bean, each with whatever coupon bean
     * ViewUtil.findCouponBean gives for its extra map.
     */
    public void mergePoiList(List<PoiBean> beanList, List<CouponBean> couponBeanList) {
        if (beanList == null || beanList.size() == 0) {
            hasMorePoi = false;
            return;
        }
        int size = beanList.size();
        // For example, 11 items give true and 10 or fewer give false, since the check count is 10.
        hasMorePoi = (size > HAS_MORE_CHECK_COUNT);
        Poi poi = null;
        CouponBean couponBean = null;
        PoiBean poiBean = null;
        Map<String, CouponBean> extra = null;
        for (int i = 0; i < size; i++) {
            poiBean = beanList.get(i);
            extra = poiBean.getExtra();
            poi = new Poi(poiBean);
            couponBean = ViewUtil.findCouponBean(extra, couponBeanList);
            poi.setCouponBean(couponBean);
            poiList.add(poi);
        }
        poiPageIndex++;
    }

    /**
     * Compares the bean with the stored business circle, category and order. A null bean never
     * matches, and neither does a bean whose cbd or category code is null, because equals on the
     * stored string then returns false. Which stored order is compared depends on
     * isCouponCategorySearch, not on the bean's own isCoupon flag.
     */
    public boolean isMatchSearchCondition(PoiSearchRequestBean bean) {
        if(bean == null) {
            return false;
        }
        return businessCircle.equals(bean.getCbdCode())
                && category.equals(bean.getCategoryCode())
                && (isCouponCategorySearch ? couponOrder : poiOrder).equals(bean.getSearchOrder());
    }

    public PoiResultCache getCache() {
        return cacheList;
    }
    
    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * A non-null keyword turns keyword search on. Passing null leaves the flag as it was, and
     * nothing in this class sets it back to false.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (keyword != null) {
            isKeywordSearch = true;
        }
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBusinessCircle() {
        return businessCircle;
    }

    public void setBusinessCircle(String businessCircle) {
        this.businessCircle = businessCircle;
    }

    public String getCity() {
        return city;
    }

    /**
     * Null is ignored entirely. The same city again clears isLoadCityCbd, while a different city
     * is stored and sets it; for example, "" followed by "X" gives true, and "X" again gives
     * false.
     */
    public void setCity(String city) {
        if (city != null) {
            if (city.equals(this.city)) {
                isLoadCityCbd = false;
            } else {
                this.city = city;
                isLoadCityCbd = true;
            }
        }
    }

    public boolean isLoadCityCbd() {
        return isLoadCityCbd;
    }

    public boolean isPoiDisable() {
        return isPoiDisable;
    }

    public void setPoiDisable(boolean isPoiDisable) {
        this.isPoiDisable = isPoiDisable;
    }

    public boolean isCouponDisable() {
        return isCouponDisable;
    }

    public void setCouponDisable(boolean isCouponDisable) {
        this.isCouponDisable = isCouponDisable;
    }

    /**
     * The filter string sent with the request: "coupon" for the coupon list and empty for POIs.
     */
    public String getCouponFilter(boolean isCoupon) {
        return isCoupon ? "coupon" : "";
    }
    
    public String getSearchOrder(boolean isCoupon) {
        return isCoupon ? couponOrder : poiOrder;
    }

    public void setSearchOrder(boolean isCoupon, String order) {
        if(isCoupon) {
            couponOrder = order;
        } else {
            poiOrder = order;
        }
    }

    public String getSortCode() {
        return sortCode;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    public int getPageIndex(boolean isCoupon, String order) {
        return isCoupon ? couponPageIndex : poiPageIndex;
    }

    public boolean isHasMorePoi() {
        return hasMorePoi;
    }

    public boolean isHasMoreCoupon() {
        return hasMoreCoupon;
    }

    public boolean isKeywordSearch() {
        return isKeywordSearch;
    }
    
    public void setCloser(boolean isCloser) {
        this.isCloser = isCloser;
    }

    public boolean isCloser() {
        return isCloser;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public boolean isDistanceShown() {
        return isCloser;
    }

    public int getTotalPoi() {
        return totalPoi;
    }

    public int getTotalCoupon() {
        return totalCoupon;
    }

    /**
     * Sets only the total; the list, page index and has-more flag are left alone.
     */
    public void setTotal(boolean isCoupon, int total) {
        if (isCoupon) {
            setCouponTotal(total);
        } else {
            setPoiTotal(total);
        }
    }

    public void setPoiTotal(int totalPoi) {
        this.totalPoi = totalPoi;
    }

    public void setCouponTotal(int totalCoupon) {
        this.totalCoupon = totalCoupon;
    }

    /**
     * Clears only the live list and its total. The page index, has-more flag and cache entries are
     * kept, unlike in clearPoiList and clearCouponList.
     */
    public void clearList(boolean isCoupon) {
        if (isCoupon) {
            couponList.clear();
            totalCoupon = 0;
        } else {
            poiList.clear();
            totalPoi = 0;
        }
    }

    /**
     * Fully resets the POI side, including every cached POI order, so a later switchListByOrder
     * for POIs finds nothing.
     */
    public void clearPoiList() {
        poiList.clear();
        totalPoi = 0;
        poiPageIndex = 0;
        hasMorePoi = false;
        cacheList.clearPoiCache();
    }
    
    public void clearCouponList() {
        couponList.clear();
        totalCoupon = 0;
        couponPageIndex = 0;
        hasMoreCoupon = false;
        cacheList.clearCouponCache();
    }

    private int totalMatchListSize(int actual, int matchSize) {
        if (actual >= COUNT_PER_PAGE) {
            return actual;
        } else if (actual == matchSize) {
            return actual;
        } else {
            //Invalid actual size
            return matchSize;
        }
    }
    
    /**
     * True only when CityManager has a geo address and its city name exactly equals the current
     * search city.
     */
    public boolean isGeoCityCurrent() {
        CityInfo cityInfo = CityManager.getInstance().getGeoAddress();
        String currentCity = city;
        return cityInfo != null && (currentCity != null && currentCity.equals(cityInfo.getCity()));
    }
}
