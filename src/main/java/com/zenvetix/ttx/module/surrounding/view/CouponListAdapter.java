/*
 * Overrides the four data hooks of the search-result coupon adapter. The base class still draws
 * the rows, while the list and the more-flag come from the shared SurroundingManager singleton and
 * the image setting from the activity. The constructor's activity must be a SurroundingActivity;
 * any other type makes the cast throw ClassCastException when the adapter is built.
 */
package com.zenvetix.ttx.module.surrounding.view;

import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.surrounding.SurroundingActivity;
import com.zenvetix.ttx.module.surrounding.model.SurroundingManager;
import com.fenvovel.ttx.data.feed.poi.Poi;

import java.util.List;

/**
 * The coupon list of the surrounding screen: the search result list, fed from SurroundingManager
 * instead of a PoiResultProxy, with the distance shown or hidden for the whole list.
 * notifyDataSetChanged re-reads the manager.
 */
public class CouponListAdapter extends com.zenvetix.ttx.module.poi.result.view.CouponListAdapter {

    private SurroundingActivity activity;

    private boolean isDistanceShown;

    public CouponListAdapter(CommonMvcActivity activity, boolean isDistanceShown) {
        super(activity);
        this.activity = (SurroundingActivity) activity;
        this.isDistanceShown = isDistanceShown;
    }

    @Override
    protected List<Poi> getCouponList() {
        // true selects the coupon list from the manager; PoiListAdapter passes false to get the
        // POI list.
        return SurroundingManager.getInstance().getSurroundingList(true);
    }

    @Override
    protected boolean isHasMoreCoupon() {
        return SurroundingManager.getInstance().isHasMoreCoupon();
    }

    @Override
    protected boolean isDistanceShown() {
        // Fixed when the adapter is built, unlike the image setting, which is read from the
        // activity on every call.
        return isDistanceShown;
    }

    @Override
    protected boolean isShowImage() {
        return activity.isShowImage();
    }
}
