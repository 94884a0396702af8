/*
 * Follows the same pattern as the coupon adapter in this package: the base POI adapter draws the
 * rows, while the list, the more-flag and the image setting come from SurroundingManager and the
 * activity. isShowLike is passed straight to the base class. The activity must be a
 * SurroundingActivity, or the cast in the constructor fails.
 */
package com.zenvetix.ttx.module.surrounding.view;

import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.surrounding.SurroundingActivity;
import com.zenvetix.ttx.module.surrounding.model.SurroundingManager;
import com.fenvovel.ttx.data.feed.poi.Poi;

import java.util.List;

/**
 * The POI list of the surrounding screen: the search result list, fed from SurroundingManager
 * instead of a PoiResultProxy. notifyDataSetChanged re-reads the manager.
 */
public class PoiListAdapter extends com.zenvetix.ttx.module.poi.result.view.PoiListAdapter {

    private SurroundingActivity activity;

    public PoiListAdapter(CommonMvcActivity activity, boolean isShowLike) {
        super(activity, isShowLike);
        this.activity = (SurroundingActivity) activity;
    }

    @Override
    protected List<Poi> getPoiList() {
        // false selects the POI list; this is the same manager call that CouponListAdapter makes
        // with true.
        return SurroundingManager.getInstance().getSurroundingList(false);
    }

    @Override
    protected boolean isHasMorePoi() {
        return SurroundingManager.getInstance().isHasMorePoi();
    }

    @Override
    protected boolean isShowImage() {
        return activity.isShowImage();
    }
}
