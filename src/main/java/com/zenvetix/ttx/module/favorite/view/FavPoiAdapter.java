/*
 * Shows the user's liked POIs as rows with photo, name, address, an optional short label, a coupon
 * icon and, for the user's own list, a like toggle. The source list comes from the shared
 * FavPoiManager when isMe is set, or from the hosting activity's getFavPois otherwise. Only liked
 * entries are copied out. The overridden notifyDataSetChanged refilters before each redraw, so a
 * POI unliked through the toggle disappears at the next refresh.
 */
package com.zenvetix.ttx.module.favorite.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.common.FavPoiManager;
import com.zenvetix.ttx.module.favorite.FavoriteActivity;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.TextUtil;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavPoiAdapter extends BaseAdapter {
	FavoriteActivity activity;
	List<PoiBean> favPoiList;

	boolean isMe;

	public FavPoiAdapter(FavoriteActivity activity, boolean isMe) {
		super();
		this.activity = activity;
		this.isMe = isMe;
		update();
	}

	/**
	 * A null source gives an empty list. The copy means later changes to the source list show only
	 * after the next call.
	 */
	private void update() {
		List<PoiBean> listAll = null;
		if (isMe) {
			listAll = FavPoiManager.getInstance().getPoiList();
		} else {
			listAll = activity.getFavPois();
		}

		List<PoiBean> favPoiList = new ArrayList<PoiBean>();
		if (listAll != null) {
			for(PoiBean poi : listAll) {
				if (poi.isLiked()) {
					favPoiList.add(poi);
				}
			}
		}

		this.favPoiList = favPoiList;
	}

	/**
	 * Refiltering must come before super's notification, so the list view reads the new list when
	 * it redraws.
	 */
	public void notifyDataSetChanged() {
		update();
		super.notifyDataSetChanged();
	}

	/**
	 * Never null after construction, because update always assigns a list.
	 */
	@Override
	public int getCount() {
		return favPoiList.size();
	}

	@Override
	public Object getItem(int position) {
		return position < favPoiList.size() ? favPoiList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.fav_poi_list_item, null);
		}

		// Same rule as the border logic elsewhere: top border on the first row, bottom border on
		// the last, both when there is only one row.
		if (position == 0) {
			view.findViewById(R.id.border_top).setVisibility(View.VISIBLE);
			if (favPoiList.size() == 1) {
				view.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.border_bottom).setVisibility(View.GONE);
			}
		} else if (position == favPoiList.size() - 1) {
			view.findViewById(R.id.border_top).setVisibility(View.GONE);
			view.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.border_top).setVisibility(View.GONE);
			view.findViewById(R.id.border_bottom).setVisibility(View.GONE);
		}

		final PoiBean poiBean = favPoiList.get(position);

        LazyLoadingImageView iconImageView = (LazyLoadingImageView) view.findViewById(R.id.photo);
        String photo = poiBean.getPhoto();
        iconImageView.setImageBitmap(null);
        iconImageView.setImage(LazyLoadingImageView.TYPE_POI_SMALL, photo);
        iconImageView.register();

		// POI title
		TextView titleTextView = (TextView) view.findViewById(R.id.title);
		titleTextView.setText(poiBean == null ? "" : poiBean.getName());

		// POI address
		TextView addressTextView = (TextView) view.findViewById(R.id.address);
		addressTextView.setText(poiBean == null ? "" : poiBean.getAddress());

		// POI label
		TextView labelTextView = (TextView) view.findViewById(R.id.label);
		// Reset on every bind so a recycled row does not keep a label. INVISIBLE still keeps the
		// label's space in the layout.
		labelTextView.setVisibility(View.INVISIBLE);
		Map<?,?> extra = poiBean.getExtra();
		if (extra != null) {
			String briefLabel = (String) poiBean.getExtra().get("brief_label");
			if (briefLabel != null && briefLabel.length() > 0) {
				labelTextView.setVisibility(View.VISIBLE);
				// Semicolons become spaces, so "a;b" shows as "a b".
				labelTextView.setText(TextUtil.replaceAll(briefLabel, ";", " "));
			}
		}

		// POI coupon icon
		boolean hasCoupon = favPoihasCoupon(extra);
		View couponIcon = view.findViewById(R.id.coupon_icon);
		couponIcon.setVisibility(hasCoupon ? View.VISIBLE : View.GONE);

		// POI fav
		final ImageView favView = (ImageView) view.findViewById(R.id.fav_image);
		// The like button exists only for the user's own list. The container's visibility is
		// decided separately below.
		favView.setVisibility(isMe ? View.VISIBLE : View.GONE);
		View favIconContainer = view.findViewById(R.id.fav_layout);
		if (isMe) {
			favView.setImageResource(poiBean.isLiked() ? R.drawable.coupon_fav_yellow : R.drawable.coupon_fav_gray);
			favIconContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap logs an event, flips the liked flag and marks the manager changed.
					// The row stays until notifyDataSetChanged refilters the list.
					ClientLogger.logEvent(
							"EVENT_POI_FAV_ITEM_LIKE_BTN", activity);
					poiBean.setLiked(! poiBean.isLiked());
					FavPoiManager.getInstance().setDataChanged(true);
					favView.setImageResource(poiBean.isLiked() ? R.drawable.coupon_fav_yellow
							: R.drawable.coupon_fav_gray);
				}
			});
		}

		// The container holds both the coupon icon and the like button, so it is shown when either
		// of them is visible.
		if (couponIcon.getVisibility() == View.VISIBLE || favView.getVisibility() == View.VISIBLE) {
			favIconContainer.setVisibility(View.VISIBLE);
		} else {
			favIconContainer.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * True only when extra has a couponID whose numeric value is above zero. Example: "12" gives
	 * true, while "0" or a missing key gives false.
	 */
	private boolean favPoihasCoupon(Map<?,?> extra) {
		if (extra != null) {

			if (extra.containsKey("couponID")) {
				String extraCouponId = (String) extra.get("couponID");
				if (Long.valueOf(extraCouponId) > 0) {
					return true;
				}
			}
		}
		return false;
	}
}
