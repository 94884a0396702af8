/*
 * Supplies the hot-city page's rows using two view types. Row 0 shows the located city: a spinner
 * and a loading text until setLocation supplies a code, and then the current-city label followed
 * by the name. Row 1 shows a forward arrow, and the remaining rows show a plain name. Once a city
 * is located, its name is also written into row 0 of the list the adapter holds, so a tap on that
 * row reads it.
 */
package com.zenvetix.ttx.module.city.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.city.CityListCache;

import java.util.ArrayList;

/**
 * 提供热门城市列表适配器
 *
 */

public class HotCityListAdapter extends BaseAdapter {
	
	TextView cityTitle;
	TextView cityItem;
	/**
	 * Value from CityInfo.getCity(). While it is null, row 0 keeps the loading state.
	 */
	String cityCode = null;
	
	/**
	 * A ListView recycles views per type, so a convertView it passes in always matches the type of
	 * its position.
	 */
	final int  VIEW_TYPE = 2;
	final int	TYPE_TITLE = 0;//第一行的布局
	final int	TYPE_ITEM = 1;//item的布局
	
	CommonMvcActivity activity;
	
	//存储热门城市列表
	ArrayList<String> hotCityList;
	
	public HotCityListAdapter(CommonMvcActivity activity, ArrayList<String> hotCityList) {
		
		this.activity = activity;
		this.hotCityList = hotCityList;
	}
	
	public void setLocation( String cityCode) {
		this.cityCode = cityCode;
	}
	  //更新首页的城市列表数据
	public void updateData(ArrayList<String> cityList) {
		// Keeps the reference without copying it, and the caller has to call notifyDataSetChanged.
		this.hotCityList = cityList;
	}
	
	public String getItem(int position) {
		return hotCityList.get(position);
	}
	
	/**
	 * Every row is clickable, including the location row.
	 */
	public boolean isEnabled(int position) {
		return true;
	}

	public int getViewTypeCount() {
		
		return VIEW_TYPE;
	}
	
	public int getItemViewType(int position) {
	    if(position == 0)
			return TYPE_TITLE;
		else
			return TYPE_ITEM;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewItemHolder viewItemHolder;
		
		int type = getItemViewType(position);
		
		if (convertView == null) {
			
			switch (type) {
			case TYPE_TITLE:
				// The title layout never looks up imageView, so it stays null. layoutViewItem does
				// not touch it for row 0.
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.city_first_item, null);
				viewItemHolder = new ViewItemHolder();		
				
				viewItemHolder.progressBar = ((ProgressBar) convertView
						.findViewById(R.id.location_progress));
				viewItemHolder.textView = ((TextView) convertView
						.findViewById(R.id.cityItem));
				viewItemHolder.textLoading = ((TextView) convertView
						.findViewById(R.id.locating_text));
				layoutViewItem(viewItemHolder, position);
				
				convertView.setTag(viewItemHolder);
				break;

			case TYPE_ITEM:
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.city_item, null);
				viewItemHolder = new ViewItemHolder();		
				viewItemHolder.progressBar = ((ProgressBar) convertView
						.findViewById(R.id.location_progress));
				viewItemHolder.textView = ((TextView) convertView
						.findViewById(R.id.cityItem));
				viewItemHolder.textLoading = ((TextView) convertView
						.findViewById(R.id.locating_text));
				viewItemHolder.imageView = ((ImageView) convertView
						.findViewById(R.id.more_arrow_forward));
				layoutViewItem(viewItemHolder, position);
				
				convertView.setTag(viewItemHolder);
				break;

			default:

				break;
			}
		} else {
			// A recycled view already carries its holder as its tag, so only the contents are
			// refreshed.
			switch (type) {
			case TYPE_TITLE:
				viewItemHolder = (ViewItemHolder) convertView.getTag();
				layoutViewItem(viewItemHolder, position);
				break;

			case TYPE_ITEM:
				viewItemHolder = (ViewItemHolder) convertView.getTag();
				layoutViewItem(viewItemHolder, position);
				break;

			default:

				break;
			}
		}
		
		return convertView;

	}
	
	public int getCount() {
		
		return hotCityList.size();
	}

	public long getItemId(int position) {
		
		return position;
	}
	
	
	private void layoutViewItem(ViewItemHolder viewItemHolder, int position) {
		
		if (position == 0) {
			// Example: with code "010" and a line "Beijing-010", the row shows the current-city
			// text followed by "Beijing". A code missing from the map appends "null" instead.
			if ( cityCode!=null ) {
				viewItemHolder.progressBar.setVisibility(View.GONE);
				viewItemHolder.textLoading.setVisibility(View.GONE);
				viewItemHolder.textView.setVisibility(View.VISIBLE);
				String cityName = CityListCache.getInstance().getGPSCity(cityCode);
				viewItemHolder.textView.setText(activity.getResources().getString(R.string.current_city) + cityName);
				// Writes into whatever list updateData last supplied, which can be the cache's own
				// hot list.
				hotCityList.set(position, cityName);
			
			} else {
				viewItemHolder.progressBar.setVisibility(View.VISIBLE);
				viewItemHolder.textLoading.setVisibility(View.VISIBLE);
				viewItemHolder.textView.setVisibility(View.GONE);
			}
		}  
		else if( position == 1) {
			viewItemHolder.progressBar.setVisibility(View.GONE);
			viewItemHolder.textLoading.setVisibility(View.GONE);
			viewItemHolder.textView.setText(getItem(position));
			viewItemHolder.imageView.setVisibility(View.VISIBLE);
		}
		else {
			viewItemHolder.progressBar.setVisibility(View.GONE);
			viewItemHolder.textLoading.setVisibility(View.GONE);
			viewItemHolder.textView.setText(getItem(position));
			// INVISIBLE hides the arrow but keeps its space, so names line up with row 1.
			viewItemHolder.imageView.setVisibility(View.INVISIBLE);
		}
		
	}
}
