package com.fenvovel.ttx.data.protocol;

/**
 * The <code>AuthProtocol</code> class defines all protocol classes of
 * authentication/authorization module.
 * <p>
 * The protocol classes all contains fields or message keys defined in server,
 * any changes on these fields/keys will cause incompatible of data
 * communicating with server.
 * 
 */
public interface IAuthProtocol {

    /**
     * The statuses of get code/verify code request.
     * <p>
     * {@link IProtocol.ServerResponseCode#RESPONSE_CODE_SUCCED} and
     * {@link IProtocol.ServerResponseCode#RESPONSE_CODE_FAIL} are common
     * statuses which are contained in all requests.
     * 
     */
    public interface SendVerifyCodeStatusCode extends IProtocol.ServerResponseCode {

        /**
         * Status code indicating that the user whose name been provided has
         * bind mobile number.
         * 
         */
        public static final int STATUS_DUPLICATE_BIND = 2;

        /**
         * Status code indicating that the mobile number has been bound.
         * 
         */
        public static final int STATUS_HAS_BINDED = 3;
    }

}
