/*
 * Carries the parameters of one search request between the commands and the proxy: which list it
 * targets, its order and sort, and its category and business-circle codes.
 */
package com.zenvetix.ttx.module.poi.result.model;

public class PoiSearchRequestBean {
    //false: poi, true: coupon
    private boolean isCoupon = false;
    private String searchSort = "";
    /**
     * These defaults match the proxy's: order is DEFAULT_ORDER and sort is empty, so a POI cache
     * key of order + sort is just the order.
     */
    private String searchOrder = PoiResultProxy.DEFAULT_ORDER;
    
    /**
     * Null until set, and PoiResultProxy.isMatchSearchCondition never matches a bean with either
     * code still null.
     */
    private String categoryCode;
    private String cbdCode;
    
    public boolean isCoupon() {
        return isCoupon;
    }
    public void setCoupon(boolean isCoupon) {
        this.isCoupon = isCoupon;
    }
    public String getSearchOrder() {
        return searchOrder;
    }
    public void setSearchOrder(String searchOrder) {
        this.searchOrder = searchOrder;
    }
    public String getSearchSort() {
        return searchSort;
    }
    public void setSearchSort(String searchSort) {
        this.searchSort = searchSort;
    }
    public String getCategoryCode() {
        return categoryCode;
    }
    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }
    public String getCbdCode() {
        return cbdCode;
    }
    public void setCbdCode(String cbdCode) {
        this.cbdCode = cbdCode;
    }
    
    
}
