/*
 * Reuses HotCityListAdapter's list and getItem but overrides the view type and getView, so every
 * row binds the same way: a city name, with the locating widgets and arrow hidden.
 */
package com.zenvetix.ttx.module.city.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMvcActivity;

import java.util.ArrayList;

/**
 * 提供所有城市列表适配器
 *
 * Same list handling as the hot city list, but every row is a plain city name: no locating row
 * and no arrow, so it also serves the filtered results.
 */
public class AllCityListAdapter extends HotCityListAdapter {

	public AllCityListAdapter(CommonMvcActivity activity, ArrayList<String> allCityList) {
		super(activity, allCityList);
	}

	/**
	 * One view type lets the ListView recycle any row for any position, replacing the parent's
	 * view types.
	 */
	public int getViewTypeCount() {
		return 1;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItemHolder viewItemHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.city_item, null);
			viewItemHolder = new ViewItemHolder();
			viewItemHolder.progressBar = ((ProgressBar) convertView.findViewById(R.id.location_progress));
			viewItemHolder.textView = ((TextView) convertView.findViewById(R.id.cityItem));
			viewItemHolder.textLoading = ((TextView) convertView.findViewById(R.id.locating_text));
			viewItemHolder.imageView = ((ImageView) convertView.findViewById(R.id.more_arrow_forward));
			// The holder rides in the tag, so recycled rows skip the findViewById calls.
			convertView.setTag(viewItemHolder);
		} else {
			viewItemHolder = (ViewItemHolder) convertView.getTag();
		}

		// Set on every bind, not only at inflation, so a recycled row always shows the same plain
		// state.
		viewItemHolder.progressBar.setVisibility(View.GONE);
		viewItemHolder.textLoading.setVisibility(View.GONE);
		viewItemHolder.textView.setText(getItem(position));
		// INVISIBLE keeps the arrow's space, so names line up with the hot city list.
		viewItemHolder.imageView.setVisibility(View.INVISIBLE);
		return convertView;
	}
}
