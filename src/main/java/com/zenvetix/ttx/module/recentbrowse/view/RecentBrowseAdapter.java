/*
 * Fills each row of a POI list from a list of PoiBean entries and reuses recycled rows. getView
 * inflates fav_poi_list_item only when no recycled view is passed in. It then resets all per-row
 * state (border visibility, photo, title, address, brief label and coupon area), so nothing
 * carries over from the item the row showed before. The coupon area is shown only when
 * favPoihasCoupon finds a positive couponID in the bean's extra map.
 */
package com.zenvetix.ttx.module.recentbrowse.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.TextUtil;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;

import java.util.List;
import java.util.Map;

public class RecentBrowseAdapter extends BaseAdapter{
    private CommonActivity activity;
    private List<PoiBean> list;
    
    public RecentBrowseAdapter(CommonActivity activity, List<PoiBean> list) {
        this.activity=activity;
        this.list=list;
    }

    @Override
    public int getCount() {
        // A null list is reported as empty, so the list view asks for no rows.
        return list!=null?list.size():0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(activity).inflate(R.layout.fav_poi_list_item, null);
        }

        // Borders frame the whole list, not each row. With three items, row 0 shows only the top
        // border, row 1 shows neither, and row 2 shows only the bottom. A single item shows both.
        if (position == 0) {
            v.findViewById(R.id.border_top).setVisibility(View.VISIBLE);
            if (list.size() == 1) {
                v.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.border_bottom).setVisibility(View.GONE);
            }
        } else if (position == list.size() - 1) {
            v.findViewById(R.id.border_top).setVisibility(View.GONE);
            v.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.border_top).setVisibility(View.GONE);
            v.findViewById(R.id.border_bottom).setVisibility(View.GONE);
        }
        
        PoiBean bean = list.get(position);

        LazyLoadingImageView imageView = (LazyLoadingImageView) v.findViewById(R.id.photo);

        String poiPic = bean.getPhoto();
        // Clearing the bitmap first keeps a recycled row from holding the previous item's photo
        // before setImage supplies the new one.
        imageView.setImageBitmap(null);
        imageView.setImage(LazyLoadingImageView.TYPE_POI_SMALL, poiPic);

        imageView.register();
        
        TextView txt = (TextView) v.findViewById(R.id.title);
        txt.setText(bean == null ? "" : bean.getName());
        txt = (TextView) v.findViewById(R.id.address);
        txt.setText(bean == null ? "" : bean.getAddress());
        
        TextView brief = (TextView) v.findViewById(R.id.label);
        // The label is hidden with INVISIBLE by default, which keeps its space. It is shown only
        // when extra holds a non-empty brief_label, and it passes through TextUtil.replaceAll with
        // ";" and " " before display.
        brief.setVisibility(View.INVISIBLE);
        
        Map extra = bean.getExtra();
        if(extra != null){
            String briefLabel = ((String)bean.getExtra().get("brief_label"));
            if(briefLabel != null && briefLabel.length() > 0){
                brief.setVisibility(View.VISIBLE);
                String l = TextUtil.replaceAll(briefLabel, ";", " ");
                brief.setText(l);
            }
        }
         boolean hasCoupon = favPoihasCoupon(extra);
        // fav_image is hidden on every row, and fav_layout follows the coupon check.
        v.findViewById(R.id.fav_image).setVisibility(View.GONE);
        v.findViewById(R.id.fav_layout).
        setVisibility(hasCoupon ? View.VISIBLE:View.GONE);
        return v;
    }
    /**
     * True only when extra has "couponID" and its value parses to a number above zero. The value
     * must be a String holding a decimal number; an empty, null or non-numeric value counts as none.
     */
    private boolean favPoihasCoupon(Map extra){
        if(extra != null){
            if(extra.containsKey("couponID")){
                String couponID = (String)extra.get("couponID");
                try {
                    long cid = Long.valueOf(couponID);
                    // Zero or a negative id falls through to the final false.
                    if(cid > 0)
                        return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            
        }
        return false;
    }
}
