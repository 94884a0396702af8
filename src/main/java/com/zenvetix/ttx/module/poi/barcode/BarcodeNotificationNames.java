/*
 * Notification names for the barcode screen: show the main view, show a failure, and run code
 * validation.
 */
package com.zenvetix.ttx.module.poi.barcode;

import com.zenvetix.ttx.module.CommonNotificationNames;

public interface BarcodeNotificationNames extends CommonNotificationNames
{
    public static final String SHOW_BARCODE_FAIL = "SHOW_BARCODE_FAIL";
    public static final String SHOW_BARCODE_MAIN = "SHOW_BARCODE_MAIN";
    public static final String CMD_BARCODE_VALIDATE_CODE = "CMD_BARCODE_VALIDATE_CODE";
}
