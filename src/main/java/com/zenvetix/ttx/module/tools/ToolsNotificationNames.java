/*
 * Adds to the common feed notification names the tools screen's command and view notification
 * names, plus one integer constant, REQUEST_BANK_LIST.
 */
package com.zenvetix.ttx.module.tools;

import com.zenvetix.ttx.module.common.CommonFeedNotificationNames;

public interface ToolsNotificationNames extends CommonFeedNotificationNames {

    public static final String CMD_GO_COUPON = "CMD_GO_COUPON";

    public static final String CMD_GO_FAV_POI = "CMD_GO_FAV_POI";

	public static final String CMD_GO_SETTING = "CMD_GO_SETTING";

	public static final String CMD_GO_COLLECT_NEED = "CMD_GO_COLLECT_NEED";
	
	public static final String SHOW_TOOL_MAIN = "SHOW_TOOL_MAIN";
	
	public static final int REQUEST_BANK_LIST = 2000;

}
