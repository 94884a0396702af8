/*
 * Shows places (name and optional address) in a selection list, using one of two row layouts
 * chosen by the type string passed to the constructor. The single-brand type also runs
 * position-based row setup and a colored icon taken from the place's extra map. Any other type
 * uses the multi-brand layout without those steps. The type never changes after construction, so a
 * recycled row always comes from the same layout.
 */
package com.zenvetix.ttx.module.topic.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.ui.RoundBgImageView;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;

public class TopicSelectionPoiAdapter extends BaseAdapter {

    private CommonActivity activity;

    /**
     * Static and shared by all instances; each constructor call replaces it.
     */
    public static LayoutInflater inflater = null;

    private String type;

    private ArrayList<PoiBean> poiList;

    /**
     * Only this exact value picks the single-brand layout. Any other string, including
     * MUTI_BRAND_TYPE or null, picks the multi-brand one.
     */
    public static final String SINGLE_BRAND_TYPE = "single_brand";

    public static final String MUTI_BRAND_TYPE = "muti_brand";

    public TopicSelectionPoiAdapter(CommonActivity activity,
            ArrayList<PoiBean> poiList, String type) {
        this.poiList = poiList;
        this.activity = activity;
        this.type = type;
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<PoiBean> getPoiList() {
        return poiList;
    }

    public void setPoiList(ArrayList<PoiBean> poiList) {
        this.poiList = poiList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return poiList != null ? poiList.size() : 0;
    }

    @Override
    public Object getItem(int id) {
        return poiList != null ? poiList.get(id) : null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View convertViewP, ViewGroup parent) {
		View convertView = convertViewP;
		if (convertView == null) {
			// equals is called on the constant, so a null type does not throw.
			if (SINGLE_BRAND_TYPE.equals(type)) {
				convertView = inflater.inflate(
						R.layout.topic_poi_selector_item, null, false);
			} else {
				convertView = inflater.inflate(
						R.layout.topic_poi_selector_item_muti_brand, null,
						false);
			}

		}
		// A null entry gets no bindings, and the view is returned as it was inflated or recycled.
		PoiBean poiBean = poiList.get(position);
		if (poiBean != null) {
			if (SINGLE_BRAND_TYPE.equals(type)) {
				// Receives the position and list size, which lets rows be styled by where they sit
				// in the list.
				ViewUtil.setupListItemViewAccordingToPosition(convertView,
						position, poiList.size());
				Map extraMap = poiBean.getExtra();
				// The icon is set only when the place carries an extra map.
				if (extraMap != null) {
					RoundBgImageView poiIcon = (RoundBgImageView) convertView
							.findViewById(R.id.poi_icon);
					ViewUtil.setupPoiColorIcon(activity, poiIcon, extraMap);
				}
			}

			((TextView) convertView.findViewById(R.id.poi_name)).setText(poiBean.getName());
			String addressString = poiBean.getAddress();
			// A blank address hides the address view. The visible branch sets it back, because
			// recycled rows may have been hidden before.
			if (StringUtil.isBlank(addressString)) {
				convertView.findViewById(R.id.poi_address).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.poi_address).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.poi_address))
						.setText(addressString);
			}			
		}
		return convertView;
    }
}
