/*
 * Shared base response codes, 0 for failure and 1 for success, which other status tables extend.
 */
package com.fenvovel.ttx.data.protocol;

public interface IProtocol {
    public interface ServerResponseCode{
        public static final int RESPONSE_CODE_FAIL = 0;
        public static final int RESPONSE_CODE_SUCCED = 1;
    }
}
