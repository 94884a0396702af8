/*
 * Builds the HTTP requests for the identity endpoints (sign in and sign up, uniqueness checks,
 * password changes, sign out, verification codes and links) and turns their JSON replies into
 * callback notifications. Each create method tags its request id with an operation suffix. When
 * the request finishes, onRequestDone picks a handler by that suffix. The handler reads the
 * reply's "status" field and notifies the callback registered for the id. A callback that
 * implements the matching specialised interface gets a specific success method; any other callback
 * gets the generic onTransactionFinish or onTransactionError. The callback is removed after every
 * reply, so each id is answered at most once.
 */
package com.fenvovel.ttx.serviceproxy.login;

import com.fenvovel.ttx.network.impl.BaseHttpResponse;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.network.request.RestHttpGetRequest;
import com.fenvovel.ttx.network.request.RestHttpPostRequest;
import com.fenvovel.ttx.serviceproxy.BaseServiceProxy;
import com.fenvovel.ttx.serviceproxy.DefaultErrorMessage;
import com.fenvovel.ttx.serviceproxy.ILoginProxy;
import com.fenvovel.ttx.serviceproxy.IServiceProxyCallback;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.HashMap;
import java.util.Map;

public class LoginProxy extends BaseServiceProxy implements ILoginProxy {
	/**
	 * These suffixes are passed to createRequestIdWithSuffix when a request is built, and
	 * onRequestDone matches a finished id's ending against them. Each value must therefore not be
	 * a suffix of another, or replies would be routed to the wrong handler.
	 */
	private static final String SERVICE_TYPE_LOGIN = "login";
	private static final String SERVICE_TYPE_SIGNUP = "signup";
	private static final String SERVICE_TYPE_CONFIRM_EMAIL = "confirmEmail";
	private static final String SERVICE_TYPE_VERIFY_ACCOUNT = "verifyAccount";
	private static final String SERVICE_TYPE_VERIFY_NICKNAME = "verifyNick";
	private static final String SERVICE_TYPE_CHANGE_PASS = "changePass";
	private static final String SERVICE_TYPE_REMIND_PASS = "remindPass";
	private static final String SERVICE_TYPE_UPDATE_PASSWORD = "updatePassword";
	private static final String SERVICE_TYPE_LOGOUT = "logOut";
	private static final String SERVICE_TYPE_SEND_VERIFY_CODE ="sendVerifyCode";
	private static final String SERVICE_TYPE_VERIFY_PTN ="verifPTN";
	private static final String SERVICE_TYPE_SYNC_STATUS ="syncStatus";
	private static final String SERVICE_TYPE_CHECK_VERIFY_CODE ="checkVerfiyCode";
	private static final String SERVICE_TYPE_SEND_VERIFY_LINK ="sendVerifyLink";

    public LoginProxy(String baseUrl) {
        super(baseUrl);
    }

    /**
     * A network failure is handled by the base class and returns early, but the callback is still
     * removed in finally. Ids ending in syncStatus match no branch, so their
     * callbacks are removed without any notification.
     */
    @SuppressWarnings("unchecked")
	@Override
	public void onRequestDone(String requestId, Object responseData) {
		try{
			if (super.handleNetworFailed(requestId, (BaseHttpResponse) responseData))
				return;
			
			// Branches are tested in order with endsWith, so a new suffix that ends with an
			// existing one would be caught by the earlier branch first.
			if(requestId.endsWith(SERVICE_TYPE_LOGIN)){
				handleLoginFinished(requestId, getCallback(requestId), (BaseHttpResponse)responseData);
			}
			else if(requestId.endsWith(SERVICE_TYPE_VERIFY_ACCOUNT)){
				handleVerifyEmailFinish(requestId, getCallback(requestId), (BaseHttpResponse)responseData);
			}
			else if(requestId.endsWith(SERVICE_TYPE_VERIFY_NICKNAME)){
				handleVerifyNickNameFinished(requestId, getCallback(requestId), (BaseHttpResponse)responseData);
			}
			else if(requestId.endsWith(SERVICE_TYPE_VERIFY_PTN)){
				handleVerifyPTNfinished(requestId, getCallback(requestId), (BaseHttpResponse)responseData);
			}
			else if(requestId.endsWith(SERVICE_TYPE_SIGNUP)){
				handleRegisterFinished(requestId, getCallback(requestId), (BaseHttpResponse)responseData);
			}
			else if(requestId.endsWith(SERVICE_TYPE_CHANGE_PASS)){
				handleChangePwdFinished(requestId, getCallback(requestId), (BaseHttpResponse)responseData);
			}
			else if(requestId.endsWith(SERVICE_TYPE_REMIND_PASS)){
				handleRemindPwdFinished(requestId, getCallback(requestId), (BaseHttpResponse)responseData);
			}
			else if(requestId.endsWith(SERVICE_TYPE_UPDATE_PASSWORD)){
				handleUpdatePwdFinished(requestId, getCallback(requestId), (BaseHttpResponse)responseData);
			}
			else if (requestId.endsWith(SERVICE_TYPE_LOGOUT)){
				handleLogoutFinished(requestId, getCallback(requestId), (BaseHttpResponse)responseData);
			}
			else if (requestId.endsWith(SERVICE_TYPE_SEND_VERIFY_CODE)){
				handleSendVerifyCodeFinished(requestId, getCallback(requestId), (BaseHttpResponse)responseData);
			}
			else if (requestId.endsWith(SERVICE_TYPE_CHECK_VERIFY_CODE)){
				handleCheckVerifyCodeFinished(requestId, getCallback(requestId), (BaseHttpResponse)responseData);
			}
			else if (requestId.endsWith(SERVICE_TYPE_SEND_VERIFY_LINK)){
				handleSendVerifyLinkFinished(requestId, getCallback(requestId), (BaseHttpResponse)responseData);
			}
			else if (requestId.endsWith(SERVICE_TYPE_CONFIRM_EMAIL)){
				handleSendVerifyLinkFinished(requestId, getCallback(requestId), (BaseHttpResponse)responseData);
			}

		}
		catch(Exception ex){
			// Any exception from a handler, such as Integer.valueOf throwing on a missing or
			// non-numeric status, is printed and reported to the callback as an error.
			ex.printStackTrace();
			// getCallback is looked up again because the handler's lookup is not kept.
			// String.valueOf passes the text "null" rather than a null reference when the
			// exception has no message.
			reportError(requestId, getCallback(requestId), -1, String.valueOf(ex.getMessage()));
		}
		finally{
            removeCallback(requestId);
		}
	}
	
	/**
	 * Handles replies to the isUniquePhone request. "1" is the only success value; any other
	 * numeric status becomes an error carrying that number, so "0" gives code 0.
	 */
	private void handleVerifyPTNfinished(String requestId,
			IServiceProxyCallback callback, BaseHttpResponse baseHttpResponse) {
		String status = (String)JsonSerializer.getInstance().fromJsonString((String)baseHttpResponse.getResponseData(), Map.class).get("status");
		if(!"1".equals(status)){
			callback.onTransactionError(requestId, new DefaultErrorMessage(Integer.valueOf(status),""));
		}
		else{
			// Callbacks that implement the specialised interface get the specific notification;
			// every other callback still learns of success through onTransactionFinish.
			if(callback instanceof IVerifyPTNCallback)
				((IVerifyPTNCallback)callback).onVerifyPTNSuccessfully(requestId);
			else
				callback.onTransactionFinish(requestId);
		}
	}

	/**
	 * Serves both sendVerifyLink and confirmEmail replies, so a successful confirm-email request
	 * also arrives as onSendVerifyLinkSuccessfully.
	 */
	private void handleSendVerifyLinkFinished(String requestId, IServiceProxyCallback callback,
                                              BaseHttpResponse responseData) {
		// Values are read as String, so status must decode to a JSON string; any other type fails
		// the cast on the next line and ends in onRequestDone's catch block.
		Map<String, String> mapper = (Map<String, String>) JsonSerializer.getInstance()
				.fromJsonString((String) responseData.getResponseData(), HashMap.class);
		String status = mapper.get("status");
		if (!"1".equals(status)) {
			callback.onTransactionError(requestId, new DefaultErrorMessage(Integer.valueOf(status), ""));
		} else {
			if (callback instanceof ISendVerifyLinkCallback) {
				((ISendVerifyLinkCallback) callback).onSendVerifyLinkSuccessfully(requestId);
			} else {
				callback.onTransactionFinish(requestId);
			}
		}
	}

	/**
	 * Handles replies to the checkVerifyCode POST. Only status "1" counts as success; for example
	 * "0" reaches onTransactionError with code 0.
	 */
	private void handleCheckVerifyCodeFinished(String requestId, IServiceProxyCallback callback,
                                               BaseHttpResponse responseData) {
		Map<String, String> mapper = (Map<String, String>) JsonSerializer.getInstance()
				.fromJsonString((String) responseData.getResponseData(), HashMap.class);
		String status = mapper.get("status");
		if (!"1".equals(status)) {
			callback.onTransactionError(requestId, new DefaultErrorMessage(Integer.valueOf(status), ""));
		} else {
			if (callback instanceof ICheckVerifyCodeCallback) {
				((ICheckVerifyCodeCallback) callback).onCheckVerifyCodeSuccessfully(requestId);
			} else {
				callback.onTransactionFinish(requestId);
			}
		}
	}

	/**
	 * Unlike the other handlers, this one accepts three success codes and ignores unknown ones
	 * instead of turning them into errors.
	 */
	private void handleSendVerifyCodeFinished(String requestId, IServiceProxyCallback callback,
                                              BaseHttpResponse responseData) {
		Map<String, String> mapper = (Map<String, String>) JsonSerializer.getInstance()
				.fromJsonString((String) responseData.getResponseData(), HashMap.class);
		String status = mapper.get("status");
		// Status "1", "2" or "3" counts as success. "0" is reported as error code 0. Any other
		// value, for example "5" or a missing status, returns without notifying anyone, and the
		// callback is still removed by onRequestDone's finally block.
		if (!"1".equals(status) && !"2".equals(status) && !"3".equals(status)) {
			if ("0".equals(status)){
				callback.onTransactionError(requestId, new DefaultErrorMessage(Integer.valueOf(status), ""));
			}
			return;
		}

		// The status string is handed on so a specialised callback can tell codes 1, 2 and 3
		// apart; a generic callback loses that distinction.
		if (callback instanceof ISendVerifyCodeCallback) {
			((ISendVerifyCodeCallback) callback).onSendVerifyCodeSuccessfully(requestId,
					status);
		} else {
			callback.onTransactionFinish(requestId);
		}
	}

	/**
	 * On success the whole decoded reply map goes to the logout callback, so the caller can read
	 * fields beyond status.
	 */
	private void handleLogoutFinished(String requestId, IServiceProxyCallback callback, BaseHttpResponse response) {
		Map mapper = JsonSerializer.getInstance().fromJsonString((String)response.getResponseData(), HashMap.class);
		String status = (String)mapper.get("status");
		if(!"1".equals(status)){
			callback.onTransactionError(requestId, new DefaultErrorMessage(Integer.valueOf(status),""));
		}
		else{
			if(callback instanceof ILogoutProxyCallback)
				((ILogoutProxyCallback)callback).onLogoutSuccessfully(requestId, mapper);
			else
				callback.onTransactionFinish(requestId);
		}
	}

	
	/**
	 * Handles the updatePassword reply. Success is status "1"; anything numeric other than that is
	 * reported as an error with that code.
	 */
	private void handleUpdatePwdFinished(String requestId, IServiceProxyCallback callback, BaseHttpResponse response) {
		String status = (String)JsonSerializer.getInstance().fromJsonString((String)response.getResponseData(), Map.class).get("status");
		if(!"1".equals(status)){
			callback.onTransactionError(requestId, new DefaultErrorMessage(Integer.valueOf(status),""));
		}
		else{
			if(callback instanceof IUpdatePwdCallback)
				((IUpdatePwdCallback)callback).onUpdatePwdSuccessfully(requestId);
			else
				callback.onTransactionFinish(requestId);
		}
	}

	/**
	 * Handles the resetPassword reply with the same status rule, status "1" or an error carrying
	 * the numeric status.
	 */
	private void handleRemindPwdFinished(String requestId, IServiceProxyCallback callback, BaseHttpResponse response) {
		String status = (String)JsonSerializer.getInstance().fromJsonString((String)response.getResponseData(), Map.class).get("status");
		if(!"1".equals(status)){
			callback.onTransactionError(requestId, new DefaultErrorMessage(Integer.valueOf(status),""));
		}
		else{
			if(callback instanceof IRemindPwdCallback)
				((IRemindPwdCallback)callback).onRemindPwdSuccessfully(requestId);
			else
				callback.onTransactionFinish(requestId);
		}
	}

	/**
	 * Handles the changePassword reply. A non-"1" status is converted with Integer.valueOf before
	 * reaching onTransactionError.
	 */
	private void handleChangePwdFinished(String requestId,IServiceProxyCallback callback, BaseHttpResponse response) {
		String status = (String)JsonSerializer.getInstance().fromJsonString((String)response.getResponseData(), Map.class).get("status");
		if(!"1".equals(status)){
			callback.onTransactionError(requestId, new DefaultErrorMessage(Integer.valueOf(status),""));
		}
		else{
			if(callback instanceof IChangePwdCallback)
				((IChangePwdCallback)callback).onChangePwdSuccessfully(requestId);
			else
				callback.onTransactionFinish(requestId);
		}
	}

	/**
	 * Handles the isUniqueNickname reply. "1" goes to onVerifyNickNameSuccessfully or the generic
	 * finish; other codes go to onTransactionError.
	 */
	private void handleVerifyNickNameFinished(String requestId,
			IServiceProxyCallback callback, BaseHttpResponse baseHttpResponse) {
		String status = (String)JsonSerializer.getInstance().fromJsonString((String)baseHttpResponse.getResponseData(), Map.class).get("status");
		if(!"1".equals(status)){
			callback.onTransactionError(requestId, new DefaultErrorMessage(Integer.valueOf(status),""));
		}
		else{
			if(callback instanceof IVerifyNickNameCallback)
				((IVerifyNickNameCallback)callback).onVerifyNickNameSuccessfully(requestId);
			else
				callback.onTransactionFinish(requestId);
		}
	}


	/**
	 * A successful sign-up is reported exactly like a sign-in, through onLoginSuccessfully with
	 * the token, signature and verified flag from the reply. Every status other than "1",
	 * including a missing one, goes down the error path.
	 */
	@SuppressWarnings("unchecked")
	private void handleRegisterFinished(String requestId, IServiceProxyCallback callback, BaseHttpResponse response) {
		Map mapper = JsonSerializer.getInstance().fromJsonString((String)response.getResponseData(), HashMap.class);
		String status = (String)mapper.get("status");
		if("1".equals(status)){
			String ssoToken = (String)mapper.get("ssoToken");
			String sign = (String)mapper.get("signature");
			// Only the exact string "1" marks the account as verified; any other value or a
			// missing userType gives false.
			boolean isVerified = "1".equals(mapper.get("userType")) ? true : false; //0 unverified; 1 verified
			if(callback instanceof ILoginProxyCallback)
				((ILoginProxyCallback)callback).onLoginSuccessfully(requestId, ssoToken, sign, isVerified, mapper);
			else
				callback.onTransactionFinish(requestId);
		}
		else{
			callback.onTransactionError(requestId, new DefaultErrorMessage(Integer.valueOf(status),""));
		}
	}
    
    /**
     * POSTs to /identity/signIn. The account is sent under the "email" parameter and the password
     * under "pwd". The login suffix routes the reply to handleLoginFinished.
     */
    public ITNHttpRequest createLoginRequest(String account, String password){
        String requestId = createRequestIdWithSuffix(SERVICE_TYPE_LOGIN);

        RestHttpPostRequest loginRequest = createDefaultPostRequest(getBaseUrl(), "/identity/signIn", requestId);
        loginRequest.getParams().addParams("email", account);
        loginRequest.getParams().addParams("pwd", password);

        return loginRequest;
    }

	@SuppressWarnings("unchecked")
	private void handleLoginFinished(String requestId, IServiceProxyCallback callback, BaseHttpResponse response) {
        Map mapper = JsonSerializer.getInstance().fromJsonString((String)response.getResponseData(), HashMap.class);
		String status = (String)mapper.get("status");
		if("1".equals(status)){
			String ssoToken = (String)mapper.get("ssoToken");
			String sign = (String)mapper.get("signature");
			boolean isVerified = "1".equals(mapper.get("userType")) ? true : false; //0 unverified; 1 verified
			if(callback instanceof ILoginProxyCallback)
				((ILoginProxyCallback)callback).onLoginSuccessfully(requestId, ssoToken, sign, isVerified, mapper);
			else
				callback.onTransactionFinish(requestId);
		}
		else if("0".equals(status)){
			callback.onTransactionError(requestId, new DefaultErrorMessage(Integer.valueOf(status),""));
		}
		else if("2".equals(status)){
			callback.onTransactionError(requestId, new DefaultErrorMessage(Integer.valueOf(status),""));
		}
		else if("3".equals(status)){
			callback.onTransactionError(requestId, new DefaultErrorMessage(Integer.valueOf(status),""));
		}
	}
	

	/**
	 * Handles the isUniqueEmail reply; it is reached through the verifyAccount suffix set in
	 * createVerifyAccountRequest.
	 */
	private void handleVerifyEmailFinish(String requestId, IServiceProxyCallback callback, BaseHttpResponse response) {
        String status = (String)JsonSerializer.getInstance().fromJsonString((String)response.getResponseData(), Map.class).get("status");
		if(!"1".equals(status)){
			callback.onTransactionError(requestId, new DefaultErrorMessage(Integer.valueOf(status),""));
		}
		else{
			if(callback instanceof IVerifyAccountCallback)
				((IVerifyAccountCallback)callback).onVerifyAccountSuccessfully(requestId);
			else
				callback.onTransactionFinish(requestId);
		}
	}


	@Override
	public ITNHttpRequest createVerifyAccountRequest(String account) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_VERIFY_ACCOUNT);
        RestHttpGetRequest verifyEmailReq = createDefaultGetRequest(getBaseUrl(), "/identity/isUniqueEmail", requestId);
        verifyEmailReq.getParams().addParams("email", account);
		return verifyEmailReq;
	}


	/**
	 * POSTs to /identity/signUp. City and photo are omitted entirely when null rather than sent
	 * empty. Gender goes out as the decimal "sex" parameter, so 2 becomes "2". The signup suffix
	 * routes the reply to handleRegisterFinished.
	 */
	@Override
	public ITNHttpRequest createRegisterRequest(String account,
			String password, String nickname, String city, String photo, int gender) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_SIGNUP);
		
		 RestHttpPostRequest loginRequest = createDefaultPostRequest(getBaseUrl(), "/identity/signUp", requestId);
        loginRequest.getParams().addParams("email", account);
        loginRequest.getParams().addParams("pwd", password);
        loginRequest.getParams().addParams("nickname", nickname);
        if(city != null)
        	loginRequest.getParams().addParams("city", city);
        if(photo != null)
        	loginRequest.getParams().addParams("photo", photo);
        loginRequest.getParams().addParams("sex", String.valueOf(gender));
		
		return loginRequest;
	}


	/**
	 * Calls the same sendVerifyLink endpoint with type "1", but under the confirmEmail suffix,
	 * whose reply onRequestDone also dispatches to handleSendVerifyLinkFinished.
	 */
	@Override
	public ITNHttpRequest createConfirmEmailRequest(String email) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_CONFIRM_EMAIL);

        RestHttpGetRequest userProfileRequest = createDefaultGetRequest(getBaseUrl(), "/identity/sendVerifyLink", requestId);
		userProfileRequest.getParams().addParams("credentialId", email);
		userProfileRequest.getParams().addParams("type", "1");
		return userProfileRequest;
	}


	@Override
	public ITNHttpRequest createVerifyNickNameRequest(String nickName) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_VERIFY_NICKNAME);
        RestHttpGetRequest verifyEmailReq = createDefaultGetRequest(getBaseUrl(), "/identity/isUniqueNickname", requestId);
        verifyEmailReq.getParams().addParams("nickname", nickName);
		return verifyEmailReq;
	}


	@Override
	public ITNHttpRequest createChangePasswordRequest(String oldPassWord, String newPassword) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_CHANGE_PASS);
		RestHttpPostRequest changePwdRequest = createDefaultPostRequest(getBaseUrl(), "/identity/changePassword", requestId);
        changePwdRequest.getParams().addParams("oldPwd", oldPassWord);
        changePwdRequest.getParams().addParams("newPwd", newPassword);

		return changePwdRequest;
	}


	@Override
	public ITNHttpRequest createRemindPasswordRequest(String account) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_REMIND_PASS);
		RestHttpGetRequest remindPwdRequest = createDefaultGetRequest(getBaseUrl(), "/identity/resetPassword", requestId);
        remindPwdRequest.getParams().addParams("email", account);

		return remindPwdRequest;
	}
	
	
	@Override
	public ITNHttpRequest createUpdatePasswordRequest(String newPassword) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_UPDATE_PASSWORD);
		RestHttpPostRequest updatePwdRequest = createDefaultPostRequest(getBaseUrl(), "/identity/updatePassword", requestId);
        updatePwdRequest.getParams().addParams("pwd", newPassword);

		return updatePwdRequest;
	}


	@Override
	public ITNHttpRequest createLogoutRequest() {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_LOGOUT);
		return createDefaultPostRequest(getBaseUrl(), "/identity/signOut", requestId);
	}


	@Override
	public ITNHttpRequest createSyncStatusRequest() {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_SYNC_STATUS);
		return createDefaultGetRequest(getBaseUrl(), "/identity/syncUserType", requestId);
	}


	@Override
	public ITNHttpRequest createSendVerifyCodeRequest(String credentialId, int type) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_SEND_VERIFY_CODE);
		RestHttpGetRequest sendVerifyCodeRequest = createDefaultGetRequest(getBaseUrl(), "/identity/sendVerifyCode", requestId);
		sendVerifyCodeRequest.getParams().addParams("credentialId", credentialId);
		sendVerifyCodeRequest.getParams().addParams("type", type+"");
		return sendVerifyCodeRequest;
	}


	@Override
	public ITNHttpRequest createCheckVerifyCodeRequest(String credentialId,
			int type, String verifyCode) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_CHECK_VERIFY_CODE);
		RestHttpPostRequest checkVerifyCodeRequest = createDefaultPostRequest(getBaseUrl(), "/identity/checkVerifyCode", requestId);
		checkVerifyCodeRequest.getParams().addParams("credentialId", credentialId);
		checkVerifyCodeRequest.getParams().addParams("type", type + "");
		checkVerifyCodeRequest.getParams().addParams("verifyCode", verifyCode);
		return checkVerifyCodeRequest;
	}

	@Override
	public ITNHttpRequest createSendVerifyLinkRequest(String credentialId, int type) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_SEND_VERIFY_LINK);
		RestHttpGetRequest sendVerifyLinkRequest = createDefaultGetRequest(getBaseUrl(),
				"/identity/sendVerifyLink", requestId);
		sendVerifyLinkRequest.getParams().addParams("credentialId", credentialId);
		sendVerifyLinkRequest.getParams().addParams("type", type + "");
		return sendVerifyLinkRequest;
	}

	@Override
	public ITNHttpRequest createVerifyPhoneNumber(String ptn) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_VERIFY_PTN);
        RestHttpGetRequest verifyEmailReq = createDefaultGetRequest(getBaseUrl(), "/identity/isUniquePhone", requestId);
        verifyEmailReq.getParams().addParams("ptn", ptn);
		return verifyEmailReq;
	}
}
