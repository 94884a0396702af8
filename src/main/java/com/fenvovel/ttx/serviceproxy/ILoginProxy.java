/*
 * Contract for the account proxy: request builders for login, logout, password changes,
 * registration, status sync, and the verification of codes, links, accounts, nick names and phone
 * numbers. It also declares one callback sub-interface per kind of result and the numeric result
 * codes. Like the other proxies it only creates requests; sending and callback routing happen
 * through sendRequest.
 */
package com.fenvovel.ttx.serviceproxy;

import com.fenvovel.ttx.network.request.ITNHttpRequest;

import java.util.Map;

/**
 * This interface define the method that login,logout,sign up
 * 
 */
public interface ILoginProxy extends IServiceProxy {
    /**
     * Login result codes run from 0 to 3, with 1 meaning success.
     */
    public static final int ERROR_CODE_LOGIN_FAIL = 0;
    public static final int ERROR_CODE_SUCCED = 1;
    public static final int ERROR_CODE_LOGIN_ACCOUNT_NOT_EXISTS = 2;
    /**
     * Shares the value 3 with ERROR_CODE_SIGNUP_EMAIL_DUPLICATE, so a code can be read only once
     * it is known whether it came from a login or a sign-up request.
     */
    public static final int ERROR_CODE_LOGIN_INVALID_PASSWORD = 3;

    /**
     * Sign-up codes reuse 2 and 3 from the login set with other meanings, and add 4 and 5.
     */
    public static final int ERROR_CODE_SIGNUP_EMAIL_DUPLICATE = 3;
    public static final int ERROR_CODE_SIGNUP_EMAIL_NICK_DUPLICATE = 2;
    public static final int ERROR_CODE_SIGNUP_NICK_DUPLICATE = 4;
    public static final int ERROR_CODE_SIGNUP_NICK_INVALID = 5;

    /**
     * Declared alongside IUpdatePwdCallback; of the two password builders,
     * createChangePasswordRequest takes the original password as well as the new one, while
     * createUpdatePasswordRequest takes only the new one.
     */
    public interface IChangePwdCallback extends IServiceProxyCallback {
        public void onChangePwdSuccessfully(String requestId);
    }

    /**
     * This interface is a callback to the login proxy.
     */
    public interface ILoginProxyCallback extends IServiceProxyCallback {
        /**
         * This method will call when login successfully.
         * 
         * @param requestId
         *            -the Id of the request.
         * @param userId
         *            -the id of the user.
         * @param token
         *            -the token.
         * @param isFirstTimeLogin
         *            -whether it's the first-time login.
         * @param map
         *            -the map ,which contain some other infomation returned from server.
         */
        public void onLoginSuccessfully(String requestId, String userId,
                String token, boolean isFirstTimeLogin, Map map);
    }

    /**
     * This interface is a callback to the logout proxy.
     * 
     */
    public interface ILogoutProxyCallback extends IServiceProxyCallback {
        /**
         * This method will call when logout successfully.
         * 
         * @param requestId -
         *            the Id of the request.
         * @param map -
         *            return the other information.
         */
        public void onLogoutSuccessfully(String requestId, Map map);
    }

    /**
     * This interface is a callback to the remind password proxy
     * 
     */
    public interface IRemindPwdCallback extends IServiceProxyCallback {
        /**
         * This method will call when remind password successfully.
         * 
         * @param requestId -
         *            the Id of the request.
         */
        public void onRemindPwdSuccessfully(String requestId);
    }

    /**
     * This interface is a callback to the update password proxy
     * 
     */
    public interface IUpdatePwdCallback extends IServiceProxyCallback {
        /**
         * This method will call when update password successfully.
         * 
         * @param requestId -
         *            the Id of the request.
         */
        public void onUpdatePwdSuccessfully(String requestId);
    }

    /**
     * This interface is a callback to the send verify code proxy.
     * 
     */
    public interface ISendVerifyCodeCallback extends IServiceProxyCallback {
        /**
         * This method will call when send the verify code successfully.
         * 
         * @param requestId -
         *            the Id of the request.
         * @param uuid -
         *            the unique user id return by server.
         */
        public void onSendVerifyCodeSuccessfully(String requestId, String uuid);
    }

    /**
     * This interface is a callback for check verify code proxy.
     * 
     */
    public interface ICheckVerifyCodeCallback extends IServiceProxyCallback {
        /**
         * This method will call when check the verify code successfully.
         * 
         * @param requestId -
         *            the Id of the request.
         */
        public void onCheckVerifyCodeSuccessfully(String requestId);

        /**
         * this method will call when the verification code is wrong.
         */
        public void onCheckVerifyCodeError();
    }

    /**
     * The verify-link, account and nick name callbacks each carry only the request id, with no
     * result data.
     */
    public interface ISendVerifyLinkCallback extends IServiceProxyCallback {
        public void onSendVerifyLinkSuccessfully(String requestId);
    }

    public interface IVerifyAccountCallback extends IServiceProxyCallback {
        public void onVerifyAccountSuccessfully(String requestId);
    }

    public interface IVerifyNickNameCallback extends IServiceProxyCallback {
        public void onVerifyNickNameSuccessfully(String requestId);
    }

    /**
     * This interface is a callback to the verify PTN proxy
     * 
     */
    public interface IVerifyPTNCallback extends IServiceProxyCallback {
        /**
         * This method will call when verify PTN successfully.
         * 
         * @param requestId -
         *            the Id of the request.
         */
        public void onVerifyPTNSuccessfully(String requestId);
    }

    /**
     * Logout the current account
     */
    public ITNHttpRequest createLogoutRequest();

    /**
     * This method will create the service request with the account and password user has input.
     * 
     * @param account -
     *            the account which user has input.
     * @param password -
     *            the password which user has input.
     */
    public ITNHttpRequest createLoginRequest(String account, String password);

    /**
     * This method will create the service request with the new password user has input.
     * 
     * @param password -
     *            the new password which user has input.
     */
    public ITNHttpRequest createUpdatePasswordRequest(String password);

    /**
     * This method will create the service request with the email account.
     * 
     * @param account -
     *            the email account which user has input.
     */
    public ITNHttpRequest createRemindPasswordRequest(String account);

    /**
     * This method will create the service request with the original password user has input and the new password user
     * has input.
     * 
     * @param originalPwd -
     *            the original password user will to change.
     * @param newPwd -
     *            the new password user will use to change original password.
     */
    public ITNHttpRequest createChangePasswordRequest(String originalPwd, String newPwd);

    /**
     * regType is taken alike by the send-code, check-code, register and verify-link builders.
     */
    public ITNHttpRequest createSendVerifyCodeRequest(String ptn, int regType);

    /**
     * Takes the nick name, not the ptn given to createSendVerifyCodeRequest, together with the
     * code being checked.
     */
    public ITNHttpRequest createCheckVerifyCodeRequest(String nickName, int regType, String verifyCode);

    /**
     * Combines the inputs of the earlier steps, namely the nick name, regType and verify code of
     * the check step and the ptn used when sending the code, with the account and password.
     */
    public ITNHttpRequest createRegisterRequest(String nickName, String account, String password, String ptn,
            String verifyCode, int regType);

    public ITNHttpRequest createSendVerifyLinkRequest(String email, int regType);

    public ITNHttpRequest createVerifyAccountRequest(String account);

    public ITNHttpRequest createVerifyNickNameRequest(String nickName);

    /**
     * Unlike its neighbours its name has no Request suffix, though it returns an ITNHttpRequest
     * the same way.
     */
    public ITNHttpRequest createVerifyPhoneNumber(String phoneNumber);

    public ITNHttpRequest createConfirmEmailRequest(String account);
    
    /**
     * Takes no arguments, like createLogoutRequest.
     */
    public ITNHttpRequest createSyncStatusRequest();

}
