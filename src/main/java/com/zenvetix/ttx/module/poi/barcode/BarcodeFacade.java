/*
 * Barcode screen facade. It supplies BarcodeStartupCmd as its startup command and binds the
 * code-validation notification to ValidatePoiCodeCmd, both built with this facade's activity.
 */
package com.zenvetix.ttx.module.poi.barcode;

import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.barcode.controller.BarcodeStartupCmd;
import com.zenvetix.ttx.module.poi.barcode.controller.ValidatePoiCodeCmd;

import org.puremvc.java.multicore.interfaces.ICommand;

public class BarcodeFacade extends CommonFacade
{
    public BarcodeFacade(CommonMvcActivity activity, String facadeKey)
    {
        super(activity, facadeKey);
    }
    
    @Override
    public ICommand getStartupCommand()
    {
        return new BarcodeStartupCmd(activity);
    }
    
    @Override
    protected void initializeControllerDelegate()
    {
        // The base controller setup runs first. Then the validation notification is bound to a
        // single command instance that holds this activity.
        super.initializeControllerDelegate();
        registerCommand(BarcodeNotificationNames.CMD_BARCODE_VALIDATE_CODE,new ValidatePoiCodeCmd(activity));
    }
    
}
