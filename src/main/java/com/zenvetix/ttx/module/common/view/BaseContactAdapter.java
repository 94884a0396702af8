package com.zenvetix.ttx.module.common.view;

import android.widget.BaseAdapter;

import com.fenvovel.ttx.data.user.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base Adapter to render friends and inviters, filtered by a keyword on their
 * preferred alias.
*/
public abstract class BaseContactAdapter extends BaseAdapter {

	// list of contacts. UserInfo is used as the data structure
	protected List<UserInfo> myFriends = new ArrayList<UserInfo>();
	protected List<UserInfo> myInviters = new ArrayList<UserInfo>();

	private String lastKeyword = "";
	// the view list for rendering the filtered contacts
	protected List<UserInfo> filteredList = new ArrayList<UserInfo>();

	/**
	 * The given lists are kept by reference, not copied. The filter is reapplied with the last
	 * keyword so new data keeps the current search.
	 */
	public final void updateData(List<UserInfo> friendList, List<UserInfo> inviterList) {
		myFriends = friendList;
		myInviters = inviterList;
		doFilter(lastKeyword);
		this.notifyDataSetChanged();
	}

	/**
	 * change input key for contact filter, which was based on the local cached contacts list
	 * 
	 */
	public final void updateFilter(String keywordInput) {
		// A null keyword is stored as empty, and an empty keyword shows every contact.
		lastKeyword = keywordInput == null ? "" : keywordInput;
		doFilter(lastKeyword);
		this.notifyDataSetChanged();

	}

	@Override
	public final int getCount() {
		return filteredList.size();
	}

	@Override
	public final Object getItem(int position) {
		// Null only when nothing matches. Any other out-of-range position throws from List.get.
		return filteredList.size() == 0 ? null : filteredList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		UserInfo s = (UserInfo) this.getItem(position);
		// 0 stands for "no item".
		return s == null ? 0 : s.getUserInfoBean().getUserId();
	}

	public UserInfo findUserById(long uId) {
		for (UserInfo u : filteredList) {
			if (u.getUserInfoBean().getUserId() == uId) {
				return u;
			}
		}

		return null;
	}

	/**
	 * filter contacts which matched the current key, and add to the view data source
	 * 
	 * @param currentKey
	 *            input key for filter contacts
	 */
	protected void doFilter(String currentKey) {
		filteredList.clear();
		// Inviters always come before friends. A key matches when it is a case-sensitive substring
		// of the preferred alias.
		if (currentKey != null && currentKey.length() != 0) {
			// goes through all contacts for each filter change
			for (UserInfo c : myInviters) {
				// Contacts without a preferred alias never match a non-empty key.
				if (c.getUserInfoBean().getAliasPreferred() != null &&
						c.getUserInfoBean().getAliasPreferred().contains(currentKey)) {
					filteredList.add(c);
				}
			}

			// goes through all contacts for each filter change
			for (UserInfo c : myFriends) {
				if (c.getUserInfoBean().getAliasPreferred() != null &&
						c.getUserInfoBean().getAliasPreferred().contains(currentKey)) {
					filteredList.add(c);
				}
			}
		} else {
			filteredList.addAll(myInviters);
			filteredList.addAll(myFriends);
		}

	}

}
