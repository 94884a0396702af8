/*
 * Turns a list of coupon-carrying Poi entries into list rows, with an extra "view more" row at the
 * end when more coupons can be loaded. initAdapter takes a copy of the list from getCouponList and
 * sets the row count from it and from isHasMoreCoupon. It runs at construction and again on every
 * notifyDataSetChanged, so the rows keep that copy until the next notify. getView treats the
 * position equal to the list size as the "view more" row, and fills any other row through
 * ViewUtil, with borders chosen by the row's place in the list.
 */
package com.zenvetix.ttx.module.poi.result.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.result.PoiResultActivity;
import com.zenvetix.ttx.module.poi.result.model.PoiResultProxy;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;

import java.util.ArrayList;
import java.util.List;

public class CouponListAdapter extends BaseAdapter {

    private CommonMvcActivity activity;

    private List<Poi> couponList;

    /**
     * Rows to report: the list size, plus one for the "view more" row when hasMore is set; for
     * example 3 coupons with more available give 4, and position 3 is the "view more" row.
     */
    private int count;

    private boolean hasMore = false;

    private PoiResultProxy proxy;

    public CouponListAdapter(CommonMvcActivity activity, PoiResultProxy proxy) {
        this.activity = activity;
        this.proxy = proxy;
        initAdapter();
    }

    /**
     * For lists fed from elsewhere than a PoiResultProxy: the subclass overrides getCouponList,
     * isHasMoreCoupon, isDistanceShown and isShowImage, which this constructor already calls for
     * the first two.
     */
    protected CouponListAdapter(CommonMvcActivity activity) {
        this.activity = activity;
        initAdapter();
    }

    /**
     * Copies the source list into a new ArrayList, so adding or removing entries in the source
     * does not change the rows until the next notifyDataSetChanged.
     */
    private void initAdapter() {
        couponList = new ArrayList<Poi>();
        couponList.addAll(getCouponList());
        hasMore = isHasMoreCoupon();
        count = couponList.size();
        if (hasMore) {
            count += 1;
        }
    }

    protected List<Poi> getCouponList() {
        return proxy.getCouponList();
    }

    protected boolean isHasMoreCoupon() {
        return proxy.isHasMoreCoupon();
    }

    protected boolean isDistanceShown() {
        return proxy.isDistanceShown();
    }

    protected boolean isShowImage() {
        return ((PoiResultActivity) activity).isShowImage();
    }

    public void notifyDataSetChanged() {
        // The copy and count are rebuilt before the superclass notifies observers, so the list
        // view reads the new count when it redraws.
        initAdapter();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the list size, that is the "view more" row, have no item and give
        // null.
        return position < couponList.size() ? couponList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.surrounding_list_coupon_item, null);
        }

        // Only reachable when hasMore added the extra row, because count is otherwise exactly the
        // list size.
        if (position == couponList.size()) {
            // show the view more item at the end of the list
            convertView.findViewById(R.id.coupon_layout).setVisibility(View.GONE);
            convertView.findViewById(R.id.info_view_more).setVisibility(View.VISIBLE);
        } else {
            // Each branch sets both borders because a recycled view may still carry another
            // position's settings. The first row has a top border, and also a bottom one when it
            // is the only row; the last row has only a bottom border; middle rows have neither.
            // For 3 coupons: row 0 top, row 1 none, row 2 bottom.
            if (position == 0) {
                convertView.findViewById(R.id.border_top).setVisibility(View.VISIBLE);
                if (couponList.size() == 1) {
                    convertView.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.border_bottom).setVisibility(View.GONE);
                }
            } else if (position == couponList.size() - 1) {
                convertView.findViewById(R.id.border_top).setVisibility(View.GONE);
                convertView.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.border_top).setVisibility(View.GONE);
                convertView.findViewById(R.id.border_bottom).setVisibility(View.GONE);
            }

            // Restores the coupon layout in case this recycled view was last used as the "view
            // more" row.
            convertView.findViewById(R.id.coupon_layout).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.info_view_more).setVisibility(View.GONE);
            Poi poi = couponList.get(position);
            CouponBean couponBean = poi.getCouponBean();
            // The bean is wrapped in a Coupon only to get the common coupon data that
            // constructCouponItem needs.
            Coupon coupon = new Coupon(couponBean);

            Coupon.CommonCouponData couponData = coupon.getCouponData();

            ViewUtil.constructCouponItem(couponBean, couponData, convertView, activity, poi.getPoiBean(),
                    isShowImage());

            TextView distanceView = (TextView) convertView.findViewById(R.id.coupon_distance);
            long d = poi.getPoiBean().getDistance();
            ViewUtil.setupDistanceView(activity, distanceView, d);
            // The distance text is always filled and is only hidden afterwards when
            // isDistanceShown is false.
            distanceView.setVisibility(isDistanceShown() ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
}
