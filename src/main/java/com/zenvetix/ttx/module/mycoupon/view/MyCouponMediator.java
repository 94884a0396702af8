/*
 * Builds and refreshes the two-tab coupon screen. On the show notification it sets the layout and
 * inflates a favourites page and a used page into a ViewPager. It links the pager with a two-tab
 * host so that either one moves the other, and gives each page a MyCouponAdapter and a click
 * handler that opens coupon detail. On the update notification it refreshes both pages through
 * updateView, which refetches the favourites and then switches between each list and its no-result
 * hint. The view fields stay null until the show notification has run.
 */
package com.zenvetix.ttx.module.mycoupon.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMediator;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.zenvetix.ttx.module.mycoupon.MyCouponNotificationNames;
import com.zenvetix.ttx.ui.view.CustomizeTabHost24;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;

public class MyCouponMediator extends CommonMediator {

    /**
     * Type codes passed to updateView; they pick the data source and the empty-state text.
     */
    public static final int TYPE_FAV_COUPON = 0;

    public static final int TYPE_USED_COUPON = 1;

    /**
     * Page and tab indexes; the pages are added to listViews in this same order.
     */
    public static final int TAB_INDEX_CURRENT = 0;

    public static final int TAB_INDEX_USED = 1;

    /**
     * Pages of the pager, favourites first and used second; ListViewPagerAdapter reads them by
     * position.
     */
    private List<View> listViews;

    private ViewPager viewPager;

    CustomizeTabHost24 customizeTabHost;

    ListView favCouponList;

    ListView usedCouponList;

    /**
     * Empty-state views inside each page, which updateView shows when the matching list has no
     * rows.
     */
    View noFavCoupon;

    View noUsedCoupon;

    public MyCouponMediator(CommonMvcActivity activity) {
        super(activity);
    }

    /**
     * Only these two names reach handleNotificationDelegate: the startup command sends the first,
     * and the activity's update method sends the second.
     */
    @Override
    public String[] listNotificationInterestsDelegate() {
        return new String[] { MyCouponNotificationNames.SHOW_CURRENT_COUPON,
                MyCouponNotificationNames.UPDATE_CURRENT_COUPON };
    }

    @Override
    public void handleNotificationDelegate(INotification notification) {
        String notificationName = notification.getName();
        final CommonMvcActivity activity = getActivity();
        if (MyCouponNotificationNames.SHOW_CURRENT_COUPON.equals(notificationName)) {
            // Everything below depends on this layout being set first, because the pager is looked
            // up inside it.
            activity.setContentView(R.layout.my_coupon);

            viewPager = (ViewPager) findViewById(R.id.my_coupon_viewpager);

            // A fresh page list is created on every show notification, so a repeated show rebuilds
            // both pages.
            listViews = new ArrayList<View>();
            LayoutInflater inflater = activity.getLayoutInflater();
            View favCouponView = inflater
                    .inflate(R.layout.my_coupon_unused_coupon_list, null);
            favCouponList = (ListView) favCouponView.findViewById(R.id.list_unused_coupon);
            noFavCoupon = favCouponView.findViewById(R.id.no_result_layout);
            View usedCouponView = inflater.inflate(R.layout.my_coupon_used_coupon_list, null);
            usedCouponList = (ListView) usedCouponView.findViewById(R.id.list_used_coupon);
            noUsedCoupon = usedCouponView.findViewById(R.id.no_result_layout);
            listViews.add(favCouponView);
            listViews.add(usedCouponView);

            // This initial selection reaches no page callback here, because the listener is
            // attached only afterwards.
            viewPager.setAdapter(new ListViewPagerAdapter());
            viewPager.setCurrentItem(TAB_INDEX_CURRENT);

            // init tab
            customizeTabHost = CustomizeTabHost24.createTabHost(activity,
                    2, TAB_INDEX_CURRENT);
            // Swipes drive the tabs: the selected page index becomes the tab focus, the switch is
            // logged, and that page's list is refreshed.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int index) {
                    customizeTabHost.setCurrentFocusIndex(index);
                    customizeTabHost.showTab(index);
                    switch (index) {
                        case TAB_INDEX_CURRENT:
                            ClientLogger.logEvent("EVENT_COUPON_FAV_BTN", activity);
                            updateView(favCouponList, noFavCoupon, TYPE_FAV_COUPON);
                            break;
                        case TAB_INDEX_USED:
                            ClientLogger.logEvent("EVENT_COUPON_USED_BTN", activity);
                            updateView(usedCouponList, noUsedCoupon, TYPE_USED_COUPON);
                            break;
                    }
                }
            });
            customizeTabHost.setTabText(TAB_INDEX_CURRENT, R.string.collect_already);
            customizeTabHost.setTabText(TAB_INDEX_USED, R.string.used);
            // Taps drive the pager: before the tab switches, the pager jumps to the same index
            // without animation and that page's list is refreshed; afterChange does nothing.
            customizeTabHost.setTabSelectListener(new CustomizeTabHost24.TabSelectListener() {
                @Override
                public void afterChange(int selectTabPos) {

                }

                @Override
                public void beforeChange(int curTabPos, int selectTabPos) {
                    switch (selectTabPos) {
                        case TAB_INDEX_CURRENT:
                            viewPager.setCurrentItem(TAB_INDEX_CURRENT, false);
                            updateView(favCouponList, noFavCoupon, TYPE_FAV_COUPON);
                            break;
                        case TAB_INDEX_USED:
                            viewPager.setCurrentItem(TAB_INDEX_USED, false);
                            updateView(usedCouponList, noUsedCoupon, TYPE_USED_COUPON);
                            break;
                    }
                }
            });

            // The favourites list goes through nearby POI preparation before the adapter is built
            // from the manager's list; the adapter, in favourite mode, then keeps only liked
            // coupons.
            List<CouponInstBean> favCoupons = FavCouponManager.getInstance().getCouponList();
            CouponManager.prepareNearbyPoiForCoupon(favCoupons);
            MyCouponAdapter myCouponAdapter = new MyCouponAdapter(activity, this,
                    FavCouponManager.getInstance().getCouponList(), true);
            favCouponList.setAdapter(myCouponAdapter);
            favCouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ClientLogger.logEvent("EVENT_COUPON_FAV_ITEM", activity);
                    // getItemAtPosition goes through the adapter's getItem, so the tapped row maps
                    // back to the coupon at that position.
                    CouponInstBean couponInstBean = (CouponInstBean) parent
                            .getItemAtPosition(position);
                    ActivityFlowUtil.startCouponDetail(MyCouponMediator.this.getActivity(),
                            couponInstBean);
                }
            });
            // The used list gets the same preparation, but its adapter keeps every coupon
            // unfiltered.
            List<CouponInstBean> usedCoupons = CouponManager.getInstance().getUsedCouponList();
            CouponManager.prepareNearbyPoiForCoupon(usedCoupons);
            usedCouponList.setAdapter(new MyCouponAdapter(activity, this, CouponManager
                    .getInstance().getUsedCouponList(), false));
            usedCouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CouponInstBean couponInstBean = (CouponInstBean) parent
                            .getItemAtPosition(position);
                    ActivityFlowUtil.startCouponDetail(MyCouponMediator.this.getActivity(),
                            couponInstBean);
                }
            });

        } else if (MyCouponNotificationNames.UPDATE_CURRENT_COUPON
                .equals(notificationName)) {
            // Both pages refresh on update, whichever tab is showing.
            updateView(favCouponList, noFavCoupon, TYPE_FAV_COUPON);

            updateView(usedCouponList, noUsedCoupon, TYPE_USED_COUPON);
        }
    }

    /**
     * The work is posted with runOnUiThread, so a caller on any thread can trigger it. A null list
     * means the show notification has not built the pages yet, and the call does nothing.
     */
    private void updateView(final ListView listView, final View noResultView, final int type) {
        if (listView != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ListAdapter adapter = listView.getAdapter();
                    if (adapter instanceof MyCouponAdapter) {
                        MyCouponAdapter baseAdapter = (MyCouponAdapter) adapter;
                        List<CouponInstBean> couponList = null;
                        // Only the favourites are refetched and refiltered; the used list keeps
                        // the data its adapter already holds, and only its count is rechecked
                        // below.
                        if (type == TYPE_FAV_COUPON) {
                            couponList = FavCouponManager.getInstance().getCouponList();
                        }
                        if (couponList != null) {
                            baseAdapter.notifyDataChanged(couponList);
                        }
                    }

                    // If there are rows, the list is shown and redrawn and the hint is hidden. If
                    // there are none, or there is no adapter, the hint for the type is shown and
                    // the list is hidden. Example: after the last favourite is un-liked and a
                    // refresh runs, the filtered count is 0 and the sad hint appears.
                    if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        listView.invalidateViews();
                        ViewUtil.hideNoResultHint(noResultView);
                    } else {
                        if (type == TYPE_FAV_COUPON) {
                            ViewUtil.showNoResultHint(
                                    noResultView,
                                    MyCouponMediator.this.activity.getResources().getString(
                                            R.string.mycoupon_unused_no_result),
                                    R.drawable.no_result_sad);
                        } else if (type == TYPE_USED_COUPON) {
                            ViewUtil.showNoResultHint(
                                    noResultView,
                                    MyCouponMediator.this.activity.getResources().getString(
                                            R.string.mycoupon_used_no_result),
                                    R.drawable.no_result_sad);
                        }
                        listView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private class ListViewPagerAdapter extends PagerAdapter {

        /**
         * Removes the page at that position, matching the view that instantiateItem added.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(listViews.get(position));
        }

        @Override
        public int getCount() {
            return listViews.size();
        }

        /**
         * Adds the page at child index 0 and returns the view itself as the key, which is why
         * isViewFromObject can compare by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(listViews.get(position), 0);
            return listViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
    }
}
