/*
 * Lists the child coupons of one coupon instance, with favourited (brand-fav) coupons placed
 * before the others, and rebuilds that order on every notifyDataSetChanged. Each row shows the
 * coupon item, a time-status line counted in days, the price text and a star icon. Tapping the
 * star likes or dislikes the coupon instance through FavCouponManager. A single flag shared by all
 * rows blocks a second tap while a request is pending.
 */
package com.zenvetix.ttx.module.brandcoupon.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.brandcoupon.BrandCouponActivity;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.feed.poi.ImageData;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BrandCouponAdapter extends BaseAdapter {

    private BrandCouponActivity activity;
    private CouponInstBean couponInstBean;
    /**
     * Rebuilt from the json's child array; favourites come first, and each group keeps its
     * original order.
     */
    private ArrayList<CouponBean> childCouponList = new ArrayList<CouponBean>();
    /**
     * True while a like or dislike request is pending; set and cleared by the star click handlers
     * and their callbacks.
     */
    private boolean isSendingLikeOrDislike = false;

    public BrandCouponAdapter(CommonActivity activity, CouponInstBean couponInstBean) {
        this.couponInstBean = couponInstBean;
        // The activity must be a BrandCouponActivity or this cast throws; the adapter calls its
        // isShowImage() and runOnUiThread().
        this.activity = (BrandCouponActivity) activity;
        initAdapter();
    }

    private void initAdapter() {
        // Cleared first so repeated rebuilds don't duplicate rows; a null child array leaves the
        // list empty and getCount returns 0.
        childCouponList.clear();

        CouponBean[] childCouponArray = couponInstBean.getCouponJson().getChildCoupon();
        if (childCouponArray != null) {
            ArrayList<CouponBean> favCoupon = new ArrayList<CouponBean>();
            ArrayList<CouponBean> normalCoupon = new ArrayList<CouponBean>();
            // 换成List
            for (CouponBean coupon : childCouponArray) {
                if (coupon.isBrandFav()) {
                    favCoupon.add(coupon);
                } else {
                    normalCoupon.add(coupon);
                }
            }

            childCouponList.addAll(favCoupon);
            childCouponList.addAll(normalCoupon);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding before notifying re-sorts the rows after favourite flags or the instance's
        // json change.
        initAdapter();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return childCouponList != null ? childCouponList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return childCouponList != null ? childCouponList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the coupon's own id; the activity passes it on when opening the coupon detail
        // screen.
        return childCouponList != null ? childCouponList.get(position).getId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.brand_coupon_item_for_list, null);
        } else {
            // A recycled row gets borders by position: top on the first row, bottom on the last,
            // both when there is only one row. A freshly inflated row keeps its layout defaults.
            if (position == 0) {
                view.findViewById(R.id.border_top).setVisibility(View.VISIBLE);
                if (childCouponList.size() == 1) {
                    view.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.border_bottom).setVisibility(View.GONE);
                }
            } else if (position == childCouponList.size() - 1) {
                view.findViewById(R.id.border_top).setVisibility(View.GONE);
                view.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.border_top).setVisibility(View.GONE);
                view.findViewById(R.id.border_bottom).setVisibility(View.GONE);
            }
        }

        view.findViewById(R.id.coupon_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.info_view_more).setVisibility(View.GONE);
        final TextView couponPriceView = (TextView) view.findViewById(R.id.coupon_price);
        final CouponBean couponBean = childCouponList.get(position);
        final Coupon coupon = new Coupon(couponBean);
        Coupon.CommonCouponData couponData = coupon.getCouponData();
        ViewUtil.constructCouponItem(couponBean, couponData, view, activity, couponInstBean.getPoiInfo(), activity.isShowImage());

        TextView couponTime = (TextView) view.findViewById(R.id.coupon_time);
        long couponStartDate = couponBean.getBeginTime();
        long couponEndDate = couponBean.getEndTime();
        long currentTime = System.currentTimeMillis();
        // Three states: not started (days until start), expired, or running (days until end).
        if (currentTime < couponStartDate) {
            String startTimeInfo = activity.getResources().getString(R.string.brand_coupon_time_not_start);
            // remaining days, rounded up
            long days = (couponStartDate - currentTime + 86400000L) / 86400000L;
            couponTime.setText(StringUtil.processPattern(startTimeInfo, String.valueOf(days)));
        } else if (currentTime > couponEndDate) {
            couponTime.setText(R.string.coupon_time_expire);
        } else {
            String startTimeInfo = activity.getResources().getString(R.string.brand_coupon_time_in_time);
            long days = (couponEndDate - currentTime + 86400000L) / 86400000L;
            couponTime.setText(StringUtil.processPattern(startTimeInfo, String.valueOf(days)));
        }

        // Assumes the coupon data is an ImageData; the price text is set only when it has content.
        if (((ImageData) couponData).getContent() != null) {
            String content = ((ImageData) couponData).getContent();
            couponPriceView.setText(content);
        }

        final ImageView favView = (ImageView) view.findViewById(R.id.fav_image);
        favView.setVisibility(View.VISIBLE);
        if (couponBean.isBrandFav()) {
            favView.setImageResource(R.drawable.coupon_fav_yellow);
        } else {
            favView.setImageResource(R.drawable.coupon_fav_gray);
        }

        favView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSendingLikeOrDislike) {
                    ViewUtil.showToastMessage(activity, R.string.like_sending_msg);
                    return;
                }

                // Tells FavCouponManager that favourites have changed before either branch runs.
                FavCouponManager.getInstance().setDataChanged(true);
                // Unstarring clears the flag locally first. While another child is still a
                // favourite, only the icon and sort order change and no request is sent. When the
                // last favourite is removed, the whole instance is disliked on the server.
                if (couponBean.isBrandFav()) {
                    // 取消like/dislike
                    couponBean.setBrandFav(false);

                    boolean isBrandFav = false;
                    for (CouponBean temp : childCouponList) {
                        if (temp.isBrandFav()) {
                            isBrandFav = true;
                            break;
                        }
                    }

                    if (isBrandFav) {
                        favView.setImageResource(R.drawable.coupon_fav_gray);
                        BrandCouponAdapter.this.notifyDataSetChanged();
                    } else {
                        isSendingLikeOrDislike = true;
                        FavCouponManager.getInstance().dislike(couponInstBean, new FavCouponManager.IFavCouponCallback() {

                            @Override
                            public void success(List<CouponInstBean> result) {
                                isSendingLikeOrDislike = false;

                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        favView.setImageResource(R.drawable.coupon_fav_gray);
                                    }
                                });
                            }

                            @Override
                            public void fail() {
                                isSendingLikeOrDislike = false;
                                // A failed dislike restores the local flag, so the coupon counts
                                // as a favourite again on the next rebuild.
                                couponBean.setBrandFav(true);
                            }
                        });
                    }
                } else {
                    // The flag is set only after the server confirms the like, so a failed like
                    // needs no rollback.
                    isSendingLikeOrDislike = true;
                    // 设置与否,服务器操作成功再改.减少错误处理
                    FavCouponManager.getInstance().like(couponInstBean, new FavCouponManager.IFavCouponCallback() {

                        @Override
                        public void success(List<CouponInstBean> result) {
                            isSendingLikeOrDislike = false;
                            couponBean.setBrandFav(true);

                            // Callbacks are not assumed to run on the main thread, so the icon
                            // change is posted through runOnUiThread.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    favView.setImageResource(R.drawable.coupon_fav_yellow);
                                }
                            });
                        }

                        @Override
                        public void fail() {
                            isSendingLikeOrDislike = false;
                        }
                    });
                }
            }
        });

        return view;
    }

}
