/*
 * Key names and bind status codes for binding a Sina account, with the status codes added to the
 * shared server response codes.
 */
package com.fenvovel.ttx.data.protocol;

/**
 * sina bind protocol interface
 * 
 */
public interface ISinaProtocol {
    public final static String ATTR_ACCESS_TOKEN = "accessToken";
    public final static String ATTR_EXTERNAL_ID = "externalId";
    public final static String ATTR_DEVICE_INFO = "deviceJson";
    public final static String ATTR_TOKEN_EXPIRE_TIME = "tokenExpired";
    
    /**
     * BindStatus inherits the constants of IProtocol.ServerResponseCode, so those are reachable
     * through it too.
     */
    public interface BindStatus extends IProtocol.ServerResponseCode {
        public final static int STATUS_DUPLICATE = 2;
        public final static int STATUS_HASBIND = 3;
    }
}
