/*
 * Names of the notifications passed between the category search activity, the startup command and
 * the mediator; the mediator listens for every one of them except CMD_GOTO_SEARCH_CATEGROY.
 */
package com.zenvetix.ttx.module.poi.search.categroy;

import com.zenvetix.ttx.module.CommonNotificationNames;

public interface SearchCategroyNotificationNames extends
		CommonNotificationNames {

	// Argument <null>
	String SHOW_SEARCH_CATEGROY_MAIN = "SHOW_SEARCH_CATEGROY_MAIN";

	// Argument <null>
	String UPDATE_SEARCH_CATEGROY_MAIN = "UPDATE_SEARCH_CATEGROY_MAIN";

	// Argument <null>
	String UPDATE_SEARCH_CATEGROY_SEQUENCE = "UPDATE_SEARCH_CATEGROY_SEQUENCE";

	// Argument <null>
	String CMD_SEARCH = "CMD_SEARCH";

	// Argument <null>
	String CMD_GOTO_SEARCH_CATEGROY = "CMD_GOTO_SEARCH_CATEGROY";

}
