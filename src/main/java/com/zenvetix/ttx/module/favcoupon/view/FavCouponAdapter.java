/*
 * Adapter for the friend's favorite coupon screen, showing only the coupons of FavCouponActivity's
 * list whose isLiked is true. The filtered list is rebuilt in the constructor and on every
 * notifyDataSetChanged, so it follows changes to the activity's list. getView fills a row, which
 * may be recycled, in three steps. It sets top and bottom borders by position. It derives a
 * not-started, expired or days-left label from the coupon's begin and end times. Last, it hides
 * the favorite icon.
 */
package com.zenvetix.ttx.module.favcoupon.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.favcoupon.FavCouponActivity;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FavCouponAdapter extends BaseAdapter {
	List<CouponInstBean> favCouponList;
	FavCouponActivity activity;
	
	public FavCouponAdapter(FavCouponActivity activity) {
		this.activity = activity;
		// Filtering here means favCouponList is never null, which getCount and getView rely on.
		update();
	}

	private void update()
	{
		List<CouponInstBean> listAll = activity.getFavCoupons();
		// A fresh list replaces the field rather than clearing the old one.
		List<CouponInstBean> favCouponList = new ArrayList<CouponInstBean>();
		if (null != listAll)
		{
			for(final CouponInstBean coupon : listAll)
			{
				// Coupons unliked since the last refresh are dropped here, so they vanish from the
				// list on the next notifyDataSetChanged.
				if (coupon.isLiked() )
					favCouponList.add(coupon);
			}
		}
		this.favCouponList = favCouponList;
	}
	
    @Override
    public void notifyDataSetChanged() {
        // Filtering happens before the superclass notifies observers, so the ListView asks
        // getCount after the new list is in place.
        update();
        super.notifyDataSetChanged();
    }	
	
	@Override
	public int getCount() {
		return favCouponList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of throwing; a negative position still
		// throws.
		if (position < favCouponList.size()) {
			return favCouponList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a different coupon after the list is
		// re-filtered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A recycled convertView keeps the visibilities of its previous row, which is why
			// every branch below sets both borders and the can-use icon explicitly.
			view = LayoutInflater.from(activity).inflate(R.layout.my_coupon_item_for_list, null);
		}
		
		// Process border line
		if(position == 0){
			view.findViewById(R.id.border_top).setVisibility(View.VISIBLE);
			// A single-row list gets both borders on its one row; a list of several items reaches
			// the last-row branch for its final item instead.
			if(favCouponList.size() == 1) {
				view.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.border_bottom).setVisibility(View.GONE);
			}
		} else if(position == favCouponList.size() - 1) {
			view.findViewById(R.id.border_top).setVisibility(View.GONE);
			view.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.border_top).setVisibility(View.GONE);
			view.findViewById(R.id.border_bottom).setVisibility(View.GONE);
		}
		
		CouponInstBean couponInst = favCouponList.get(position);
		CouponBean couponBean = couponInst.getCouponJson();
		Coupon coupon = new Coupon(couponBean);
		Coupon.CommonCouponData couponData = coupon.getCouponData();
		
		ViewUtil.constructCouponItem(couponBean, couponData, view, activity, couponInst.getPoiInfo(), true);

		// Set expiry time
        TextView couponTime = (TextView) view.findViewById(R.id.coupon_time);
        final ImageView favView = (ImageView) view.findViewById(R.id.fav_image);
        
		long beginTime = couponBean.getBeginTime();
		long endTime = couponBean.getEndTime();
		long now = System.currentTimeMillis();
		// Hidden first so a recycled row never keeps the icon; only the in-time branch shows it
		// again.
		view.findViewById(R.id.mycoupon_can_use_icon).setVisibility(View.GONE);
		
		if (now < beginTime)
		{
			//not start
			String notStartPattern = activity.getResources().getString(R.string.coupon_time_not_start);
			// Adding one whole day before integer division counts any part day as a full day: 36 h
			// left is (129,600,000 + 86,400,000) / 86,400,000 = 2, while exactly 48 h left gives
			// 3.
			long day = ((beginTime - now) + 1000 * 24 * 3600) / (1000 * 24 * 3600);
			couponTime.setText(StringUtil.processPattern(notStartPattern, String.valueOf(day)));
			couponTime.setTextColor(activity.getResources().getColor(R.color.font_4));
		}
		else
		{
			// now equal to beginTime or to endTime both land in the in-time branch.
			if (now > endTime)
			{
				//expire
				couponTime.setText(R.string.coupon_time_expire);
				couponTime.setTextColor(activity.getResources().getColor(R.color.font_4));
			}
			else
			{
				//in time
				String notStartPattern = activity.getResources().getString(R.string.coupon_time_in_time);
				// Same rounding as the not-started case, counted towards endTime: 1 ms left shows
				// 1 day.
				long day = ((endTime - now) + 1000 * 24 * 3600) / (1000 * 24 * 3600);
				couponTime.setText(StringUtil.processPattern(notStartPattern, String.valueOf(day)));
				couponTime.setTextColor(activity.getResources().getColor(R.color.font_5));
			
				view.findViewById(R.id.mycoupon_can_use_icon).setVisibility(View.VISIBLE);
			}
		}
		
		// The favorite icon is hidden on every row.
		favView.setVisibility(View.GONE);
		return view;
	}
}
