/*
 * Contract for friend operations: request builders for accepting, adding, deleting, refusing,
 * listing, searching and syncing friends, one callback sub-interface per kind of result, and the
 * status and error code values those results use.
 */
package com.fenvovel.ttx.serviceproxy;

import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.network.request.ITNHttpRequest;

import java.util.List;

public interface IFriendProxy extends IServiceProxy {
    /**
     * Status values are numbered from 1 to 4, whereas RelationShipRequestErrorCode starts at 0,
     * with 0 meaning failure.
     */
    public static interface AddFriendStatus {
        public static final int STATUS_SUCCED = 1;
        public static final int STATUS_INVITING = 2;
        public static final int STATUS_FRIEND = 3;
        public static final int STATUS_MAX_FRIEND_INVITED = 4;
    }

    /**
     * Here 1 marks success and 0 failure, the same success value as ILoginProxy but not
     * IFileUploadProxy.
     */
    public static interface RelationShipRequestErrorCode {
        public static final int ERROR_CODE_RELATIONSHIP_FAIL = 0;
        public static final int ERROR_CODE_RELATIONSHIP_SUCCED = 1;
        public static final int ERROR_CODE_RELATIONSHIP_DEPRECATE_REQUEST = 2;
        public static final int ERROR_CODE_RELATIONSHIP_BAD_REQUEST = 3;
    }

    public interface IAcceptFriendCallback extends IServiceProxyCallback {
        public void onFriendAccepted(String requestId, long uuid);
    }

    public interface IAddBuddyCallback extends IServiceProxyCallback {
        public void onBuddyRequestFinish(String requestId, long uuid, int status);
    }

    public interface IAddFriendCallback extends IServiceProxyCallback {
        public void onFriendRequestFinish(String requestId, long uuid, int status);
    }

    public interface IDeleteFriendCallback extends IServiceProxyCallback {
        public void onDelFriendRequestSucced(String requestId, long uuid);
    }

    public interface IRefuseFriendCallback extends IServiceProxyCallback {
        public void onFriendRefused(String requestId, long uuid);
    }

    public interface ISearchFriendCallback extends IServiceProxyCallback {
        /**
         * Delivers two separate lists, buddies and friends, in the same shape as
         * ISyncFriendCallback.
         */
        public void onGotFriendListForUser(String requestId, List<UserInfo> buddies, List<UserInfo> friends);
    }

    public interface ISearchUserCallback extends IServiceProxyCallback {
        public void onGotSearchUserList(String requestId, List<UserInfo> list);
    }

    public interface ISyncAddressBookCallback extends IServiceProxyCallback {
        /**
         * Unlike the other list callbacks, this list is a raw List with no element type.
         */
        public void onSyncAddressBookRequestSucced(String requestId, List buddyList);
    }

    public interface ISyncFriendCallback extends IServiceProxyCallback {
        public void onGotFriendList(String requestId, List<UserInfo> buddies, List<UserInfo> friends);
    }

    public ITNHttpRequest createAcceptFriendRequest(long uuid);

    public ITNHttpRequest createAddFriendRequest(long uuid, String authorizeMsg);

    public ITNHttpRequest createDelFriendRequest(long uuid);

    /**
     * The limit and timeline arguments recur in the search and sync requests; this one also takes
     * a uuid.
     */
    public ITNHttpRequest createGetFrindRequest(int limit, int timeline, long uuid);

    /**
     * The only builder here that takes no arguments.
     */
    public ITNHttpRequest createGetRecommandedFriendsRequest();

    public ITNHttpRequest createRefuseFriendRequest(long uuid);

    public ITNHttpRequest createSearchByEmailRequest(String email, int limit, int timeline);

    public ITNHttpRequest createSearchByNameRequest(String name, int limit, int timeline);

    public ITNHttpRequest createSyncFriendRequest(int limit, int timeline);
}
