/*
 * Holds the attribute names of an account record and its integer status codes. The names are keys
 * exchanged with the server, so renaming one breaks reading its data.
 */
package com.fenvovel.ttx.data.protocol;

public interface IAccountProtocol {
    public static final String ATTR_ACCOUNT_ID = "accountId";
    public static final String ATTR_ACCOUNT_STATUS = "accountStatus";
    public static final String ATTR_ACCOUNT_TYPE = "accountType";
    public static final String ATTR_ACCOUNT_USER_INFO = "userInfo";
    public static final String ATTR_ACCOUNT_PASSWORD = "password";
    public static final String ATTR_ACCOUNT_LOGIN_TIME = "lastLoginTime";

    /**
     * Account statuses are ints, unlike the feed and comment type codes in this package, which are
     * strings.
     */
    public interface AccountStatus {
        public static final int ACCOUTN_STATUS_UNVERIFIED = 0;
        public static final int ACCOUNT_STATUS_VERIFIED = 1;
        public static final int ACCOUNT_STATUS_ANONYMOUS = 2;

    }

}
