/*
 * Opens the around-POI screen by naming the facade class and key its MVC base activity sets up.
 */
package com.zenvetix.ttx.module.poi.around;

import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonMvcActivity;

public class PoiAroundActivity extends CommonMvcActivity {

    @Override
    protected String getFacadeName() {
        return ActivityNames.POI_AROUND;
    }

    @Override
    protected Class getFacadeClass() {
        return PoiAroundFacade.class;
    }

}
