/*
 * Keeps one user's friend list and invite list as JSON in two SqliteStore files whose names end
 * with that user's id, so each account has its own pair. The update methods wipe a store and
 * rewrite it, with each entry keyed by user id. addFriend, deleteFriend and deleteInvite touch
 * single keys. getFriendList and getInvitedList both rebuild UserInfo objects through getList. The
 * constructor opens both stores, which every other method needs.
 */
package com.fenvovel.ttx.data.friend;

import android.content.Context;

import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.store.impl.SqliteStore;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;

public class FriendStoreHelper {

	private static final String INVIRE_STORE_DB_FILE = "friendmanager_invited_list";
	private static final String FRIEND_STORE_DB_FILE = "friendmanager_friend_list";
	private static final String CACHE_PARENT = "friendlistcache";

	private SqliteStore friendStore;
	private SqliteStore inviteStore;

	private String ENCODING = "UTF-8";

	FriendStoreHelper(Context c,long uid) {
		initStore(c, uid);
	}

	/**
	 * Names get "_" plus the uid, so uid 42 gives friendmanager_friend_list_42; calling this again
	 * replaces both store references.
	 */
	void initStore(Context context, long uid) {
			friendStore = new SqliteStore(context, FRIEND_STORE_DB_FILE + "_"
					+ uid, 200);
			inviteStore = new SqliteStore(context, INVIRE_STORE_DB_FILE + "_"
					+ uid, 200);
	}

	public void clearDb() {
			friendStore.destroy();
			inviteStore.destroy();
	}

	public void updateFriendList(List<UserInfo> friendList) {
		try {
			// Old contents go first, so a null list leaves the store empty rather than unchanged,
			// and a failure partway leaves it partly filled with only a stack trace printed.
			friendStore.destroy();
			if (friendList != null) {
				// The loop walks a snapshot copied here rather than the caller's list itself.
				List<UserInfo> iterateList = new ArrayList<UserInfo>(
						friendList);
				for (UserInfo item : iterateList) {
					UserInfoBean ubean = item.getUserInfoBean();
					friendStore.put(ubean.getUserId(), item.toJsonString()
							.getBytes());
				}
			}
		} catch (Exception e) {
			// ignore the exception
			e.printStackTrace();
		}
	}

	public void addFriend(UserInfo user) {
		friendStore.put(user.getUserInfoBean().getUserId(), user
				.toJsonString().getBytes());
	}

	public void updateInviteList(List<UserInfo> inviteList) {
		try {
			inviteStore.destroy();
			if (inviteList != null) {
				List<UserInfo> iterateList = new ArrayList<UserInfo>(
						inviteList);
				for (UserInfo item : iterateList) {
					UserInfoBean ubean = item.getUserInfoBean();
					inviteStore.put(ubean.getUserId(), item.toJsonString()
							.getBytes());
				}
			}
		} catch (Exception e) {
			// ignore the exception
			e.printStackTrace();
		}
	}

	public List<UserInfo> getFriendList() {
		return getList(friendStore);
	}

	private List<UserInfo> getList(SqliteStore store) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		long[] keys = store.allKeys();
		for (long k : keys) {
			try {

				// Each entry is decoded as UTF-8 JSON into a UserInfoBean; any entry whose read or
				// parse throws is skipped, so the result can be shorter than allKeys().
				byte[] ubytes = store.get(k);
				UserInfoBean ubItem = JsonSerializer.getInstance().fromJsonString(
						new String(ubytes, ENCODING),UserInfoBean.class);
				list.add(new UserInfo(ubItem));

			} catch (Throwable e) {
				// skip entries that cannot be read or parsed
			}

		}
		return list;
	}

	public List<UserInfo> getInvitedList() {
		return getList(inviteStore);
	}

	public void deleteInvite(long id) {
		inviteStore.remove(id);
	}

	public void deleteFriend(long id) {
		friendStore.remove(id);
	}
}
