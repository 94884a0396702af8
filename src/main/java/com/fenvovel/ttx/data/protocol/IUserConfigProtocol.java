package com.fenvovel.ttx.data.protocol;

/**
 * user config protocol interface
 * 
 */
public interface IUserConfigProtocol {
    /**
     * Key of the flag that marks an internal user in the user config data.
     */
    public final static String ATTR_IS_INTERNAL_USER= "isInternalUser";
}
