/*
 * Sets up the PureMVC facade for the POI result screen. PoiResultStartupCmd runs at startup to
 * register the proxy and mediator, and four commands are bound to the CMD_ notification names, so
 * sending one of those names runs the matching command against this activity.
 */
package com.zenvetix.ttx.module.poi.result;

import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.result.controller.GetPoiCouponCmd;
import com.zenvetix.ttx.module.poi.result.controller.LoadMorePoiCmd;
import com.zenvetix.ttx.module.poi.result.controller.PoiResultStartupCmd;
import com.zenvetix.ttx.module.poi.result.controller.SearchNearbyCmd;
import com.zenvetix.ttx.module.poi.result.controller.SortPoiCouponCmd;

import org.puremvc.java.multicore.interfaces.ICommand;

public class PoiResultFacade extends CommonFacade {

    public PoiResultFacade(CommonMvcActivity activity, String key) {
        super(activity, key);
    }

    @Override
    public ICommand getStartupCommand() {
        return new PoiResultStartupCmd(activity);
    }

    @Override
    protected void initializeControllerDelegate() {
        // The base registrations come first, and the four POI commands are added on top of them.
        super.initializeControllerDelegate();
        registerCommand("CMD_GET_POI_AND_COUPON", new GetPoiCouponCmd(activity));
        registerCommand("CMD_RESULT_LOAD_MORE", new LoadMorePoiCmd(activity));
        registerCommand("CMD_SORT_POI_COUPON", new SortPoiCouponCmd(activity));
        registerCommand("CMD_SEARCH_NEARBY", new SearchNearbyCmd(activity));

    }

}
