/*
 * Backs a list of suggested users that grows page by page and can end in an extra row for loading
 * more. updateSuggestionList appends each new batch and sets the row count, which is one more than
 * the stored users when more can be fetched. getItem returns null and getItemId returns -1 for
 * that extra row, and getView tells it apart by position alone. User rows show the nickname, the
 * avatar, and either an added-friend label or the time since the user was last updated.
 */
package com.zenvetix.ttx.module.friends.search.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.TextUtil;
import com.fenvovel.ttx.data.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter for suggestion list
 * 
 */
public class SuggestionAdapter extends BaseAdapter {

	/**
	 * Holds every user added so far; updateSuggestionList only appends, so earlier pages stay in
	 * place.
	 */
	private List<UserInfo> suggestionList = new ArrayList<UserInfo>();
	/**
	 * Number of rows the list shows; it stays 0 until the first update, so nothing is drawn before
	 * then.
	 */
	int count;

	public void updateSuggestionList(List<UserInfo> suggestionList, boolean hasMore) {

		// A null batch adds nothing but still recomputes the count and refreshes, so a caller can
		// change only hasMore.
		if (suggestionList != null) {
			for (int i = 0; i < suggestionList.size(); i++) {
				this.suggestionList.add(suggestionList.get(i));
			}
		}
		count = this.suggestionList.size();
		// For example, 20 stored users with more available give 21 rows, and the last one is the
		// load-more row at position 20.
		if (hasMore) {
			count++;
		}
		notifyDataSetChanged();
	}

	/**
	 * return the count of suggestions in list
	 * 
	 * @return
	 */
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position < suggestionList.size() ? suggestionList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return getItem(position) != null ? ((UserInfo) getItem(position)).getUserInfoBean().getUserId() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemWrapper = convertView;
		// This is null on the load-more row, but it is only read in the branch for user rows.
		final UserInfo userAtPos = (UserInfo) getItem(position);
		if (itemWrapper == null) {
			itemWrapper = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_result_list_item, null);
		}

		// A recycled row may come from either kind of row, so both branches set both visibilities.
		if (position == suggestionList.size()) {
			itemWrapper.findViewById(R.id.friend_result_item_wrapper).setVisibility(View.GONE);
			itemWrapper.findViewById(R.id.info_view_more).setVisibility(View.VISIBLE);
		} else {
			itemWrapper.findViewById(R.id.friend_result_item_wrapper).setVisibility(View.VISIBLE);
			itemWrapper.findViewById(R.id.info_view_more).setVisibility(View.GONE);
			LazyLoadingImageView logo = (LazyLoadingImageView) itemWrapper.findViewById(R.id.person_logo);
			TextView text = (TextView) itemWrapper.findViewById(R.id.person_nickname);
			TextView view = (TextView) itemWrapper.findViewById(R.id.person_change_relation);
			text.setText(userAtPos.getUserInfoBean().getAliasPreferred());
			// The row is reset to the default avatar before this user's photo is requested, so a
			// recycled row starts from the default picture rather than the last user's.
			logo.setImageResource(R.drawable.default_avatar_icon);
			logo.setImage(LazyLoadingImageView.TYPE_USER_ICON, userAtPos.getUserInfoBean().getPhoto());
			logo.register();
			TextView changeRelationText = (TextView) itemWrapper.findViewById(R.id.person_change_relation);
			// Type 1 shows the added label; every other type hides the indicator and shows how
			// long ago the user was last updated.
			if (userAtPos.getUserInfoBean().getRelationShipType() == 1) {
				changeRelationText.setText(R.string.added_friend);
			} else {
				itemWrapper.findViewById(R.id.relation_indicator).setVisibility(View.INVISIBLE);
				changeRelationText.setText(TextUtil.timeTillNow(userAtPos.getUserInfoBean().getLastUpdated(),
						changeRelationText.getContext(), true));
			}

		}
		return itemWrapper;
	}


	/**
	 * set text for action discription according to relationship type.
	 * 
	 * @param user
	 * @param textView
	 */
	private void getRelationAction(UserInfo user, TextView textView) {

		// Types 1 to 7 each map to their own label, and any other value falls back to the
		// add-friend request text.
		int resId = R.string.add_friend_request;
		switch (user.getUserInfoBean().getRelationShipType()) {
		case 1:
			resId = R.string.relation_friend;
			break;
		case 2:
			resId = R.string.relation_buddy;
			break;
		case 3:
			resId = R.string.relation_inviting_friend;
			break;
		case 4:
			resId = R.string.relation_invited_friend;
			break;
		case 5:
			resId = R.string.relation_inviting_buddy;
			break;
		case 6:
			resId = R.string.relation_invited_buddy;
			break;
		case 7:
			resId = R.string.relation_self;
			break;
		default:
			resId = R.string.add_friend_request;
			break;
		}
		textView.setText(resId);
	}

}
