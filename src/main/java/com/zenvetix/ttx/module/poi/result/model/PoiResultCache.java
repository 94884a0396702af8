/*
 * Stores result lists, total counts and page indexes per order key, kept apart for the POI list
 * and the coupon list, so that a list can be restored when an earlier order is chosen again.
 * PoiResultProxy reads it in switchListByOrder, using the order alone as the key for coupons and
 * order plus sort for POIs. Looking up an absent key gives null for lists and 0 for counts and
 * indexes. Each clear method drops all three maps of one type together.
 */
package com.zenvetix.ttx.module.poi.result.model;

import com.fenvovel.ttx.data.feed.poi.Poi;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PoiResultCache {
    
    /**
     * Hashtable throws NullPointerException on a null key, so every order key passed to these
     * methods must be non-null.
     */
    private Map<String, List<Poi>> poiCache = new Hashtable<String, List<Poi>>();
    private Map<String, List<Poi>> couponCache = new Hashtable<String, List<Poi>>();
    private Map<String, Integer> poiCountCache = new Hashtable<String, Integer>();
    private Map<String, Integer> couponCountCache = new Hashtable<String, Integer>();
    private Map<String, Integer> poiPageIndexCache = new Hashtable<String, Integer>();
    private Map<String, Integer> couponPageIndexCache = new Hashtable<String, Integer>();
    
    /**
     * Returns the stored list itself, not a copy; PoiResultProxy copies it with addAll before
     * using it.
     */
    public List<Poi> getPoiList(String order) {
        return poiCache.get(order);
    }
    
    public List<Poi> getCouponList(String order) {
        return couponCache.get(order);
    }
    
    public int getPoiCount(String order) {
        Integer count = poiCountCache.get(order);
        return count == null ? 0 : count;
    }
    
    public int getCouponCount(String order) {
        Integer count = couponCountCache.get(order);
        return count == null ? 0 : count;
    }
    
    protected int getPoiPageIndex(String order) {
        Integer index = poiPageIndexCache.get(order);
        return index == null ? 0 : index;
    }
    
    protected int getCouponPageIndex(String order) {
        Integer index = couponPageIndexCache.get(order);
        return index == null ? 0 : index;
    }
    
    protected void savePoiList(String order, List<Poi> list) {
        // Saves a shallow copy, so later changes to the caller's list do not alter the cached
        // entry, although the Poi objects are shared.
        List<Poi> cache = new ArrayList<Poi>();
        cache.addAll(list);
        poiCache.put(order, cache);
    }
    
    protected void saveCouponList(String order, List<Poi> list) {
        List<Poi> cache = new ArrayList<Poi>();
        cache.addAll(list);
        couponCache.put(order, cache);
    }
    
    protected void savePoiCount(String order, int count) {
        poiCountCache.put(order, count);
    }
    
    protected void saveCouponCount(String order, int count) {
        couponCountCache.put(order, count);
    }
    
    protected void savePoiPageIndex(String order, int index) {
        poiPageIndexCache.put(order, index);
    }
    
    protected void saveCouponPageIndex(String order, int index) {
        couponPageIndexCache.put(order, index);
    }
    
    protected void clearPoiCache() {
        poiCache.clear();
        poiCountCache.clear();
        poiPageIndexCache.clear();
    }
    
    protected void clearCouponCache() {
        couponCache.clear();
        couponCountCache.clear();
        couponPageIndexCache.clear();
    }
    
    public void clearAllCache() {
        clearPoiCache();
        clearCouponCache();
    }
    
}
