/*
 * Builds the three profile HTTP requests and turns their responses into callback calls. Each
 * create method tags its request id with one of the service-type constants. When onRequestDone
 * later receives the response, the ending of that id selects the matching handler. The handler
 * parses the JSON body and calls either the typed profile callback or the generic
 * onTransactionFinish. The callback registered for the id is looked up during handling and is
 * removed in the finally block on every path, including network failure and parse errors.
 */
package com.fenvovel.ttx.serviceproxy.profile;

import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.network.impl.BaseHttpResponse;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.network.request.RestHttpGetRequest;
import com.fenvovel.ttx.network.request.RestHttpPostRequest;
import com.fenvovel.ttx.serviceproxy.BaseServiceProxy;
import com.fenvovel.ttx.serviceproxy.DefaultErrorMessage;
import com.fenvovel.ttx.serviceproxy.IServiceProxyCallback;
import com.fenvovel.ttx.serviceproxy.IUserProfileProxy;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfileProxy extends BaseServiceProxy implements
		IUserProfileProxy {

	/**
	 * Each request's id ending ties it to its handler. None of these three constants ends with
	 * another, so the order of the checks in onRequestDone does not decide the match.
	 */
	private static final String SERVICE_TYPE_REQUEST_USER_PROFILE = "requestUserProfile";
	private static final String SERVICE_TYPE_REQUEST_USERSELF_PROFILE = "requestUserSelfProfile";
	
	private static final String SERVICE_TYPE_CHANGE_USER_PROFILE = "changeUserProfile";
	
	public UserProfileProxy(String baseUrl) {
		super(baseUrl);
	}

	@Override
	public void onRequestDone(String requestId, Object response) {
		try {

			// When the base class reports a network failure, the body is not parsed. An id that
			// matches no constant falls through every branch, and its callback is dropped in the
			// finally block without any notification.
			if (!handleNetworFailed(requestId, (BaseHttpResponse) response)) {
				if (requestId.endsWith(SERVICE_TYPE_REQUEST_USERSELF_PROFILE)) {
					handleUserSelfProfileFinished(requestId,
							getCallback(requestId), (BaseHttpResponse) response);
				} else if (requestId.endsWith(SERVICE_TYPE_REQUEST_USER_PROFILE)) {
					handleUserProfileFinished(requestId,
							getCallback(requestId), (BaseHttpResponse) response);
				} else if (requestId.endsWith(SERVICE_TYPE_CHANGE_USER_PROFILE)) {
					handleChangeUserProfileFinished(requestId,
							getCallback(requestId), (BaseHttpResponse) response);
				}
			}

		} catch (Exception ex) {
			// A malformed body, a failed cast or a bad status is printed here and reported to
			// the callback as an error.
			ex.printStackTrace();
			// getCallback is called here before the finally block removes the callback. A null
			// exception message is sent as the text null.
			reportError(requestId, getCallback(requestId), -1, String.valueOf(ex.getMessage()));
		} finally {
			// Runs after every path, so the handlers and the catch block must fetch the callback
			// before this point.
			removeCallback(requestId);
		}
	}

	private void handleChangeUserProfileFinished(String requestId,
			IServiceProxyCallback callback, BaseHttpResponse response) {
		@SuppressWarnings("unchecked")
		Map<String, Object> protocolBean = (Map<String, Object>) JsonSerializer.getInstance()
				.fromJsonString((String) response.getResponseData(),
						HashMap.class);
		// "1" means success. Any other status becomes the integer error code, e.g. "3" gives code
		// 3, while a null or non-numeric status throws and is reported as an error above.
		String status = (String) protocolBean.get("status");
		if ("1".equals(status)) {
			if (callback instanceof IChangeUserProfileCallback) {
				((IChangeUserProfileCallback) callback)
						.onChangeUserProfileSuccessfully(requestId);
			} else {
				callback.onTransactionFinish(requestId);
			}
		}else{
			
			callback.onTransactionError(requestId, new DefaultErrorMessage(Integer.valueOf(status), ""));
		}
	}

	private void handleUserProfileFinished(String requestId,
			IServiceProxyCallback callback, BaseHttpResponse response) {
		// The by-id endpoint answers with a JSON array, and only its first element is used,
		// matching the single id sent. An empty array throws and reaches the error report in
		// onRequestDone.
		@SuppressWarnings("unchecked")
		Map<String, Object> protocolBean = (Map<String, Object>) JsonSerializer.getInstance()
				.fromJsonString((String) response.getResponseData(),
						List.class).get(0);
		
		if (callback instanceof IUserProfileCallback) {
			((IUserProfileCallback) callback).onUserProfileSuccessfully(
					requestId, protocolBean);
		} else {
			callback.onTransactionFinish(requestId);
		}
	}

	private void handleUserSelfProfileFinished(String requestId,
			IServiceProxyCallback callback, BaseHttpResponse response) {
		@SuppressWarnings("unchecked")
		Map<String, Object> protocolBean = (Map<String, Object>) JsonSerializer.getInstance()
				.fromJsonString((String) response.getResponseData(),
						HashMap.class);
		// A missing status is read as success, so a plain profile map with no status key goes to
		// the typed callback. With status "1" the map also goes there, with its status entry left
		// in place.
		String status = (String) protocolBean.get("status");
		
		// The profile itself carries no status; a status other than "1" is the server's refusal.
		if (status != null && !"1".equals(status)) {
			callback.onTransactionError(requestId, new DefaultErrorMessage(Integer.valueOf(status), ""));
		} else if (callback instanceof IUserProfileCallback) {
			((IUserProfileCallback) callback).onUserProfileSuccessfully(
					requestId, protocolBean);
		} else {
			callback.onTransactionFinish(requestId);
		}
	}
	
	@Override
	public ITNHttpRequest createUserSelfProfleRequest() {

		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_REQUEST_USERSELF_PROFILE);

		// A GET with no parameters beyond what the default request carries.
		RestHttpGetRequest userProfileRequest = createDefaultGetRequest(
				getBaseUrl(), "/profile/get", requestId);

		return userProfileRequest;
	}

	@Override
	public ITNHttpRequest createUserProfleRequest(long userId) {

		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_REQUEST_USER_PROFILE);

		RestHttpPostRequest userProfileRequest = createDefaultPostRequest(
				getBaseUrl(), "/profile/getByUserId", requestId);
		// Sends a single id as the userIds value, which is why handleUserProfileFinished reads
		// only element 0.
		userProfileRequest.getParams().addParams("userIds",
				String.valueOf(userId));

		return userProfileRequest;
	}

	@Override
	public ITNHttpRequest createChangeUserProfileRequest(UserInfoBean userInfoBean) {

		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_CHANGE_USER_PROFILE);

		RestHttpPostRequest changeuserProfileRequest = createDefaultPostRequest(
				getBaseUrl(), "/profile/edit", requestId);
		
		// The whole bean travels as one JSON string in the userProfileJson form field rather than
		// as separate fields.
		changeuserProfileRequest.getParams().addParams("userProfileJson",
				JsonSerializer.getInstance().toJson(
						userInfoBean));

		return changeuserProfileRequest;
	}

}
