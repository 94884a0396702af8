/*
 * Prepares the POI result screen at startup. It creates and registers the proxy and mediator,
 * fills the proxy from the launching intent and the current category, and switches to "closer"
 * ordering when a usable last location exists. It then shows the result view with a loading state
 * and either asks for a city or sends CMD_GET_POI_AND_COUPON.
 */
package com.zenvetix.ttx.module.poi.result.controller;

import android.location.Location;

import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.category.CbdCategory;
import com.zenvetix.ttx.module.poi.result.model.PoiResultProxy;
import com.zenvetix.ttx.module.poi.result.view.PoiResultMediator;

import org.puremvc.java.multicore.interfaces.INotification;

public class PoiResultStartupCmd extends CommonCmd {

    public PoiResultStartupCmd(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void execute(INotification notification) {
        CommonMvcActivity activity = getActivity();
        PoiResultMediator mediator = new PoiResultMediator(
                activity);
        PoiResultProxy proxy = new PoiResultProxy(activity);

        // Registration comes before any notification below, so the mediator is already in place to
        // receive them.
        getFacade().registerProxy(proxy);
        getFacade().registerMediator(mediator);

        String keyword = activity.getIntent().getStringExtra("extra.search.keyword");
        String city = activity.getIntent().getStringExtra("extra.city.search.code");
        String cbdCode = activity.getIntent().getStringExtra("extra.city.cbd.code");
        boolean isCoupon = activity.getIntent().getBooleanExtra("extra.poi.search.categroy.iscoupon", false);
        proxy.setCategory(CategoryManager.getInstance()
                .getCurrentPoiCategoryCode());
        proxy.setCouponCategorySearch(isCoupon);
        proxy.setKeyword(keyword);
        proxy.setCity(city);
        // "recommend" is the default order; it changes to "closer" only when the location check
        // below passes.
        proxy.setSearchOrder(isCoupon, "recommend");

        Location location = TTXLocationManager.getInstance().getLastLocation();
        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            // Both coordinates must be positive and the proxy must report the geo city as current.
            // For example, lat 31.2 with lon 121.5 passes, while lon -0.1 or a zero fix fails and
            // leaves the proxy's position untouched.
            if (proxy.isGeoCityCurrent() && lat > 0 && lon > 0) {
                proxy.setLat(lat);
                proxy.setLon(lon);
                proxy.setCloser(true);
                proxy.setSearchOrder(isCoupon, "closer");
            }
        }

        sendNotification("SHOW_SEARCH_POI_RESULT");

        sendNotification("SHOW_LOADING_VIEW");
        if (city == null || city.trim().length() == 0) {
            sendNotification("NOTIFY_SELECT_CITY");
        } else {
            // The business circle is set before CMD_GET_POI_AND_COUPON is sent, so the first
            // request includes it.
            CbdCategory cbd = CategoryManager.getInstance()
                    .findCbdCategoryByCode(cbdCode);
            if (cbd != null) {
                sendNotification("UPDATE_SEARCH_POI_RESULT_BY_BUSINESS_AREA",
                        cbd.getName());
                proxy.setBusinessCircle(cbd.getCode());
            }
            sendNotification("CMD_GET_POI_AND_COUPON");
        }
    }

}
