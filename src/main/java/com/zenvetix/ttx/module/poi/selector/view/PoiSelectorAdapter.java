/*
 * Feeds a ListView with one row per POI from a private copy of the proxy's list. The copy is taken
 * at construction and again on every notifyDataSetChanged, so proxy changes show only after that
 * call. Each row shows the name, an address hidden when blank, and a colored icon when the bean
 * carries extra data. In coupon-local mode it also shows the distance from the current location.
 * Rows are recycled through convertView, which is why each optional part has its visibility set in
 * both branches.
 */
package com.zenvetix.ttx.module.poi.selector.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.poi.selector.model.SelectorProxy;
import com.zenvetix.ttx.ui.RoundBgImageView;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PoiSelectorAdapter extends BaseAdapter{
    
    private LayoutInflater inflater;
    private CommonActivity activity;
    private SelectorProxy proxy;
    private List<Poi> poiList;
    
    private int count;
    private boolean isCouponLocalPoi;
    
    
    /**
     * The coupon-local flag is fixed for the adapter's lifetime and decides whether rows show a
     * distance.
     */
    protected PoiSelectorAdapter(CommonActivity activity, SelectorProxy proxy, boolean isCouponLocalPoi){
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.proxy = proxy;
        this.isCouponLocalPoi = isCouponLocalPoi;
        
        initAdapter();
    }
    
    /**
     * Copying instead of holding the proxy's list keeps the rows unchanged while setPoiList clears
     * and refills that list, until the next notifyDataSetChanged.
     */
    private void initAdapter(){
        poiList = new ArrayList<Poi>();
        poiList.addAll(proxy.getPoiList());
        
        count = poiList.size();
    }
    
    @Override
    public void notifyDataSetChanged(){
        
        // The snapshot is refreshed before the base call, so the ListView's follow-up getCount and
        // getView calls see the new data.
        initAdapter();
        
        super.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object ret = null;
        // Positions at or past the end yield null.
        if(position < poiList.size()){
            ret = poiList.get(position);
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View retView = convertView;
        // A new row is inflated only when there is no recycled view to reuse.
        if (retView == null) {
            retView = inflater.inflate(R.layout.poi_selector_item, null, false);
        }
        
        // The helper gets both the position and the list size, so it can style the row by where it
        // sits in the list.
        ViewUtil.setupListItemViewAccordingToPosition(retView, position, poiList.size());
        
        Poi poi = poiList.get(position);
        if(poi != null){
            
            PoiBean poiBean = poi.getPoiBean();
            
            View viewExtra = retView.findViewById(R.id.extra_layout);
            // Both branches set visibility, because a recycled row may still carry the other
            // mode's state.
            if (isCouponLocalPoi) {
                viewExtra.setVisibility(View.VISIBLE);
                TextView textview = (TextView)viewExtra.findViewById(R.id.distance);
                // The distance is measured from the location manager's position to the POI's
                // coordinates and then formatted for display.
                float distance = TTXLocationManager.getDistance(poiBean.getLat(), poiBean.getLon());
                textview.setText(TextUtil.formatDistance(distance));                
            } else {
                viewExtra.setVisibility(View.GONE);
            }            
            
            ((TextView)retView.findViewById(R.id.poi_name)).setText(poiBean.getName());
            String address = poi.getAddress();
            // A blank address hides the address line, and a present one shows it again on recycled
            // rows.
            if (StringUtil.isBlank(address)) {
                retView.findViewById(R.id.poi_address).setVisibility(View.GONE);                
            } else {
                retView.findViewById(R.id.poi_address).setVisibility(View.VISIBLE);
                ((TextView)retView.findViewById(R.id.poi_address)).setText(address); 
            }            
            
            Map extra = poiBean.getExtra();
            // The icon is set up only when the bean has extra data.
            if(extra != null){
                RoundBgImageView image = (RoundBgImageView)retView.findViewById(R.id.poi_icon);
                
                ViewUtil.setupPoiColorIcon(activity, image, extra);
            }
        }
        
        return retView;
    }
 
}
