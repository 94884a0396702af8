/*
 * Sets up the POI selector when its activity starts. It creates and registers the selector
 * mediator and proxy, then fills the proxy from the launching intent. When the
 * extra.coupon.local.poi flag is set, the proxy gets the current coupon's POI list. Otherwise it
 * gets a latitude and longitude from intent extras. It ends by sending SHOW_SELECTOR_MAIN with the
 * coupon flag as the body.
 */
package com.zenvetix.ttx.module.poi.selector.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.poi.selector.model.SelectorProxy;
import com.zenvetix.ttx.module.poi.selector.view.SelectorMediator;
import com.zenvetix.ttx.util.PoiUtil;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.puremvc.java.multicore.interfaces.INotification;

public class SelectorStartupCmd extends CommonCmd {

    public SelectorStartupCmd(CommonMvcActivity activity) {
        super(activity);
    }

    /*
     * (non-Javadoc)
     * @see org.puremvc.java.multicore.interfaces.ICommand#execute(org.puremvc.java.multicore.interfaces.INotification)
     */
    @Override
    public void execute(INotification notification) {
        CommonMvcActivity activity = getActivity();

        SelectorProxy selectorProxy = new SelectorProxy(activity);
        SelectorMediator selectorMediator = new SelectorMediator(activity);

        // Registering both objects lets later commands that look up "SelectorProxy" on the facade
        // get this instance.
        getFacade().registerMediator(selectorMediator);
        getFacade().registerProxy(selectorProxy);

        // A missing extra defaults to false, which takes the coordinate branch.
        boolean isCouponLocalPoi = activity.getIntent().getBooleanExtra(
                "extra.coupon.local.poi", false);
        selectorProxy.setFromCouponDetail(isCouponLocalPoi);
        
        if (isCouponLocalPoi) {
            List<PoiBean> poiList = constructPoiList();
            selectorProxy.setPoiList(poiList);
        }
        else {
            // Missing coordinate extras default to 0 for both latitude and longitude.
            double lat = activity.getIntent().getDoubleExtra("extra.detail.poi.lat", 0);
            double lon = activity.getIntent().getDoubleExtra("extra.detail.poi.lon", 0);
            selectorProxy.setLat(lat);
            selectorProxy.setLon(lon);
        }

        sendNotification("SHOW_SELECTOR_MAIN", isCouponLocalPoi);
    }

    // builds the coupon's POI list, giving every POI the display extras of the coupon's own POI
    private List<PoiBean> constructPoiList() {
        // This requires CouponManager to hold a current coupon instance whose POI info and coupon
        // data are present.
        CouponInstBean currentCouponInst = CouponManager.getInstance().getCurrentCouponInst();
        PoiBean currentPoi = currentCouponInst.getPoiInfo();
        List<PoiBean> poiBeanList = currentCouponInst.getCouponJson().getPois();
        // A single map is shared by every POI in the list. If the coupon's own POI has no extras,
        // each POI gets an empty map.
        Map<String, Object> extra = new HashMap<String, Object>();
        if (currentPoi.getExtra() != null) {
            extra.put("icon", currentPoi.getExtra().get("icon"));
            extra.put("bgcolor", currentPoi.getExtra().get("bgcolor"));
            extra.put("options", currentPoi.getExtra().get("options"));
        }
        for (PoiBean pbean : poiBeanList) {
            pbean.setExtra(extra);
        }

        // The list is sorted in place before it is returned.
        PoiUtil.sortPoiByDistance(poiBeanList);
        return poiBeanList;
    }
}
