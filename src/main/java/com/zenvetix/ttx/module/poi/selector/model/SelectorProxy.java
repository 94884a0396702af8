/*
 * Holds the selector's current POI list, along with a search keyword, a coordinate pair and a flag
 * marking that a request is in flight. setPoiList rebuilds the list from beans and keeps only
 * those that can be commented on, unless the coupon-detail flag is set. That flag must therefore
 * be set before setPoiList is called for it to take effect. count is recomputed on every rebuild,
 * and getPoiList hands out the live list itself.
 */
package com.zenvetix.ttx.module.poi.selector.model;

import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.CommonProxy;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.category.PoiCategory;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;

import java.util.ArrayList;
import java.util.List;

public class SelectorProxy extends CommonProxy{
    public static final String PROXY_NAME = "SelectorProxy";
    
    private double lat;
    private double lon;
    private boolean isFromCouponDetail;
    public double getLat() {
        return lat;
    }    
    
    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public SelectorProxy(CommonMvcActivity activity) {
        super(activity, PROXY_NAME);
    }    
    
    private boolean isSending = false;
    
    private List<Poi> poiList = new ArrayList<Poi>();
    
    private int count;
    
    private String keyword = "";
    
    /**
     * Unlike getPoi, this has no bounds check, so a bad index throws. The result is null when the
     * bean has no category code; otherwise it is whatever CategoryManager finds for that code.
     */
    public PoiCategory getPoiCategory(int index) {
        
        Poi poi = poiList.get(index);
        PoiCategory category = null;
        if(poi.getPoiBean().getCategory() != null){
            category = CategoryManager.getInstance().findPoiCategoryByCode(poi.getPoiBean().getCategory());
        }  
        return category;
        
    }
    
    public Poi getPoi(int index){
        List<Poi> poiList = this.poiList;
        Poi poi = null;
        // Indexes outside the list, such as -1 or size(), give null instead of throwing.
        if(index >= 0 && index < poiList.size()){
            poi = poiList.get(index);
        }
        
        return poi;
        
    }
    
    public void setPoiList(List<PoiBean> beanList){
        
        // Resetting first means null input leaves an empty list and a count of 0.
        count = 0;
        
        poiList.clear();
        if(beanList != null){
            
            int n = beanList.size();
            
            for(int i=0; i<n; i++){
                
                // For three beans where only the second can be commented, the list holds one Poi;
                // with isFromCouponDetail set, it holds all three.
                if(isFromCouponDetail || beanList.get(i).getCanComment()){
                    Poi poi = new Poi(beanList.get(i));
                    poiList.add(poi);
                }
            }
            
            count = poiList.size();
        }
        
    }
    

    /**
     * The same list object is cleared and refilled by setPoiList, so callers that need a stable
     * view copy it.
     */
    public List<Poi> getPoiList(){
        return this.poiList;
    }
    
    public int getCount() {
        return count;
    }
    public String getKeyword() {
        return keyword;
    }
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    public void setFromCouponDetail(boolean isFromCouponDetail) {
        this.isFromCouponDetail = isFromCouponDetail;
    }
    
    public boolean isSending() {
        return isSending;
    }
    public void setSending(boolean isSending) {
        this.isSending = isSending;
    }

}
