/*
 * Holds an account's id, password, SSO token, status, last login time, signature key, credential
 * status, user type and nested profile. Each is a plain get/set property with no validation or
 * derived values.
 */
package com.fenvovel.ttx.data.protocol.beans;

/**
 * Account data as returned by the server.
 */
public class AccountBean {
    private String accountId;

    private String password;

    private String ssoToken;

    private int accountStatus;

    /**
     * The nested profile is held by reference, and getUserInfo returns null until setUserInfo is
     * called.
     */
    private UserInfoBean userInfo;

    private long lastLoginTime;

    /** app level signature key for improving security */
    private String signatureKey;

    /**
     * current user credential status.
     * 
     * @see com.fenvovel.ttx.data.protocol.IUserInfoProtocol.CredentialStatus
     */
    private int credentialStatus;

    /** user type, if user is tan user, this value is 1 , or else is 0 */
    private int userType;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    /**
     * Stored as given, and a bean that was never set reports 0.
     */
    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public String getSignatureKey() {
        return signatureKey;
    }

    public void setSignatureKey(String signatureKey) {
        this.signatureKey = signatureKey;
    }

    public int getCredentialStatus() {
        return credentialStatus;
    }

    /**
     * Expects a CredentialStatus value: 0 normal, 1 registration incomplete, 2 temporary login.
     * Any int is stored without a check, and an unset bean reads 0, the normal status.
     */
    public void setCredentialStatus(int credentialStatus) {
        this.credentialStatus = credentialStatus;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Any int is stored, and an unset bean reads 0, which the field note treats as a non-tan user.
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

}
