/*
 * Turns friend operations into REST requests and routes each reply to a typed callback. Every
 * create method builds a request id ending in a service-type suffix. For add, accept, refuse and
 * delete it also records the target user id in a shared Hashtable, whose synchronized methods let
 * the creating thread and the reply thread use it together. onRequestDone parses the body by
 * suffix and calls the matching callback interface, or falls back to onTransactionFinish. It then
 * always drops the callback and the recorded id. Status replies are read through parseMap and
 * getStatus, and list replies through JsonSerializer into UserInfo objects.
 */
package com.fenvovel.ttx.serviceproxy.friend;

import com.zenvetix.ttx.module.common.CityManager;
import com.fenvovel.ttx.data.protocol.beans.CityInfo;
import com.fenvovel.ttx.data.protocol.beans.FriendListBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.network.impl.BaseHttpResponse;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.network.request.RestHttpGetRequest;
import com.fenvovel.ttx.network.request.RestHttpPostRequest;
import com.fenvovel.ttx.serviceproxy.BaseServiceProxy;
import com.fenvovel.ttx.serviceproxy.IFriendProxy;
import com.fenvovel.ttx.serviceproxy.IServiceProxyCallback;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Builds the friend requests and decodes their replies. Each request id ends with one of the
 * SERVICE_TYPE suffixes below, and onRequestDone uses that suffix to pick the handler.
 * <p>
 * The add, accept/refuse, delete, search and recommendation requests go to the URLs, with the
 * parameters, of the request classes AddFriendRequest, ConfirmFriendRequest, CancelFriendRequest,
 * SearchUserRequest and GetFriendRecommendRequest (com.zenvetix.ttx.network.protocal).
 * <p>
 * Callbacks run on the sender's thread, not on the UI thread.
 */
public class FriendProxy extends BaseServiceProxy implements IFriendProxy {

    /**
     * No request class holds a URL for the friend list. This path, in the /relationship family of
     * the other friend URLs, is an assumption to confirm with the server.
     */
    private static final String SUB_URL_FRIEND_LIST = "/relationship/getFriends";

    /**
     * Add, confirm and cancel all send the target user's id as "id" in POST requests built by
     * createRelationshipRequest.
     */
    private static final String SUB_URL_ADD_FRIEND = "/relationship/addFriend";

    private static final String SUB_URL_CONFIRM_FRIEND = "/relationship/confirmFriend";

    private static final String SUB_URL_CANCEL_FRIEND = "/relationship/cancelFriend";

    /**
     * The only URL outside /relationship; name and e-mail searches both use it and differ only in
     * the criteria they send.
     */
    private static final String SUB_URL_SEARCH_USER = "/identity/searchUser";

    private static final String SUB_URL_FRIEND_RECOMMEND = "/relationship/getFriendRecommend";

    /**
     * No suffix ends with another one, so endsWith picks exactly one handler.
     */
    private static final String SERVICE_TYPE_SYNC_FRIENDS = "syncFriends";

    /**
     * Uses the same URL as syncFriends; only this suffix sends the reply to ISearchFriendCallback
     * instead of ISyncFriendCallback.
     */
    private static final String SERVICE_TYPE_USER_FRIENDS = "userFriends";

    private static final String SERVICE_TYPE_ADD_FRIEND = "addFriend";

    /**
     * Accept and refuse use the same confirm URL and get the same reply shape, so their suffixes
     * are all that tells handleRelationshipReturn which callback to call.
     */
    private static final String SERVICE_TYPE_ACCEPT_FRIEND = "acceptFriend";

    private static final String SERVICE_TYPE_REFUSE_FRIEND = "refuseFriend";

    private static final String SERVICE_TYPE_DELETE_FRIEND = "deleteFriend";

    /**
     * Search and recommendation replies are both user arrays, handled by handleUserListReturn and
     * delivered through ISearchUserCallback.
     */
    private static final String SERVICE_TYPE_SEARCH_USER = "searchUser";

    private static final String SERVICE_TYPE_RECOMMEND_FRIENDS = "recommendFriends";

    /**
     * Values of the "type" key of the search criteria. SearchUserRequest defines 0 for a nickname;
     * 1 for an e-mail address is an assumption to confirm with the server.
     */
    private static final int SEARCH_BY_NAME = 0;

    private static final int SEARCH_BY_EMAIL = 1;

    /**
     * The user id each add/accept/refuse/delete request is about, by request id, since the reply
     * does not name it.
     */
    private Map<String, Long> requestIdToUserId = new Hashtable<String, Long>();

    /**
     * The base URL is passed up to BaseServiceProxy and read back through getBaseUrl each time a
     * request is built.
     */
    public FriendProxy(String baseUrl) {
        super(baseUrl);
    }

    @Override
    public void onRequestDone(String requestId, Object returnObject) {
        try {
            // A reply that is not a BaseHttpResponse, or whose data is not a String, throws here
            // and ends in the catch without any callback event.
            BaseHttpResponse response = (BaseHttpResponse) returnObject;
            // When handleNetworFailed returns true no handler below runs, but the finally block
            // still clears this request's state.
            if (!handleNetworFailed(requestId, response)) {
                // The callback must be read here and passed down to the handlers, because the
                // finally block removes it.
                IServiceProxyCallback callback = getCallback(requestId);
                String body = (String) response.getResponseData();
                // Example: an id ending in "acceptFriend" fails the first three tests and reaches
                // handleRelationshipReturn. An id with none of the suffixes matches no branch, and
                // its callback hears nothing.
                if (requestId.endsWith(SERVICE_TYPE_SYNC_FRIENDS)) {
                    handleFriendListReturn(requestId, callback, body, false);
                } else if (requestId.endsWith(SERVICE_TYPE_USER_FRIENDS)) {
                    handleFriendListReturn(requestId, callback, body, true);
                } else if (requestId.endsWith(SERVICE_TYPE_ADD_FRIEND)) {
                    handleAddFriendReturn(requestId, callback, body);
                } else if (requestId.endsWith(SERVICE_TYPE_ACCEPT_FRIEND)
                        || requestId.endsWith(SERVICE_TYPE_REFUSE_FRIEND)
                        || requestId.endsWith(SERVICE_TYPE_DELETE_FRIEND)) {
                    handleRelationshipReturn(requestId, callback, body);
                } else if (requestId.endsWith(SERVICE_TYPE_SEARCH_USER)
                        || requestId.endsWith(SERVICE_TYPE_RECOMMEND_FRIENDS)) {
                    handleUserListReturn(requestId, callback, body);
                }
            }
        } catch (Exception e) {
            // For example a callback that throws, or a null response; the callback gets no
            // further event.
            e.printStackTrace();
        } finally {
            // Runs on every path, including exceptions, so a finished request leaves neither its
            // callback nor its user id behind; a second reply with the same id would find both
            // gone.
            removeCallback(requestId);
            requestIdToUserId.remove(requestId);
        }
    }

    /**
     * The reply is a FriendListBean: friendList (my friends) and inviterList (users who invited
     * me). The friends come second and the inviters third in the callback, as FriendManager reads
     * them.
     */
    private void handleFriendListReturn(String requestId, IServiceProxyCallback callback, String body,
            boolean forUser) {
        List<UserInfo> friends;
        List<UserInfo> inviters;
        try {
            // If fromJsonString returns null, the next line throws and the reply is reported as a
            // bad list, like any parse error.
            FriendListBean bean = JsonSerializer.getInstance().fromJsonString(body, FriendListBean.class);
            // toUserInfoList turns missing lists into empty ones, so the callback never receives a
            // null list.
            friends = toUserInfoList(bean.getFriendList());
            inviters = toUserInfoList(bean.getInviterList());
        } catch (Exception e) {
            e.printStackTrace();
            reportError(requestId, callback, 0, "Bad friend list.");
            return;
        }
        // The forUser flag and the callback's interface must agree; for example, a sync callback
        // on a userFriends request gets only onTransactionFinish. A null callback gets nothing.
        if (!forUser && callback instanceof ISyncFriendCallback) {
            ((ISyncFriendCallback) callback).onGotFriendList(requestId, friends, inviters);
        } else if (forUser && callback instanceof ISearchFriendCallback) {
            ((ISearchFriendCallback) callback).onGotFriendListForUser(requestId, friends, inviters);
        } else if (callback != null) {
            callback.onTransactionFinish(requestId);
        }
    }

    /**
     * The status of an add request is one of IFriendProxy.AddFriendStatus (1 to 4). Any other
     * status is an error.
     */
    private void handleAddFriendReturn(String requestId, IServiceProxyCallback callback, String body) {
        Map<String, Object> result = parseMap(body);
        // Example, with the 1 to 4 range above: {"status":"3"} reads as 3, is inside the range,
        // and reaches onFriendRequestFinish with the user id stored when the request was made.
        int status = getStatus(result);
        // Both ends are inclusive, so every AddFriendStatus value from STATUS_SUCCED to
        // STATUS_MAX_FRIEND_INVITED counts as an answer, not only success.
        if (status < AddFriendStatus.STATUS_SUCCED || status > AddFriendStatus.STATUS_MAX_FRIEND_INVITED) {
            // The server's status is passed on as the error code, together with its message or an
            // empty string.
            reportError(requestId, callback, status, getMessage(result));
        } else if (callback instanceof IAddFriendCallback) {
            ((IAddFriendCallback) callback).onFriendRequestFinish(requestId, getUserId(requestId), status);
        } else if (callback != null) {
            callback.onTransactionFinish(requestId);
        }
    }

    /**
     * Accept, refuse and delete succeed on status 1.
     */
    private void handleRelationshipReturn(String requestId, IServiceProxyCallback callback, String body) {
        Map<String, Object> result = parseMap(body);
        int status = getStatus(result);
        // Any status other than success, including the 0 that a missing or unreadable status
        // gives, ends in reportError with that status as the code.
        if (status != RelationShipRequestErrorCode.ERROR_CODE_RELATIONSHIP_SUCCED) {
            reportError(requestId, callback, status, getMessage(result));
            return;
        }
        // Taken from the table filled when the request was created; it reads 0 if nothing was
        // stored.
        long userId = getUserId(requestId);
        // The suffix is tested again together with the callback type. A callback of the wrong
        // kind, such as an accept reply whose callback only implements IRefuseFriendCallback,
        // falls through to onTransactionFinish.
        if (requestId.endsWith(SERVICE_TYPE_ACCEPT_FRIEND) && callback instanceof IAcceptFriendCallback) {
            ((IAcceptFriendCallback) callback).onFriendAccepted(requestId, userId);
        } else if (requestId.endsWith(SERVICE_TYPE_REFUSE_FRIEND) && callback instanceof IRefuseFriendCallback) {
            ((IRefuseFriendCallback) callback).onFriendRefused(requestId, userId);
        } else if (requestId.endsWith(SERVICE_TYPE_DELETE_FRIEND) && callback instanceof IDeleteFriendCallback) {
            ((IDeleteFriendCallback) callback).onDelFriendRequestSucced(requestId, userId);
        } else if (callback != null) {
            callback.onTransactionFinish(requestId);
        }
    }

    /**
     * The reply is a JSON array of users.
     */
    private void handleUserListReturn(String requestId, IServiceProxyCallback callback, String body) {
        List<UserInfo> users = new ArrayList<UserInfo>();
        try {
            // The elements are expected to be maps; an element of another type fails the loop's
            // cast below and goes to the catch.
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> infos = JsonSerializer.getInstance().fromJsonString(body, List.class);
            // A null result delivers an empty user list rather than an error.
            if (infos != null) {
                for (Map<String, Object> info : infos) {
                    // Each map is converted on its own, and entries that convert to null are
                    // skipped, so the delivered list can be shorter than the reply.
                    UserInfoBean bean = JsonSerializer.getInstance().fromJsonMapper(info, UserInfoBean.class);
                    if (bean != null) {
                        users.add(new UserInfo(bean));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parse failures are reported with code 0, and no partial list is delivered.
            reportError(requestId, callback, 0, "Bad user list.");
            return;
        }
        if (callback instanceof ISearchUserCallback) {
            ((ISearchUserCallback) callback).onGotSearchUserList(requestId, users);
        } else if (callback != null) {
            callback.onTransactionFinish(requestId);
        }
    }

    /**
     * Always returns a new, non-null list: null input gives an empty list, and null elements are
     * left out.
     */
    private static List<UserInfo> toUserInfoList(List<UserInfoBean> beans) {
        List<UserInfo> users = new ArrayList<UserInfo>();
        if (beans != null) {
            for (UserInfoBean bean : beans) {
                if (bean != null) {
                    users.add(new UserInfo(bean));
                }
            }
        }
        return users;
    }

    /**
     * A body that is not a JSON object gives an empty map, which reads as status 0 (fail).
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> parseMap(String body) {
        Map<String, Object> map = null;
        try {
            map = JsonSerializer.getInstance().fromJsonString(body, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map == null ? new HashMap<String, Object>() : map;
    }

    /**
     * The server sends the status as a string ("1"); a number is read as well. A missing or
     * non-numeric status gives 0.
     */
    private static int getStatus(Map<String, Object> result) {
        Object status = result.get("status");
        if (status == null) {
            return 0;
        }
        try {
            // Example: "1" gives 1, " 4 " gives 4 after trim, and "ok" throws and gives 0.
            return Integer.parseInt(String.valueOf(status).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String getMessage(Map<String, Object> result) {
        Object message = result.get("message");
        // Never returns null, so errors reported from these handlers always carry some message,
        // possibly empty.
        return message == null ? "" : String.valueOf(message);
    }

    private long getUserId(String requestId) {
        Long userId = requestIdToUserId.get(requestId);
        // 0 stands for an unknown id: either the request never stored one, or onRequestDone's
        // finally block has already cleared it.
        return userId == null ? 0 : userId.longValue();
    }

    private RestHttpPostRequest createRelationshipRequest(String subUrl, String serviceType, long uuid) {
        // The request id ends with serviceType, which is how onRequestDone later picks the
        // handler.
        String requestId = createRequestIdWithSuffix(serviceType);
        RestHttpPostRequest request = createDefaultPostRequest(getBaseUrl(), subUrl, requestId);
        // The target user's id is sent as the "id" parameter for add, confirm and cancel alike.
        request.getParams().addParams("id", String.valueOf(uuid));
        // Stored before the request is returned, so the id is in place before any reply can
        // arrive; onRequestDone removes it after handling.
        requestIdToUserId.put(requestId, Long.valueOf(uuid));
        return request;
    }

    /**
     * As AddFriendRequest, plus the message to the invited user as "comment" when there is one
     * (the field the invitation shows as InvitedMsgBean.comment).
     */
    @Override
    public ITNHttpRequest createAddFriendRequest(long uuid, String authorizeMsg) {
        RestHttpPostRequest request = createRelationshipRequest(SUB_URL_ADD_FRIEND, SERVICE_TYPE_ADD_FRIEND, uuid);
        // A null message is skipped by addParams.
        request.getParams().addParams("comment", authorizeMsg);
        return request;
    }

    /**
     * As ConfirmFriendRequest with answer=true.
     */
    @Override
    public ITNHttpRequest createAcceptFriendRequest(long uuid) {
        RestHttpPostRequest request = createRelationshipRequest(SUB_URL_CONFIRM_FRIEND, SERVICE_TYPE_ACCEPT_FRIEND,
                uuid);
        // Accept and refuse differ only in this flag and in their suffix; they share the URL, the
        // id parameter and the reply handling.
        request.getParams().addParams("answer", String.valueOf(true));
        return request;
    }

    /**
     * As ConfirmFriendRequest with answer=false.
     */
    @Override
    public ITNHttpRequest createRefuseFriendRequest(long uuid) {
        RestHttpPostRequest request = createRelationshipRequest(SUB_URL_CONFIRM_FRIEND, SERVICE_TYPE_REFUSE_FRIEND,
                uuid);
        request.getParams().addParams("answer", String.valueOf(false));
        return request;
    }

    /**
     * As CancelFriendRequest.
     */
    @Override
    public ITNHttpRequest createDelFriendRequest(long uuid) {
        // Needs no parameter beyond the "id" that createRelationshipRequest adds.
        return createRelationshipRequest(SUB_URL_CANCEL_FRIEND, SERVICE_TYPE_DELETE_FRIEND, uuid);
    }

    /**
     * My friends and inviters. limitCnt and timeline are named as in the recent-scan sync
     * requests; FriendManager sends 0 and 0 (everything).
     */
    @Override
    public ITNHttpRequest createSyncFriendRequest(int limit, int timeline) {
        String requestId = createRequestIdWithSuffix(SERVICE_TYPE_SYNC_FRIENDS);
        RestHttpGetRequest request = createDefaultGetRequest(getBaseUrl(), SUB_URL_FRIEND_LIST, requestId);
        // Both values are sent as decimal strings. This request differs from createGetFrindRequest
        // only in having no "id" parameter and in its suffix.
        request.getParams().addParams("limitCnt", String.valueOf(limit));
        request.getParams().addParams("timeline", String.valueOf(timeline));
        return request;
    }

    /**
     * The friends of another user, id uuid.
     */
    @Override
    public ITNHttpRequest createGetFrindRequest(int limit, int timeline, long uuid) {
        String requestId = createRequestIdWithSuffix(SERVICE_TYPE_USER_FRIENDS);
        RestHttpGetRequest request = createDefaultGetRequest(getBaseUrl(), SUB_URL_FRIEND_LIST, requestId);
        request.getParams().addParams("limitCnt", String.valueOf(limit));
        request.getParams().addParams("timeline", String.valueOf(timeline));
        // Here "id" names whose friends to list; nothing goes into requestIdToUserId, because the
        // list handler needs no user id.
        request.getParams().addParams("id", String.valueOf(uuid));
        return request;
    }

    /**
     * As GetFriendRecommendRequest for the city of the current location (empty when unknown),
     * with renew=false, as RecommendFriendActivity sends it. The users come back through
     * ISearchUserCallback.
     */
    @Override
    public ITNHttpRequest createGetRecommandedFriendsRequest() {
        String city = "";
        // The null check on cityInfo keeps a missing location from throwing, and the check on
        // getCity keeps ct an empty string rather than null.
        CityInfo cityInfo = CityManager.getInstance().getGeoAddress();
        if (cityInfo != null && cityInfo.getCity() != null) {
            city = cityInfo.getCity();
        }
        String requestId = createRequestIdWithSuffix(SERVICE_TYPE_RECOMMEND_FRIENDS);
        RestHttpGetRequest request = createDefaultGetRequest(getBaseUrl(), SUB_URL_FRIEND_RECOMMEND, requestId);
        request.getParams().addParams("ct", city);
        request.getParams().addParams("renew", String.valueOf(false));
        return request;
    }

    /**
     * SearchFriendActivity passes its page index and page size as the last two arguments.
     */
    @Override
    public ITNHttpRequest createSearchByNameRequest(String name, int startIndex, int count) {
        // A name search is a keyword search over pages, so it does not ask for an exact match.
        return createSearchUserRequest(name, SEARCH_BY_NAME, false, startIndex, count);
    }

    @Override
    public ITNHttpRequest createSearchByEmailRequest(String email, int startIndex, int count) {
        // An e-mail search asks for an exact match, unlike the keyword search by name.
        return createSearchUserRequest(email, SEARCH_BY_EMAIL, true, startIndex, count);
    }

    /**
     * As SearchUserRequest: crieriaJson={"value":[value],"exactMatch":..,"type":..}, idx and cnt.
     * The parameters are URL-encoded as a whole, so the value goes into the JSON as it is.
     */
    private ITNHttpRequest createSearchUserRequest(String value, int searchType, boolean exactMatch,
            int startIndex, int count) {
        String requestId = createRequestIdWithSuffix(SERVICE_TYPE_SEARCH_USER);
        RestHttpPostRequest request = createDefaultPostRequest(getBaseUrl(), SUB_URL_SEARCH_USER, requestId);

        Map<String, Object> criteria = new HashMap<String, Object>();
        // The value is wrapped in a one-element list because the criteria's "value" is an array.
        List<String> values = new ArrayList<String>();
        values.add(value);
        criteria.put("value", values);
        criteria.put("exactMatch", exactMatch);
        criteria.put("type", searchType);

        // HashMap keeps no insertion order, so the three keys may appear in any order in the JSON
        // text.
        request.getParams().addParams("crieriaJson", JsonSerializer.getInstance().toJson(criteria));
        request.getParams().addParams("idx", String.valueOf(startIndex));
        request.getParams().addParams("cnt", String.valueOf(count));
        return request;
    }
}
