package com.zenvetix.ttx.module.login;

import com.zenvetix.ttx.module.CommonNotificationNames;

/**
 * Extends the common names, so shared and login-only notification names are reachable through this
 * one type.
 */
public interface LoginNotificationNames extends CommonNotificationNames {

    // activity internal events

    /**
     * command show login module
     */
    String SHOW_LOGIN = "SHOW_LOGIN";

    // activity internal commands
    String CMD_LOGIN = "CMD_LOGIN";

    // activity internal request code and response code
    int REQUEST_CODE_SINA_AUTH = 1;

}
