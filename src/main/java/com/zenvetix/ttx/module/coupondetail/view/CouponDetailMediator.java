/*
 * Builds the coupon detail screen when SHOW_COUPON_DETAIL arrives. It works out which coupon ids
 * to page through and which page to start on, using the current coupon instance and its shop's
 * comma-separated coupon list. It then hands the ids, the shop and the barcode flag from
 * CouponDetailProxy to a paging adapter. Arrow buttons step the pager when there is more than one
 * page, and the shop row is filled in when a shop is known.
 */
package com.zenvetix.ttx.module.coupondetail.view;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMediator;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.coupondetail.CouponDetailAdapter;
import com.zenvetix.ttx.module.coupondetail.model.CouponDetailProxy;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;

import org.puremvc.java.multicore.interfaces.INotification;

public class CouponDetailMediator extends CommonMediator {

    private CouponDetailAdapter viewPagerAdapter;

    public CouponDetailMediator(CommonMvcActivity activity) {
        super(activity);

    }

    /*
     * register the events
     * @see com.zenvetix.ttx.module.CommonMediator#listNotificationInterestsDelegate()
     */
    @Override
    public String[] listNotificationInterestsDelegate() {
        return new String[] {
            "SHOW_COUPON_DETAIL"
        };
    }

    /*
     *  handle the actions
     *  @see com.zenvetix.ttx.module.CommonMediator#handleNotificationDelegate(org.puremvc.java.multicore.interfaces.INotification)
     */
    @Override
    public void handleNotificationDelegate(INotification notification) {
        // check the profile nickname
        activity.checkProfileNickname();
        // The layout is set before any of the findViewById calls below, since every one of those
        // lookups depends on it.
        activity.setContentView(R.layout.coupon_detail);

        CouponInstBean couponInstBean = CouponManager.getInstance()
                .getCurrentCouponInst();

        // A notification names its coupon in the intent; the cell then loads that one and shows its
        // shop in the row hidden till then.
        if (activity.getIntent().getLongExtra("couponId", 0) != 0) {
            // Clearing the instance makes poiBean null and couponId 0, so the adapter receives the
            // single id "0" and no shop.
            couponInstBean = null;
            activity.findViewById(R.id.common_poi_item).setVisibility(View.GONE);
        }
        PoiBean poiBean = couponInstBean == null ? null : couponInstBean.getPoiInfo();
        // A non-null instance must carry coupon JSON here, because getId is called on it directly.
        long couponId = couponInstBean == null ? 0 : couponInstBean.getCouponJson().getId();
        String couponIds = null;
        if (poiBean == null) {
            couponIds = "0";
        } else {
            couponIds = (String) poiBean.getExtra().get("couponList");
        }

        // Reached only when a shop exists but has no couponList extra; the pager then shows just
        // this coupon's id.
        if (couponIds == null) {
            couponIds = String.valueOf(couponId);
        }

        String[] couponIdsArray = couponIds.split(",");
        int index = 0;
        // Each entry must parse as a long, or Long.valueOf throws. Example: the list "12,34,56"
        // with couponId 34 starts the pager at index 1; an id not in the list, or a single entry,
        // leaves index 0.
        if (couponIdsArray.length > 1) {
            for (int i = 0; i < couponIdsArray.length; i++) {
                if (couponId == Long.valueOf(couponIdsArray[i])) {
                    index = i;
                    break;
                }
            }
        }
        CouponDetailProxy proxy = (CouponDetailProxy) getFacade()
                .retrieveProxy(CouponDetailProxy.NAME);
        boolean isFromPoiDetail = proxy.isFromPoiDetail();
        viewPagerAdapter = new CouponDetailAdapter(activity, couponIdsArray, poiBean, proxy.isFromBarcode());

        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewpager);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(index);
        viewPager.setOnPageChangeListener(viewPagerAdapter);
        
        View prevArrow = activity.findViewById(R.id.coupon_prev_arrow);
        View nextArrow = activity.findViewById(R.id.coupon_next_arrow);
       
        if(couponIdsArray.length <= 1) {
            prevArrow.setVisibility(View.GONE);
            nextArrow.setVisibility(View.GONE);
        } else {
            // Sets the arrows for the starting page; later page changes reach the adapter through
            // the listener set above.
            viewPagerAdapter.updateNextPrevArrow(index);
            prevArrow.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    int currentIndex = viewPager.getCurrentItem();
                    // ViewPager clamps the requested item to its range, so pressing back on the
                    // first page stays there.
                    viewPager.setCurrentItem(currentIndex - 1);
                }
            });
            nextArrow.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    int currentIndex = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(currentIndex + 1);
                }
            });
        }
       
        if (poiBean != null) {
            ViewUtil.prepareCommonPoiItem(activity, null, new Poi(poiBean), isFromPoiDetail);
        }
    }

}
