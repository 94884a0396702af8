/*
 * Builds requests to read a user's profile by id, read the caller's own profile, or change it from
 * a UserInfoBean.
 */
package com.fenvovel.ttx.serviceproxy;

import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.network.request.ITNHttpRequest;

import java.util.Map;

public interface IUserProfileProxy extends IServiceProxy {

    interface IUserProfileCallback extends IServiceProxyCallback {

        /**
         * The profile arrives as a raw Map, so callers cast its keys and values themselves.
         */
        void onUserProfileSuccessfully(String requestId, Map profile);

    }

    interface IChangeUserProfileCallback extends IServiceProxyCallback {

        void onChangeUserProfileSuccessfully(String requestId);
    }

    ITNHttpRequest createUserProfleRequest(long userId);

    ITNHttpRequest createUserSelfProfleRequest();

    ITNHttpRequest createChangeUserProfileRequest(UserInfoBean bean);
}
