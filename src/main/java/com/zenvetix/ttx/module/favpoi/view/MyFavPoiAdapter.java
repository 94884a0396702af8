/*
 * Builds the row list for a screen of liked points of interest and draws each row. update() reads
 * either the FavPoiManager singleton's list (isMe) or the hosting activity's getFavPois(), keeps
 * only entries whose isLiked() is true, and swaps the result into favPoiList. It runs once in the
 * constructor and again on every notifyDataSetChanged. For the user's own list, tapping a row's
 * heart flips that entry's liked flag and marks the manager's data as changed. For other users'
 * lists the heart area is hidden.
 */
package com.zenvetix.ttx.module.favpoi.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.common.FavPoiManager;
import com.zenvetix.ttx.module.favpoi.FavPoiActivity;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFavPoiAdapter extends BaseAdapter {
	FavPoiActivity activity;

	List<PoiBean> favPoiList;

	boolean isMe;

	public MyFavPoiAdapter(FavPoiActivity activity, boolean isMe) {
		this.activity = activity;
		this.isMe = isMe;
		update();
	}

	private void update() {
		List<PoiBean> listAll = null;
		if (isMe) {
			listAll = FavPoiManager.getInstance().getPoiList();
		} else {
			listAll = activity.getFavPois();
		}
		
		// Built as a fresh list and assigned at the end, so getCount and getView never see a
		// half-filled list; this local shadows the field.
		List<PoiBean> favPoiList = new ArrayList<PoiBean>();
		if(listAll != null) {
			for (PoiBean poi : listAll) {
				// Unliked entries drop out here, so a row whose heart was just cleared disappears
				// only on the next notifyDataSetChanged.
				if (poi.isLiked()) {
					favPoiList.add(poi);
				}
			}
		}

		this.favPoiList = favPoiList;
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilds the list before super notifies observers, so the ListView re-queries counts and
		// rows against the new data.
		update();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return favPoiList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end yields null rather than an IndexOutOfBoundsException.
		return position < favPoiList.size() ? favPoiList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(activity).inflate(R.layout.my_fav_poi_list_item, null);
		ViewUtil.setupListItemViewAccordingToPosition(view, position, favPoiList.size());
		final PoiBean poiBean = favPoiList.get(position);
		ViewUtil.constructPoiItem(false, poiBean, view, activity, true);

		View likeLayout = view.findViewById(R.id.layout_like_icon);
		final ImageView lickIcon = (ImageView) view.findViewById(R.id.like_icon);

		ImageView hasCouponIcon = (ImageView) view.findViewById(R.id.fav_poi_has_coupon);
		// Shows the coupon badge only when the entry's extra map holds a positive couponID.
		if (favPoihasCoupon(poiBean.getExtra()))
			hasCouponIcon.setVisibility(View.VISIBLE);
		else
			hasCouponIcon.setVisibility(View.GONE);

		if (isMe) {
			likeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClientLogger.logEvent("EVENT_POI_FAV_ITEM_LIKE_BTN", activity);
					// Flips the bean in place and leaves the list untouched, so the row stays
					// visible and a second tap can restore the like.
					poiBean.setLiked(!poiBean.isLiked());
					FavPoiManager.getInstance().setDataChanged(true);
					if (lickIcon != null) {
						setLikedIcon(lickIcon, poiBean.isLiked());
					}
				}
			});
		} else
			likeLayout.setVisibility(View.GONE);
		return view;
	}

	private boolean favPoihasCoupon(Map extra) {
		if (extra != null && extra.containsKey("couponID")) {
			String extraCouponId = (String) extra.get("couponID");
			// The value is parsed from a String: "42" shows the badge, while "0" hides it.
			if (Long.valueOf(extraCouponId) > 0)
				return true;
		}

		return false;
	}

	/**
	 * Static helper shared by the click handler: the "on" heart drawable for liked, the gray heart
	 * otherwise.
	 */
	protected static void setLikedIcon(final ImageView likedIcon, final boolean isLiked) {
		if (isLiked) {
			likedIcon.setImageResource(R.drawable.fav_poi_on);
		} else {
			likedIcon.setImageResource(R.drawable.heart_gray);
		}
	}
}
