/*
 * Drives the barcode screen. It stops the shared camera preview before the screen pauses or closes
 * with the back key. It asks the facade to show the main view on each resume, and it supplies the
 * facade key and class.
 */
package com.zenvetix.ttx.module.poi.barcode;

import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.camera.CameraManager;

public class BarcodeActivity extends CommonMvcActivity
{
    
    @Override
    public void onBackPressed()
    {
        CameraManager.getInstance().stopPreview();
        super.onBackPressed();
    }
    
    @Override
    protected void onPause()
    {
        CameraManager.getInstance().stopPreview();
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        // The notification is sent before super.onResume on every return to the screen, not only
        // at first startup.
        getFacadeInstance().sendNotification(BarcodeNotificationNames.SHOW_BARCODE_MAIN);
        super.onResume();
    }
    
    @Override
    protected String getFacadeName()
    {
        return ActivityNames.BARCODE;
    }
    
    @Override
    protected Class getFacadeClass()
    {
        return BarcodeFacade.class;
    }
    
}
