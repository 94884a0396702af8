package com.zenvetix.ttx.module.poi.around;

import com.zenvetix.ttx.module.CommonNotificationNames;

/**
 * Notification names for the around-POI screen: the CMD names trigger the fetch commands, and the
 * UPDATE and SHOW names are sent once data or setup is ready.
 */
public interface PoiAroundNotificationNames extends CommonNotificationNames {

    public static final String SHOW_POI_AROUND_SCREEN = "SHOW_POI_AROUND_SCREEN";
    
    public static final String CMD_GET_TRANSIT = "CMD_GET_TRANSIT";
    
    public static final String CMD_GET_CBD = "CMD_GET_CBD";
    
    public static final String UPDATE_POI_AROUND_TRANSIT = "UPDATE_POI_AROUND_TRANSIT";
    
    public static final String UPDATE_POI_AROUND_CBD = "UPDATE_POI_AROUND_CBD";
}
