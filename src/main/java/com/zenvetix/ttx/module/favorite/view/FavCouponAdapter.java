/*
 * Shows a list of coupon instances as rows, each with the coupon logo (or the POI photo when the
 * coupon has none), the POI name, the coupon title and a status tag for not-yet-started, expired
 * or running. When isFav is set, update keeps only the liked entries in a new list; otherwise the
 * caller's list is used directly. notifyDataChanged must be called with new data to refilter and
 * redraw. When isMe is set, each row gets a like toggle that flips the bean's liked flag and marks
 * FavCouponManager as changed, without refiltering the list.
 */
package com.zenvetix.ttx.module.favorite.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;

import java.util.ArrayList;
import java.util.List;

public class FavCouponAdapter extends BaseAdapter {
	CommonActivity activity;
	List<CouponInstBean> couponList;

	/**
	 * When true, the adapter copies only liked coupons out of each list it is given.
	 */
	boolean isFav;
	/**
	 * When true, rows show the like toggle; otherwise its container is hidden.
	 */
	boolean isMe;

	public FavCouponAdapter(CommonActivity activity, List<CouponInstBean> couponList, boolean isFav, boolean isMe) {
		super();
		this.activity = activity;
		this.isFav = isFav;
		this.isMe = isMe;
		update(couponList);
	}

	public void notifyDataChanged(List<CouponInstBean> couponList) {
		update(couponList);
		this.notifyDataSetChanged();
	}

	/**
	 * With isFav the adapter gets its own new list, so later changes to the caller's list are not
	 * seen until the next call. A null input gives an empty list. Example: three coupons where
	 * only the second is liked gives one row. Without isFav the caller's list is shared as is.
	 */
	private void update(List<CouponInstBean> couponList) {
		if (isFav) {
			List<CouponInstBean> favCouponList = new ArrayList<CouponInstBean>();
			if (couponList != null) {
				for (CouponInstBean poi : couponList) {
					if (poi.isLiked()) {
						favCouponList.add(poi);
					}
				}
			}
			this.couponList = favCouponList;
		} else {
			this.couponList = couponList;
		}
	}

	@Override
	public int getCount() {
		return couponList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end instead of throwing.
		return position < couponList.size() ? couponList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is refiltered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Recycled rows keep settings from the position they last showed, so each branch below
		// sets every visibility it uses.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.fav_coupon_list_item, null);
		}

		// The first row gets the top border, and also the bottom one only when it is the only row.
		// The last row gets the bottom border, and middle rows get none. Example with three rows:
		// row 0 shows top only, row 1 neither, row 2 bottom only.
		if (position == 0) {
			view.findViewById(R.id.border_top).setVisibility(View.VISIBLE);
		    if (couponList.size() == 1) {
		    	view.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
				} else {
					view.findViewById(R.id.border_bottom).setVisibility(View.GONE);
				}
		} else if (position == couponList.size() - 1) {
			view.findViewById(R.id.border_top).setVisibility(View.GONE);
			view.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.border_top).setVisibility(View.GONE);
			view.findViewById(R.id.border_bottom).setVisibility(View.GONE);
		}

		final CouponInstBean couponInst = couponList.get(position);
		CouponBean couponBean = couponInst.getCouponJson();
		PoiBean poiBean = couponInst.getPoiInfo();

		// Coupon logo, falling back to the POI photo when the coupon has none
		LazyLoadingImageView iconImageView = (LazyLoadingImageView) view.findViewById(R.id.photo);
		String photo = couponBean.getPhotoId();
		if (photo == null && poiBean != null) {
		    photo = poiBean.getPhoto();
		}
		// Clearing first keeps a recycled row from showing its previous image while the new one
		// loads.
		iconImageView.setImageBitmap(null);
		iconImageView.setImage(LazyLoadingImageView.TYPE_COUPON_LOGO, photo);
		iconImageView.register();
	
		// POI title
		TextView titleTextView = (TextView) view.findViewById(R.id.title);
		titleTextView.setText(poiBean == null ? "" : poiBean.getName());
	
		// Coupon content
		TextView contentTextView = (TextView) view.findViewById(R.id.content);
		contentTextView.setText(couponBean.getTitle());
	
		// Coupon time indicator
		TextView timeIndicator = (TextView) view.findViewById(R.id.time_indicator);
		// Ahead-of-date is tested first, so it wins if both date flags are set.
		if (couponInst.isAheadOfDate()) {
			timeIndicator.setText(R.string.ahead_of_date);
			timeIndicator.setBackgroundColor(activity.getResources().getColor(R.color.ahead_of_date));
		} else if (couponInst.isOutofDate()) {
			timeIndicator.setText(R.string.out_of_date);
			timeIndicator.setBackgroundColor(activity.getResources().getColor(R.color.out_of_date));
		} else {
			timeIndicator.setText(R.string.under_way);
			timeIndicator.setBackgroundColor(activity.getResources().getColor(R.color.under_way));
		}
	
		// Coupon fav
		View favIconContainer = view.findViewById(R.id.fav_layout);
		if (isMe) {
			favIconContainer.setVisibility(View.VISIBLE);
			final ImageView favView = (ImageView) view.findViewById(R.id.fav_image);
			favView.setImageResource(couponInst.isLiked() ? R.drawable.coupon_fav_yellow : R.drawable.coupon_fav_gray);
			// A new listener is set on each bind, so it always acts on this row's coupon. The row
			// stays in the list after unliking until the adapter is given data again.
			favIconContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					couponInst.setLiked(!couponInst.isLiked());
					FavCouponManager.getInstance().setDataChanged(true);
					favView.setImageResource(couponInst.isLiked() ? R.drawable.coupon_fav_yellow
							: R.drawable.coupon_fav_gray);
				}
			});
		} else {
			favIconContainer.setVisibility(View.GONE);
		}
		return view;
	}

}
