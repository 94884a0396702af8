/*
 * Keeps the signed-in user's friends, received invitations and a short recent-friends list in
 * memory, mirrors them to a per-user store, and talks to the server through a friend proxy. Each
 * request goes out with the shared ServerResponseHandler, and the caller's listener waits in
 * requestIdMapperToListener under the request id until that handler's callback finds it, updates
 * the lists and notifies it. Login and startup notifications from the message center reload the
 * lists from the store through initMessageStorage, which must run before any local add or delete
 * because those write through the store helper. Static helpers filter, sort and group UserInfo
 * lists by spell name to build display sections.
 */
package com.fenvovel.ttx.data.friend;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.IManager;
import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.config.TNAppStoragePathConfig;
import com.fenvovel.ttx.data.user.SpellnameComparator;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.messenger.store.IChatMessageStorage;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.serviceproxy.DefaultServiceProxyFactory;
import com.fenvovel.ttx.serviceproxy.IErrorMessage;
import com.fenvovel.ttx.serviceproxy.IFriendProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The manager class for friend in the module, keep my friends here
 * 
 * 
 */
public class FriendManager implements Observer, IManager {

    /**
     * callback while send friend request, fail or success.
     * 
     */
    public static interface RelationshipActionListener {
        /**
         * Called once the server accepts an action; newType is the relationship value the callback
         * picks, for example 1 after an accept and 0 after a refuse or delete.
         */
        public void onActionSucced(long userId, int newType);

        /**
         * Used for transport, network and cancel failures, where no result code is available.
         */
        public void onActionFailed();

        /**
         * Used only by the add-friend result mapping, which passes status 2 or 4 as errorCode.
         */
        void onActionFailed(int errorCode);
    }

    /** callback for sync friend with server,fail or success */
    public static interface SyncRelationshipListener {
        public void onSyncDone();

        public void onSyncFail();
    }

    /** callback with the friends of another user, once the server sends them */
    public static interface UserFriendsListener {
        /**
         * Receives the friend list exactly as the server delivered it, so it may be null.
         */
        public void onGotFriends(List<UserInfo> friends);
    }

    /**
     * Combined with DB_MESSAGE_STORE and a user id by getChartMessageStoragePath to give each
     * account its own file.
     */
    public static final String CACHE_PARENT_DIR = "friendmanager";

    public static final String DB_MESSAGE_STORE = "message_store.db";

    /**
     * Ordered upper-case buckets used for grouping; a spell name starting with anything else,
     * lower case included, falls into the '#' group.
     */
    public static final String[] CHARACTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    /**
     * Created eagerly at class load, so getInstance never returns null, but initContext and
     * initMessageStorage still have to run before the instance is usable.
     */
    private static FriendManager instance = new FriendManager();

    private static final int MAX_RECENT_FRIEND_COUNT = 5;

    public static FriendManager getInstance() {
        return instance;
    }

    private Context context;

    private IChatMessageStorage messageStore;

    private FriendStoreHelper helper;

    /**
     * Starts true, so needSyncWithServer reports a sync is due until the first full friend list
     * arrives; logins and relationship changes set it back to true.
     */
    private boolean isDirtyData = true;

    /**
     * Pending listeners by request id; values are SyncRelationshipListener,
     * RelationshipActionListener or UserFriendsListener, and the handler picks the callback with
     * instanceof and removes the entry once it is handled.
     */
    private Map<String, Object> requestIdMapperToListener = new HashMap<String, Object>();

    private ServerResponseHandler serverHandler = new ServerResponseHandler();

    private List<UserInfo> myFriendList = new ArrayList<UserInfo>();

    private List<UserInfo> myInviteList = new ArrayList<UserInfo>();

    private List<UserInfo> myInvitingList = new ArrayList<UserInfo>();

    /**
     * Recent friend ids, newest first, capped at MAX_RECENT_FRIEND_COUNT by addRecentAtFriendId.
     */
    private List<Long> myRecentFriendIdList = new ArrayList<Long>();

    /**
     * SharedPreferences file name; the key below gets the user id appended, so each account keeps
     * its own recent list.
     */
    private static final String RECENT_FRIEND = "recent_friend_ids";

    private static final String RECENT_STORE_KEY = "current_user_id";

    /**
     * Non-null while the login-triggered sync retry chain is active, which stops update from
     * starting a second chain.
     */
    private SyncRelationshipListener autoRetryListener;

    private FriendManager() {

    }

    /**
     * init the context
     * 
     * @param context
     */
    public void initContext(Context context) {
        this.context = context;
        // The login and startup handlers rely on the context stored above to build the per-user
        // friend store.
        TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.login");
        TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.logout");
        TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.badToken");
        TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.startup.done");
        TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.new.friend");
    }

    /**
     * is this user is your friend
     * 
     * @param userId
     * @return
     */
    public boolean isMyFriend(long userId) {
        boolean isFriend = false;
        // Linear scan by user id; returns on the first match and false for an empty list.
        if (myFriendList != null) {
            for (int i = 0; i < myFriendList.size(); i++) {
                UserInfo userInfo = myFriendList.get(i);
                if (userInfo.getUserInfoBean().getUserId() == userId) {
                    return true;
                }
            }
        }
        return isFriend;
    }

    /**
     * sync friend with server
     * 
     * @param listener
     *            while sync done or fail,notiy
     */
    public void syncFriends(SyncRelationshipListener listener) {
        IFriendProxy friendProxy = DefaultServiceProxyFactory.getInstance().createFriendProxy();
        // The answer arrives in onGotFriendList, which replaces both lists and notifies the
        // listener; a failure reaches onSyncFail through handleRequestFailed.
        ITNHttpRequest request = friendProxy.createSyncFriendRequest(0, 0);
        // A null listener still sends the request; the result then updates the lists with nobody
        // notified.
        if (listener != null) {
            requestIdMapperToListener.put(request.getRequestId(), listener);
        }
        friendProxy.sendRequest(request, serverHandler);
    }

    /**
     * get the friends of another user from server
     * 
     * @param userId
     * @param listener
     *            gets the user's friends
     */
    public void getFriendsOfUser(long userId, UserFriendsListener listener) {
        IFriendProxy friendProxy = DefaultServiceProxyFactory.getInstance().createFriendProxy();
        ITNHttpRequest request = friendProxy.createGetFrindRequest(0, 0, userId);
        // Registered unconditionally; onGotFriendListForUser removes it and passes on only that
        // user's friends, leaving this manager's lists untouched.
        requestIdMapperToListener.put(request.getRequestId(), listener);
        friendProxy.sendRequest(request, serverHandler);
    }

    /**
     * send add friend request
     * 
     * @param userId
     * @param comments
     * @param listener
     *            notify request fail or succ.
     */
    public void addFriendRequest(long userId, String comments, RelationshipActionListener listener) {
        IFriendProxy friendProxy = DefaultServiceProxyFactory.getInstance().createFriendProxy();
        // The outcome arrives in onFriendRequestFinish, which maps the server status to
        // onActionSucced or onActionFailed(int).
        ITNHttpRequest request = friendProxy.createAddFriendRequest(userId, comments);
        if (listener != null) {
            requestIdMapperToListener.put(request.getRequestId(), listener);
        }
        friendProxy.sendRequest(request, serverHandler);
    }

    /**
     * add one user as friend
     * 
     * @param userInfo
     */
    public synchronized void addFriend(UserInfo userInfo) {
        // Same as updateFriend, so adding an existing id replaces that entry instead of
        // duplicating it.
        updateFriend(userInfo);
    }

    public synchronized void updateFriend(UserInfo userInfo) {
        // Replace by id: the old entry is dropped and the new one appended, so an update moves the
        // friend to the end of the list.
        for (int i = 0; i < myFriendList.size(); i++) {
            UserInfo exist = myFriendList.get(i);
            if (exist.getUserInfoBean().getUserId() == userInfo.getUserInfoBean().getUserId()) {
                myFriendList.remove(i);
                break;
            }
        }
        myFriendList.add(userInfo);
        try {
            // Needs the helper created by initMessageStorage; any exception is printed and
            // swallowed, and the in-memory list keeps the change either way.
            helper.addFriend(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * delete this friend
     * 
     * @param userInfo
     */
    public synchronized void deleteFriend(UserInfo userInfo) {
        // Removes by id from memory and from the store; an unknown id changes nothing.
        removeFromFriendList(userInfo.getUserInfoBean().getUserId());
    }

    /**
     * add this user in invitation list
     * 
     * @param user
     */
    public synchronized void addInviting(UserInfo user) {
        // No duplicate check, so adding the same user twice lists it twice.
        myInvitingList.add(user);
    }

    /**
     * update inviting
     * 
     * @param userId
     */
    public synchronized void updateInviting(long userId) {
        UserInfo found = null;
        // Moves the first user with this id from the inviting list to the friend list; only the
        // in-memory lists change here.
        for (UserInfo user : myInvitingList) {
            if (user.getUserInfoBean().getUserId() == userId) {
                found = user;
                break;
            }
        }
        if (found != null) {
            myInvitingList.remove(found);
            myFriendList.add(found);
        }
    }

    /**
     * get all friend list
     * 
     * @param includeBuddy
     *            if include buddy list
     * @return
     */
    public synchronized List<UserInfo> getAllFriends(boolean includeBuddy) {
        // Both branches return a new list, so callers can modify it without touching myFriendList;
        // without buddies only entries with relationship type 1 are kept.
        return includeBuddy ? new ArrayList<UserInfo>(myFriendList) : pickUpFriend(myFriendList, 1);
    }

    /**
     * find this friend
     * 
     * @param userId
     * @return the user
     */
    public synchronized UserInfo findFriendById(long userId) {
        // Returns the cached UserInfo object itself, so changes to it show in the friend list.
        if (myFriendList != null) {
            for (UserInfo user : myFriendList) {
                if (user.getUserInfoBean().getUserId() == userId) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * for some case, we don't know id, but we know nick name of friend, so use
     * this
     * 
     * @param nickName
     *            the nick name of friend
     * @return
     */
    public synchronized UserInfo findFriendByNickname(String nickName) {
        // A null nickname finds nothing; with duplicate nicknames the first in list order wins.
        if (myFriendList != null && nickName != null) {
            for (UserInfo user : myFriendList) {
                if (nickName.equals(user.getUserInfoBean().getNickName())) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * post an notification while changed any relationship of my friend!
     * 
     * @param user
     * @param newType
     */
    public void notifyRelationShipChange(UserInfo user, int newType) {
        // The dirty flag is set even for a null user, as when a deleted id was not in the local
        // list; only a non-null user gets its type changed and a notification posted.
        isDirtyData = true;
        if (user != null) {
            user.getUserInfoBean().setRelationShipType(newType);
            TNMessageCenter.defaultMessageCenter()
                    .postNotification("ttx.notification.relationship.change", user);
        }
    }

    public IChatMessageStorage getMessageStorage() {
        return messageStore;
    }

    /**
     * initial message storage
     * 
     * @param store
     */
    public synchronized void initMessageStorage(long userId, IChatMessageStorage store) {
        // Rebuilds the helper for this user and replaces the friend and invite lists with stored
        // data, discarding what was cached for the previous user; the inviting and recent lists
        // are left as they are.
        this.messageStore = store;
        helper = new FriendStoreHelper(context, userId);
        myFriendList.clear();
        myFriendList.addAll(helper.getFriendList());
        myInviteList.clear();
        myInviteList.addAll(helper.getInvitedList());
    }

    /**
     * check if sync with server needed
     * 
     * @return
     */
    public boolean needSyncWithServer() {
        return isDirtyData;
    }

    private synchronized List<UserInfo> pickUpFriend(List<UserInfo> allFriend, int relationship) {
        // Returns a new list of the entries whose relationship type equals the given value, in
        // original order.
        List<UserInfo> friendList = new ArrayList<UserInfo>();
        for (UserInfo userInfo : allFriend) {
            if (relationship == userInfo.getUserInfoBean().getRelationShipType()) {
                friendList.add(userInfo);
            }
        }
        return friendList;
    }

    public synchronized List<UserInfo> getBuddyList() {
        // Buddies are friend-list entries with relationship type 2.
        return pickUpFriend(myFriendList, 2);
    }

    public synchronized List<UserInfo> getInviterList() {
        return new ArrayList<UserInfo>(myInviteList);
    }

    public synchronized int getInviterListSize() {
        return myInviteList.size();
    }

    /**
     * accept the invitation and add this user as your friend after response
     * success
     * 
     * @param userId
     * @param listener
     *            listener for response!
     */
    public synchronized void acceptFriend(long userId, RelationshipActionListener listener) {
        // A successful accept reaches onFriendAccepted, which moves the user from the invite list
        // to the friend list.
        IFriendProxy friendProxy = DefaultServiceProxyFactory.getInstance().createFriendProxy();
        ITNHttpRequest request = friendProxy.createAcceptFriendRequest(userId);
        // The accept, refuse and delete callbacks update the local lists only when they find a
        // listener for the request id, so with a null listener the lists stay unchanged even after
        // the server succeeds.
        if (listener != null) {
            requestIdMapperToListener.put(request.getRequestId(), listener);
        }
        friendProxy.sendRequest(request, serverHandler);
    }

    /**
     * refuse friend in friend manager db, and remove this invite early while
     * response success
     * 
     * @param userId
     * @param listener
     */
    public synchronized void refuseFriend(long userId, RelationshipActionListener listener) {
        // Success lands in onFriendRefused, which drops the invite from memory and the store.
        IFriendProxy friendProxy = DefaultServiceProxyFactory.getInstance().createFriendProxy();
        ITNHttpRequest request = friendProxy.createRefuseFriendRequest(userId);
        if (listener != null) {
            requestIdMapperToListener.put(request.getRequestId(), listener);
        }
        friendProxy.sendRequest(request, serverHandler);
    }

    /**
     * delete this friend in friend manager db!
     * 
     * @param userId
     * @param listener
     *            request status.
     */
    public synchronized void deleteFriend(long userId, RelationshipActionListener listener) {
        // Success lands in onDelFriendRequestSucced, which removes the friend locally and posts a
        // relationship change.
        IFriendProxy friendProxy = DefaultServiceProxyFactory.getInstance().createFriendProxy();
        ITNHttpRequest request = friendProxy.createDelFriendRequest(userId);
        if (listener != null) {
            requestIdMapperToListener.put(request.getRequestId(), listener);
        }
        friendProxy.sendRequest(request, serverHandler);
    }

    private synchronized UserInfo removeFromFriendList(long userId) {
        // Returns the removed entry, or null if the id is absent, so the delete callback can post
        // the change with the old user object.
        UserInfo deleted = null;
        for (int i = 0; i < myFriendList.size(); i++) {
            UserInfo friend = myFriendList.get(i);
            if (friend.getUserInfoBean().getUserId() == userId) {
                deleted = myFriendList.remove(i);
                helper.deleteFriend(userId);
                break;
            }
        }
        return deleted;
    }

    private synchronized void removeFromInviteList(long userId) {
        for (int i = 0; i < myInviteList.size(); i++) {
            UserInfo friend = myInviteList.get(i);
            if (friend.getUserInfoBean().getUserId() == userId) {
                myInviteList.remove(i);
                helper.deleteInvite(userId);
                break;
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only message-center notifications are handled; other payloads are ignored.
        if (data instanceof TNMessageCenter.ITnNotification) {
            TNMessageCenter.ITnNotification notification = (TNMessageCenter.ITnNotification) data;
            if ("ttx.notification.logout".equals(notification.getName())
                    || "ttx.notification.badToken".equals(notification.getName())) {
                // reset the retry listener
                autoRetryListener = null;
            } else if ("ttx.notification.login".equals(notification.getName())
                    || "ttx.notification.startup.done".equals(notification.getName())) {
                // The notification object must be a Long user id; a null would fail on unboxing.
                long userId = (Long) notification.getObejct();
                if (messageStore != null) {
                    // Points the chat message store at this user's file before the friend store is
                    // rebuilt for the same id.
                    messageStore.resetStoragePath(getChartMessageStoragePath(userId));
                }
                initMessageStorage(userId, messageStore);
                isDirtyData = true;
                // sync with server
                if ("ttx.notification.login".equals(notification.getName())) {
                    // If a retry chain from an earlier login is still running, no new one is
                    // started.
                    if (autoRetryListener == null) {
                        autoRetryListener = new SyncRelationshipListener() {

                            int retryTimes;

                            @Override
                            public void onSyncFail() {
                                // The counter lives in this one listener, which is passed to every
                                // retry: the first failure makes it 1 and the seventh makes it 7,
                                // ending the chain after six retries, seven attempts in all.
                                retryTimes++;
                                if (retryTimes > 6) {
                                    autoRetryListener = null;
                                } else {
                                    try {
                                        // Waits five seconds on whichever thread delivered the
                                        // failure callback before resending.
                                        Thread.sleep(5000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    syncFriends(autoRetryListener);
                                }
                            }

                            @Override
                            public void onSyncDone() {
                                // Clearing the field lets the next login start a fresh chain.
                                autoRetryListener = null;
                            }
                        };
                        syncFriends(autoRetryListener);
                    }
                }
            } else if ("ttx.notification.new.friend".equals(notification.getName())) {
                // A new-friend notice triggers a one-off sync without a listener; the result still
                // replaces the lists.
                syncFriends(null);
            }

        }
    }

    private synchronized UserInfo deleteFromInviteList(long userId) {
        // Removes from memory only, unlike removeFromInviteList which also deletes from the store;
        // returns the user so the accept callback can add it as a friend.
        for (UserInfo user : myInviteList) {
            if (user.getUserInfoBean().getUserId() == userId) {
                myInviteList.remove(user);
                return user;
            }
        }
        return null;
    }

    /**
     * get the db file name for message store on rom with the specified user id.
     * currently the parent dir is CACHE_PARENT_DIR
     * 
     * @return
     */
    public final static String getChartMessageStoragePath(long userId) {
        // Resolves message_store.db under the friendmanager directory for this user id through
        // TNAppStoragePathConfig.
        return TNAppStoragePathConfig.getRomPrivateFile(CACHE_PARENT_DIR, DB_MESSAGE_STORE, userId).getAbsolutePath();
    }

    /**
     * get sorted friends filtered by the prefix of their spell name, sorted
     * with {@link SpellnameComparator#SpellnameComparator(boolean)}.
     * 
     * @param spellPrefix
     *            - the spell name prefix which can be null or empty. A null or
     *            empty prefix picks the friends whose spell name is blank or
     *            doesn't start with the A-Z characters.
     * @param userList
     *            - the specified users list to filter with the spell name of
     *            the user object in it.
     * @return
     */
    public final static List<UserInfo> filterFriendBySpell(String spellPrefix, List<UserInfo> userList) {
        final List<UserInfo> list = new LinkedList<UserInfo>();

        // A null or empty prefix selects the '#' bucket through isSpecialSpell; otherwise
        // startsWith is case-sensitive, so prefix 'B' matches 'Bo' but not 'bo'.
        if (spellPrefix == null || spellPrefix.length() == 0) {
            for (UserInfo f : userList) {
                String spell = f.getUserInfoBean().getSpellName();
                if (isSpecialSpell(spell)) {
                    list.add(f);
                }
            }
        } else {
            for (UserInfo f : userList) {
                String spell = f.getUserInfoBean().getSpellName();
                if (spell != null && spell.startsWith(spellPrefix)) {
                    list.add(f);
                }
            }
        }

        if (list.size() > 0) {
            // Sorted ascending; an empty result skips the sort.
            sortBySpellName(list, false);
        }

        return list;
    }

    /**
     * group the friends by the spell name in ascending order.
     * 
     * 
     * @param userList
     * @param groupTitle
     * @param groupElements
     */
    public final static void groupFriend(List<UserInfo> userList, List<String> groupTitle,
            List<List<UserInfo>> groupElements) {
        // Appends to the caller's lists without clearing them: '#' first, then A to Z, leaving out
        // empty groups. For spell names 'Ann', 'Bob' and '9x' the titles become '#', 'A', 'B'.
        List<UserInfo> list = filterFriendBySpell(null, userList);
        if (list.size() > 0) {
            groupTitle.add("#");
            groupElements.add(list);
        }
        for (String n : CHARACTERS) {
            list = filterFriendBySpell(n, userList);
            if (list.size() > 0) {
                groupTitle.add(n);
                groupElements.add(list);
            }
        }
    }

    /**
     * check if the spell name is blank or doesn't start with the A-Z
     * characters.
     * 
     * @param spell
     * @return
     */
    private final static boolean isSpecialSpell(String spell) {
        // Null or blank counts as special; otherwise the name is filed under a letter only when
        // its first character is an upper-case A to Z.
        if (!StringUtil.isBlank(spell)) {
            for (String n : CHARACTERS) {
                if (spell.startsWith(n)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * sort the friends by their spell names
     * 
     * @param list
     * @param desc
     */
    public final static void sortBySpellName(List<UserInfo> list, boolean desc) {
        Collections.sort(list, new SpellnameComparator(desc));
    }

    /**
     * store current user recent friends in SharedPreferences and clear them
     * from memory
     */
    public synchronized void storeRecentFriend() {
        // Each id is followed by ';', so ids 12 and 7 are written as '12;7;'; the memory list is
        // then cleared, so loadRecentFriend must run before it is used again.
        StringBuffer stringBuffer = new StringBuffer();
        for (long id : myRecentFriendIdList) {
            stringBuffer.append(id);
            stringBuffer.append(";");
        }
        long userId = ContextManager.getInstance().getCurrentUserId();
        SharedPreferences settings = context.getSharedPreferences(RECENT_FRIEND, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The key is the prefix followed by the current user id, for example current_user_id42 for
        // user 42.
        editor.putString(RECENT_STORE_KEY + String.valueOf(userId), stringBuffer.toString());
        // commit writes synchronously before the in-memory list is cleared.
        editor.commit();
        myRecentFriendIdList.clear();
    }

    /**
     * load current user recent friends from SharedPreferences
     */
    public synchronized void loadRecentFriend() {
        myRecentFriendIdList.clear();
        long userId = ContextManager.getInstance().getCurrentUserId();
        SharedPreferences settings = context.getSharedPreferences(RECENT_FRIEND, Context.MODE_PRIVATE);
        // A missing key leaves the list empty; empty pieces from the split are skipped, so '12;7;'
        // yields [12, 7], and a non-numeric piece throws NumberFormatException.
        String ids = settings.getString(RECENT_STORE_KEY + String.valueOf(userId), null);
        if (ids != null) {
            String[] idArray = ids.split(";");
            for (int i = 0; i < idArray.length; i++) {
                if (idArray[i].length() > 0) {
                    myRecentFriendIdList.add(Long.valueOf(idArray[i]));
                }
            }
        }

    }

    /**
     * put this friend at the head of the recent friends, keeping at most
     * MAX_RECENT_FRIEND_COUNT of them
     * 
     * @param userId
     */
    public synchronized void addRecentAtFriendId(long userId) {
        // remove contain to order
        if (myRecentFriendIdList.contains(userId)) {
            // The cast makes this remove the Long value rather than the element at index userId.
            myRecentFriendIdList.remove((Long) userId);
        }
        // With [5,4,3,2,1], adding 9 gives [9,5,4,3,2,1] and the oldest, 1, is dropped; re-adding
        // an id already present just moves it to the front.
        myRecentFriendIdList.add(0, userId);
        if (myRecentFriendIdList.size() > MAX_RECENT_FRIEND_COUNT) {
            myRecentFriendIdList.remove(myRecentFriendIdList.size() - 1);
        }
    }

    /**
     * group the recent chat friends if needed
     * 
     * @param userList
     * @param groupTitle
     * @param groupElements
     */
    public synchronized void groupRecentFriend(List<UserInfo> userList, List<String> groupTitle,
            List<List<UserInfo>> groupElements) {
        List<UserInfo> list = new ArrayList<UserInfo>();
        for (UserInfo user : userList) {
            // Keeps the given users whose ids are recent; the loop below then orders them by
            // recency instead of by userList order.
            if (myRecentFriendIdList.contains(user.getUserInfoBean().getUserId())) {
                list.add(user);
            }
        }

        List<UserInfo> recentFriend = new ArrayList<UserInfo>();
        for (long id : myRecentFriendIdList) {
            for (UserInfo user : list) {
                if (id == user.getUserInfoBean().getUserId()) {
                    recentFriend.add(user);
                }
            }
        }

        // The recent group is always added, even when empty, and its title comes from resources,
        // so context must already be set.
        groupTitle.add(context.getString(R.string.friend_manager_recent_list));
        groupElements.add(recentFriend);
    }

    /**
     * remove the recent friends from the friend list
     * 
     * @param userList
     * @param recentList
     * @return
     */
    public static List<UserInfo> filterRecentFriend(List<UserInfo> userList, List<UserInfo> recentList) {
        List<UserInfo> groupList;
        // With no recent users the same userList instance is returned, not a copy; otherwise
        // membership is decided by UserInfo.equals.
        if (recentList == null || recentList.size() == 0) {
            groupList = userList;
        } else {
            groupList = new ArrayList<UserInfo>();
            for (UserInfo user : userList) {
                if (!recentList.contains(user)) {
                    groupList.add(user);
                }
            }
        }
        return groupList;
    }

    /**
     * group the friends by the spell name in ascending order if needed.
     * 
     * 
     * @param userList
     * @param groupTitle
     * @param groupElements
     */
    public void groupFriendOneSection(List<UserInfo> userList, List<String> groupTitle,
            List<List<UserInfo>> groupElements) {
        List<UserInfo> notRecentfriendList = new ArrayList<UserInfo>();
        // Builds the same '#' then A to Z order as groupFriend but flattens it into a single
        // section under the friend_list title, with no per-letter headers.
        List<UserInfo> list = filterFriendBySpell(null, userList);
        notRecentfriendList.addAll(list);
        for (String n : CHARACTERS) {
            list = filterFriendBySpell(n, userList);
            notRecentfriendList.addAll(list);
        }
        groupTitle.add(context.getString(R.string.friend_list));
        groupElements.add(notRecentfriendList);
    }

    @Override
    public boolean isMemoryReleased() {
        // Reports released only before initContext or if the friend list reference is gone.
        return context == null || myFriendList == null;
    }

    @Override
    public void clear() {
    }

    /**
     * the response handler for server request of friend!
     * 
     * 
     */
    private class ServerResponseHandler implements IFriendProxy.ISyncFriendCallback,
            IFriendProxy.IAcceptFriendCallback, IFriendProxy.IDeleteFriendCallback,
            IFriendProxy.IRefuseFriendCallback, IFriendProxy.ISearchFriendCallback,
            IFriendProxy.IAddFriendCallback {

        @Override
        public void onTransactionFinish(String response) {

        }

        @Override
        public void onTransactionError(String requestId, IErrorMessage error) {
            // Transport errors, network errors and cancels all end in handleRequestFailed.
            handleRequestFailed(requestId);
        }

        /**
         * @param requestId
         */
        private void handleRequestFailed(String requestId) {
            Object listener = requestIdMapperToListener.get(requestId);

            // Sync and action listeners are removed before being notified, so each failure reaches
            // a listener at most once; action listeners get the no-argument onActionFailed.
            if (listener instanceof SyncRelationshipListener) {
                requestIdMapperToListener.remove(requestId);
                ((SyncRelationshipListener) listener).onSyncFail();
            } else if (listener instanceof RelationshipActionListener) {
                requestIdMapperToListener.remove(requestId);
                ((RelationshipActionListener) listener).onActionFailed();
            }
        }

        @Override
        public void onNetworkError(String requestId, IErrorMessage error) {
            handleRequestFailed(requestId);
        }

        @Override
        public void onTransactionCancel(String url) {
            handleRequestFailed(url);
        }

        @Override
        public void onTransactionStart(String requestId) {
        }

        @Override
        public void onProgressUpdate(String requestId, int percent) {

        }

        @Override
        public void onGotFriendList(String requestId, List<UserInfo> frdList, List<UserInfo> invtList) {
            // A full sync replaces the list objects with the server's lists instead of copying
            // into them and clears the dirty flag; null lists become empty ones.
            isDirtyData = false;
            myFriendList = frdList == null ? new ArrayList<UserInfo>() : frdList;
            myInviteList = invtList == null ? new ArrayList<UserInfo>() : invtList;
            Object listener = requestIdMapperToListener.get(requestId);
            // The listener hears onSyncDone before the new lists are persisted.
            if (listener instanceof SyncRelationshipListener) {
                requestIdMapperToListener.remove(requestId);
                ((SyncRelationshipListener) listener).onSyncDone();
            }
            // Before initMessageStorage there is no helper, so the lists stay in memory only.
            if (helper != null) {
                helper.updateFriendList(myFriendList);
                helper.updateInviteList(myInviteList);
            }
        }

        @Override
        public void onGotFriendListForUser(String requestId, List<UserInfo> frdList, List<UserInfo> invtList) {
            // The entry is removed whatever its type; only that user's friend list is passed on,
            // and the invite list is ignored.
            Object listener = requestIdMapperToListener.remove(requestId);
            if (listener instanceof UserFriendsListener) {
                ((UserFriendsListener) listener).onGotFriends(frdList);
            }
        }

        @Override
        public void onFriendAccepted(String requestId, long userId) {
            Object listener = requestIdMapperToListener.get(requestId);
            // The listener gets type 1 first, then the user moves from invites to friends; a user
            // missing from the invite list is not added.
            if (listener instanceof RelationshipActionListener) {
                requestIdMapperToListener.remove(requestId);
                ((RelationshipActionListener) listener).onActionSucced(userId, 1);
                UserInfo user = deleteFromInviteList(userId);
                if (user != null) {
                    addFriend(user);
                }
            }
        }

        @Override
        public void onFriendRefused(String requestId, long userId) {
            Object listener = requestIdMapperToListener.get(requestId);
            if (listener instanceof RelationshipActionListener) {
                requestIdMapperToListener.remove(requestId);
                // The invite leaves memory and the store before the listener is told with type 0.
                removeFromInviteList(userId);
                ((RelationshipActionListener) listener).onActionSucced(userId, 0);
                deleteFromInviteList(userId);
            }
        }

        @Override
        public void onDelFriendRequestSucced(String requestId, long userId) {
            Object listener = requestIdMapperToListener.get(requestId);
            // The entry is removed whatever its type; the local delete and the change notification
            // happen only with a RelationshipActionListener.
            requestIdMapperToListener.remove(requestId);
            if (listener instanceof RelationshipActionListener) {
                UserInfo user = removeFromFriendList(userId);
                notifyRelationShipChange(user, 0);
                ((RelationshipActionListener) listener).onActionSucced(userId, 0);
            }
        }

        @Override
        public void onFriendRequestFinish(String requestId, long userId, int resultStatus) {
            Object listener = requestIdMapperToListener.get(requestId);
            requestIdMapperToListener.remove(requestId);
            if (listener instanceof RelationshipActionListener) {
                // map the add friend result status to the listener callbacks
                switch (resultStatus) {
                case 1:
                    ((RelationshipActionListener) listener).onActionSucced(userId, 3);
                    break;
                case 2:
                    ((RelationshipActionListener) listener).onActionFailed(resultStatus);
                    break;
                case 3:
                    ((RelationshipActionListener) listener).onActionSucced(userId, 1);
                    break;
                case 4:
                    ((RelationshipActionListener) listener).onActionFailed(resultStatus);
                    break;

                default:
                    break;
                }
            }
        }
    }
}
