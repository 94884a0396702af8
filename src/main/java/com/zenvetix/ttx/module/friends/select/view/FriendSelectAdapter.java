/*
 * Extends the sectioned friend adapter with a multi-select set of user ids and its own grouping of
 * the shown rows. The selection is kept only as ids, so it survives refiltering and can be set
 * before friends load; getSelectedUsers turns the ids back into friends. doFilter rebuilds the
 * sections from the keyword: the first group goes in as the recent friends, and the rest follow in
 * one section.
 */
package com.zenvetix.ttx.module.friends.select.view;

import com.zenvetix.ttx.module.friends.manage.view.SectionFriendAdapter;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.user.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FriendSelectAdapter extends SectionFriendAdapter {
	
	/**
	 * Because this is a set, adding an id that is already selected changes nothing, and toggling
	 * flips membership.
	 */
	private Set<Long> selectedList = new HashSet<Long>();

	public void updateSelectedList(List<Long> selectIds){
		if(selectIds != null){
			selectedList.addAll(selectIds);
		}
	}
	/**
	 * Each slot holds the friend of one selected id (null for an id of no friend), in hash set order.
	 */
	public UserInfo[] getSelectedUsers(){
		Iterator<Long> it = selectedList.iterator();
		UserInfo[] users = new UserInfo[selectedList.size()];
		int i = 0;
		while(it.hasNext()){
			// Looked up among all friends: findUserById sees only those the filter shows.
			long userId = it.next();
			for(UserInfo user : myFriends){
				if(user.getUserInfoBean().getUserId() == userId){
					users[i] = user;
				}
			}
			i++;
		}
		return users;
	}

	public boolean isCurrentSelected(long userId){
		return selectedList.contains(userId);
	}

	public void toggleSelect(long userId){
		if(selectedList.contains(userId)){
			selectedList.remove(userId);
		}else{
			selectedList.add(userId);
		}
	}

	@Override
	protected void doFilter(String keyword) {
		// Both the filtered list and the sections are cleared before rebuilding, so nothing from
		// the previous keyword remains.
		filteredList.clear();

		boolean inFilterMode = false;
		if(keyword != null && keyword.length() != 0) {
			inFilterMode = true;
			for(UserInfo userInfo : myFriends) {
				if(userInfo.isNameMatch(keyword)) {
					filteredList.add(userInfo);
				}
			}
		} else {
			filteredList.addAll(myFriends);
		}

		clearData();

        List<String> groupTitles = new ArrayList<String>();
        List<List<UserInfo>> groupElements = new ArrayList<List<UserInfo>>();

		FriendManager.getInstance().groupRecentFriend(filteredList, groupTitles, groupElements);

        // The first group is passed in as the recent friends, so groupRecentFriend must have added
        // at least one group or get(0) throws.
        List<UserInfo> notRecentList = FriendManager.filterRecentFriend(filteredList, groupElements.get(0));
		FriendManager.getInstance().groupFriendOneSection(notRecentList, groupTitles, groupElements);

        int index = 0;
        for (String s : groupTitles) {
            // While a keyword is active the titles are null, so the matches show without section
            // headers.
            addSection(inFilterMode ? null : s, groupElements.get(index++));
        }
	}
}
