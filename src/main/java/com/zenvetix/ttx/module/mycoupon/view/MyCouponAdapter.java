/*
 * Feeds coupon rows to a ListView in one of two modes. In favourite mode it keeps only liked
 * coupons from the supplied list, shows the days until start or until end, and lets the user
 * toggle the like star in place. In the other mode it shows the list unchanged, with a used time.
 * The mediator creates one instance per tab and calls notifyDataChanged to refilter and redraw.
 */
package com.zenvetix.ttx.module.mycoupon.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMediator;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCouponAdapter extends BaseAdapter {

    /**
     * In favourite mode this is a new filtered list; otherwise it is the caller's list itself,
     * held by reference.
     */
    List<CouponInstBean> couponList;

    CommonMvcActivity activity;

    CommonMediator mediator;

    /**
     * Fixed at construction; it selects both the filtering in update and the row branch in
     * getView.
     */
    boolean isFav;

    public MyCouponAdapter(CommonMvcActivity activity, CommonMediator mediator,
            List<CouponInstBean> couponList, boolean isFav) {
        this.activity = activity;
        this.mediator = mediator;
        this.isFav = isFav;
        update(couponList);
    }

    /**
     * Refilters before notifying, so the ListView reads the new count and items on its next
     * layout.
     */
    public void notifyDataChanged(List<CouponInstBean> couponList) {
        update(couponList);
        notifyDataSetChanged();
    }

    /**
     * Example: in favourite mode, three coupons with one liked yield a new one-element list, and a
     * null list yields an empty one; outside favourite mode a null list is stored as is.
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
    public Object getItem(int id) {
        // A position at or past the end returns null instead of throwing, and the activity's
        // context handler then ignores the row because null is not a coupon.
        return id < couponList.size() ? couponList.get(id) : null;
    }

    @Override
    public long getItemId(int id) {
        // The row id is just the position, so the same id can point to a different coupon after a
        // refilter.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Recycled rows keep their earlier visibility, so every branch below sets each border
        // explicitly.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.my_coupon_item_for_list, null);
        }
        // The first row gets a top line and the last row a bottom line, and a single row gets
        // both; middle rows get neither.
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
        final CouponBean couponBean = couponInst.getCouponJson();
        Coupon coupon = new Coupon(couponBean);
        final Coupon.CommonCouponData couponData = coupon.getCouponData();
        // Row content comes from the coupon's bean wrapped in a Coupon, which is passed with the
        // POI info to the shared item builder.
        ViewUtil.constructCouponItem(couponBean, couponData, view, activity, couponInst.getPoiInfo(),
                true);
        final TextView couponTime = (TextView) view.findViewById(R.id.coupon_time);
        final ImageView favView = (ImageView) view.findViewById(R.id.fav_image);
        if (isFav) {
            long beginTime = couponBean.getBeginTime();
            long endTime = couponBean.getEndTime();
            long now = System.currentTimeMillis();
            // remaining days, rounded up (86400000 ms per day)
            if (now < beginTime) {
                String notStartPattern = activity.getResources().getString(
                        R.string.coupon_time_not_start);
                // Example: a start 36 hours away gives (129600000 + 86400000) / 86400000 = 2 days;
                // a start 1 ms away gives 1, and a start exactly one day away gives 2.
                long day = (beginTime - now + 86400000L) / 86400000L;
                couponTime.setText(StringUtil.processPattern(notStartPattern, String.valueOf(day)));
                couponTime.setTextColor(activity.getResources().getColor(R.color.font_4));
                view.findViewById(R.id.mycoupon_can_use_icon).setVisibility(View.GONE);
            } else if (now > endTime) {
                couponTime.setText(R.string.coupon_time_expire);
                couponTime.setTextColor(activity.getResources().getColor(R.color.font_4));
                view.findViewById(R.id.mycoupon_can_use_icon).setVisibility(View.GONE);
            } else {
                String notStartPattern = activity.getResources().getString(
                        R.string.coupon_time_in_time);
                // Same formula, counted to the end time; the can-use icon is shown only in this
                // branch.
                long day = (endTime - now + 86400000L) / 86400000L;
                couponTime.setText(StringUtil.processPattern(notStartPattern, String.valueOf(day)));
                couponTime.setTextColor(activity.getResources().getColor(R.color.font_5));
                view.findViewById(R.id.mycoupon_can_use_icon).setVisibility(View.VISIBLE);
            }
            favView.setVisibility(View.VISIBLE);
            if (couponInst.isLiked()) {
                favView.setImageResource(R.drawable.coupon_fav_yellow);
            } else {
                favView.setImageResource(R.drawable.coupon_fav_gray);
            }

            // set fav/cancel fav click event in coupon list
            view.findViewById(R.id.fav_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the flag on the shared bean in place and marks the manager's data as
                    // changed. The row stays in the list until the next notifyDataChanged
                    // refilters it, so an unliked coupon remains visible with a gray star.
                    couponInst.setLiked(!couponInst.isLiked());
                    FavCouponManager.getInstance().setDataChanged(true);
                    if (couponInst.isLiked()) {
                        favView.setImageResource(R.drawable.coupon_fav_yellow);
                    } else {
                        favView.setImageResource(R.drawable.coupon_fav_gray);
                        // A toast appears only when the coupon is un-liked.
                        ViewUtil.showToastMessage(activity, R.string.cancel_fav_coupon);
                    }
                }
            });
        } else {
            // Used mode hides the star and shows the create time as a short description, followed
            // by the used label.
            favView.setVisibility(View.GONE);
            long time = couponInst.getCreateTime();
            String desc = TextUtil.getShortTimeDesc(time) + " "
                    + activity.getResources().getString(R.string.coupon_time_used);
            couponTime.setText(desc);
        }
        return view;
    }
}
