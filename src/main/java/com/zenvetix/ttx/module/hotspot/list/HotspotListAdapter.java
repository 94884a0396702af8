/*
 * Adapter for the hotspot grid. HotspotListActivity sets the bean list and the city-label flag,
 * then calls notifyDataSetChanged. getView reuses recycled item views and resets every field it
 * shows, so no data from a previous item is left behind.
 */
package com.zenvetix.ttx.module.hotspot.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.city.CityListCache;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.fenvovel.ttx.data.protocol.beans.HotspotBean;

import java.util.List;

public class HotspotListAdapter extends BaseAdapter {

	/**
	 * Null until setHotspotBeans runs, in which case getCount is 0.
	 */
	private List<HotspotBean> hotspotBeans;
	private CommonActivity activity;
	private boolean isShowCityMask;
	public HotspotListAdapter(CommonActivity act) {
		activity = act;
	}

	@Override
	public int getCount() {
		return hotspotBeans == null ? 0 : hotspotBeans.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns null for a missing list or an index past its end instead of throwing.
		return hotspotBeans!=null && i<hotspotBeans.size()?hotspotBeans.get(i):null;
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position.
		return i;
	}
	

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.hotspot_list_item, null);
		}
		LazyLoadingImageView coverPhoto = (LazyLoadingImageView) view.findViewById(R.id.hotspot_list_cover_photo);
		// A recycled view still holds the previous cover, so it is cleared before the new image is
		// set.
		coverPhoto.setImageDrawable(null);
		TextView title = (TextView) view.findViewById(R.id.hotspot_list_title);
		ImageView hotspotType = (ImageView) view.findViewById(R.id.hotspot_list_neworhot_flag);
		TextView city = (TextView) view.findViewById(R.id.hotspot_list_city);
		// Set on every call so a label hidden for an earlier item shows again when the flag is on.
		city.setVisibility(this.isShowCityMask?View.VISIBLE:View.GONE);
		HotspotBean hotspotBean = (HotspotBean) getItem(position);
		if (hotspotBean != null) {
			coverPhoto.setImage(hotspotBean.getCoverPhoto());
			coverPhoto.register();
			title.setText(hotspotBean.getTitle());
			// A hotspot marked both hot and new shows only the hot flag.
			if (hotspotBean.isHot()) {
				hotspotType.setImageResource(R.drawable.hotspot_hot_flag);
				hotspotType.setVisibility(View.VISIBLE);
			} else if(hotspotBean.isNew()){
				hotspotType.setImageResource(R.drawable.hotspot_new_flag);
				hotspotType.setVisibility(View.VISIBLE);
			}else{
				hotspotType.setVisibility(View.GONE);
			}
			
			if(this.isShowCityMask){
				String hotspotCode = hotspotBean.getCity();
				String hotspotCodeName = CityListCache.getInstance().findCityNameByCode(hotspotCode);
				// hide the label when the city has no code or no known name
				if(hotspotCode==null || hotspotCode.equalsIgnoreCase(hotspotCodeName)){
					city.setVisibility(View.GONE);
				}else{
					city.setText(CityListCache.getInstance().findCityNameByCode(hotspotBean.getCity()));
				}
			}
		} else {
			// A null item leaves blank texts and no flag image.
			title.setText(null);
			hotspotType.setImageDrawable(null);
			city.setText(null);
		}

		return view;
	}

	public List<HotspotBean> getHotspotBeans() {
		return hotspotBeans;
	}

	public void setHotspotBeans(List<HotspotBean> hotspotBeans) {
		this.hotspotBeans = hotspotBeans;
	}

	public boolean isShowCityMask() {
		return isShowCityMask;
	}

	public void setShowCityMask(boolean isShowCityMask) {
		this.isShowCityMask = isShowCityMask;
	}
}
