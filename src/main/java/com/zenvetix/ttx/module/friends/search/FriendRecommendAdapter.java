/*
 * Supplies the rows of a recommended-users list, each with an avatar, a display name and an action
 * area that depends on the user's relationship type. When the multi-group flag is set, one extra
 * "renew" row follows all the users. updateSuggestionList replaces the users and the flag and then
 * refreshes, while getView chooses the row kind from the position and binds click handlers for
 * that row. Tapping add friend can first run a profile-edit flow, then startAddFriendFlow opens
 * the add-friend dialog; on success it updates the user's relationship and tells the hosting
 * activity to drop that user from its recommendations. The activity given to the constructor is
 * used by every handler for logging, dialogs and starting screens.
 */
package com.zenvetix.ttx.module.friends.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.EditProfileFlowUtil;
import com.zenvetix.ttx.util.StringMD5Util;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.addressbook.AddressBook;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.List;

public class FriendRecommendAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter and cleared and refilled in place, never reassigned; click handlers
	 * read it by position when tapped, so they see whatever it holds at that moment.
	 */
	private List<UserInfoBean> friendList = new ArrayList<UserInfoBean>();

	private AddFriendActivity activity;

	/**
	 * When true, getCount reports one row more than there are users, and getView draws that last
	 * position as the renew row.
	 */
	private boolean hasMultiGroup;

	public FriendRecommendAdapter(AddFriendActivity activity) {
		this.activity = activity;
	}

	/**
	 * The caller's items are copied into the adapter's own list, so later changes to the caller's
	 * list do not show until the next call; a null list leaves the adapter with no users.
	 */
	public void updateSuggestionList(List<UserInfoBean> suggestionList, boolean hasMultiGroup) {
		this.hasMultiGroup = hasMultiGroup;
		friendList.clear();
		if (suggestionList != null) {
			friendList.addAll(suggestionList);
		}

		notifyDataSetChanged();
	}
	
	public boolean hasMultiGroup(){
		return hasMultiGroup;
	}

	@Override
	public int getCount() {
		int num = 0;
		if (friendList != null) {
			num = friendList.size();
		}

		// extra row for the "renew" item
		if (hasMultiGroup) {
			num++;
		}

		return num;
	}

	@Override
	public Object getItem(int position) {
		// Any position past the users returns null. For example, with 3 users and the flag set the
		// count is 4, and getItem(3), the renew row, is null.
		if (position <= friendList.size() - 1) {
			return friendList.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		// The renew row and any other position past the users get id 0.
		if (position <= friendList.size() - 1) {
			return ((UserInfoBean) getItem(position)).getUserId();
		}
		return 0;
	}

	private String getNameDesc(UserInfoBean userInfo) {

		// prefer the name from the address book when the hashed mobile matches
		List<AddressBook> addressContactList = AddrBookManager.getInstance().getContactList();
		// Contacts without a mobile number are skipped, and the first contact whose hashed number
		// matches wins. The whole contact list is hashed again for each row drawn, so the cost
		// grows with the number of contacts.
		for (AddressBook addressBook : addressContactList) {
			String mobile = addressBook.getMobile();
			if (mobile == null) {
				continue;
			} else {
				mobile = StringMD5Util.MD5(mobile);
			}
			if (mobile.equals(userInfo.getHashCode())) {
				return addressBook.getName();
			}
		}
		return userInfo.getNickName();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The layout is inflated only for a new view, and its child lookups are cached in a holder
		// stored as the tag, so recycled views reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_recommend_list_item, null);

			holder = new ViewHolder();

			holder.friend_icon = (ImageView) convertView.findViewById(R.id.friend_icon);
			holder.item_name = (TextView) convertView.findViewById(R.id.contact_name);
			holder.item_relationship = convertView.findViewById(R.id.contact_status_container);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every row layout holds both the user section and the renew section, and a recycled view
		// may have shown either one, so each branch must set the visibility of both.
		if (hasMultiGroup && (position == getCount() - 1)) {//renew
			convertView.findViewById(R.id.contact_list_item).setVisibility(View.GONE);
			convertView.findViewById(R.id.friend_recommand_item_renew).setVisibility(View.VISIBLE);
			return convertView;
		} else {
			convertView.findViewById(R.id.contact_list_item).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.friend_recommand_item_renew).setVisibility(View.GONE);
		}
		
		if (friendList == null || friendList.size() == 0) {
			return convertView;
		}

		LazyLoadingImageView image = (LazyLoadingImageView) holder.friend_icon;

		UserInfoBean userInfo = friendList.get(position);
		// The default avatar is set first, so a recycled row never keeps the previous user's photo
		// while the new one loads or when the photo is blank.
		image.setImageResource(R.drawable.default_avatar_icon);
		String photo = userInfo.getPhoto();
		if (photo != null && photo.trim().length() != 0) {
			image.setImage(LazyLoadingImageView.TYPE_USER_ICON, userInfo.getPhoto());
		}
		image.register();

		holder.item_name.setText(getNameDesc(userInfo));

		int relationShip = userInfo.getRelationShipType();
		// The relationship type decides which one of the four action views shows: 0 shows the
		// add-friend button, 1 the added text, 3 and 5 the sent-invite text, and any other value
		// the invite button. Each case sets all four views, because a recycled row keeps whatever
		// state it had before.
		switch (relationShip) {
			case 0:
				// add friend button
				holder.item_relationship.findViewById(R.id.added_friend_text).setVisibility(View.INVISIBLE);
				holder.item_relationship.findViewById(R.id.sent_invite_text).setVisibility(View.INVISIBLE);
				holder.item_relationship.findViewById(R.id.invite_button).setVisibility(View.INVISIBLE);
				holder.item_relationship.findViewById(R.id.add_friend_button).setVisibility(View.VISIBLE);

				// The listener keeps the position it was bound with, and binding the row again
				// replaces it.
				holder.item_relationship.findViewById(R.id.add_friend_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// add friend
						if (activity.isAddEditProfileDialog) {
							// While the activity's flag is set, the nickname and sex flow runs
							// first, and adding the friend continues only from its handleNextFlow
							// callback.
							ClientLogger.logEvent("EVENT_FILL_PROFILE_DETAIL", activity, "nickname_popup_from", "find_friend_guess_add_friend");
							EditProfileFlowUtil.startEditNicknameAndSexFlow(activity, R.string.edit_nickname_add_friend,
									new EditProfileFlowUtil.EditProfileFlowCallback() {
										@Override
										public void handleNextFlow() {
											ClientLogger.logEvent("EVENT_FILL_PROFILE_DETAIL", activity, "nickname_set_success_from", "find_friend_guess_add_friend");
											startAddFriendFlow(position);
										}
									});
						} else {
							startAddFriendFlow(position);
						}

					}

				});
				break;
			case 1:
				holder.item_relationship.findViewById(R.id.added_friend_text).setVisibility(View.VISIBLE);
				holder.item_relationship.findViewById(R.id.sent_invite_text).setVisibility(View.INVISIBLE);
				holder.item_relationship.findViewById(R.id.invite_button).setVisibility(View.INVISIBLE);
				holder.item_relationship.findViewById(R.id.add_friend_button).setVisibility(View.INVISIBLE);
				break;
			case 3:
			case 5:
				holder.item_relationship.findViewById(R.id.added_friend_text).setVisibility(View.INVISIBLE);
				holder.item_relationship.findViewById(R.id.sent_invite_text).setVisibility(View.VISIBLE);
				holder.item_relationship.findViewById(R.id.invite_button).setVisibility(View.INVISIBLE);
				holder.item_relationship.findViewById(R.id.add_friend_button).setVisibility(View.INVISIBLE);
				break;
			default:
				// invite button
				holder.item_relationship.findViewById(R.id.added_friend_text).setVisibility(View.INVISIBLE);
				holder.item_relationship.findViewById(R.id.sent_invite_text).setVisibility(View.INVISIBLE);
				holder.item_relationship.findViewById(R.id.invite_button).setVisibility(View.VISIBLE);
				holder.item_relationship.findViewById(R.id.add_friend_button).setVisibility(View.INVISIBLE);
				holder.item_relationship.findViewById(R.id.invite_button).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ClientLogger.logEvent("EVENT_20_ADD_SMS_FRIEND", activity);
						// Name, email and mobile are read from the list when the button is tapped
						// and passed in a bundle under "info"; these are the same keys
						// InviteFriendFromContactActivity reads.
						Bundle bundle = new Bundle();
						bundle.putString("name", friendList.get(position).getNickName());
						bundle.putString("email", friendList.get(position).getEmail());
						bundle.putString("mobile", friendList.get(position).getMobile());
						Intent intent = new Intent();
						intent.setClassName(activity, ActivityNames.INVITE_FROM_CONTACT);
						intent.putExtra("info", bundle);
						activity.startActivity(intent);
					}

				});

		}
		return convertView;

	}

	private void startAddFriendFlow(int position) {
		// The user is looked up by position at call time; if getItem returns null, as for the
		// renew row, nothing happens.
		final UserInfoBean userInfoBean = (UserInfoBean) getItem(position);
		if (userInfoBean != null) {
			ClientLogger.logEvent("added_friend_id", activity, "added_friend_id", String.valueOf(userInfoBean.getUserId()));
			ViewUtil.showAddFriendDialog(activity, userInfoBean.getUserId(), new FriendManager.RelationshipActionListener() {

				@Override
				public void onActionSucced(final long userId, final int newRelationShip) {

					// The success work is posted with runOnUiThread, so the changes to the
					// activity's list and to this adapter happen on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.removeUserFromRecommendList(userId);
							// update page after successfully add friend
							userInfoBean.setRelationShipType(newRelationShip);
							// The user is also recorded as being invited in the FriendManager
							// singleton.
							FriendManager.getInstance().addInviting(new UserInfo(userInfoBean));
							notifyDataSetChanged();
						}
					});
				}

				@Override
				public void onActionFailed(int errorCode) {
					// Error code 4 is ignored, code 2 only redraws the list on the UI thread, and
					// any other code does nothing.
					if (errorCode == 4) {
						// nothing to do for this error
					} else if (errorCode == 2) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								notifyDataSetChanged();
							}
						});
					}
				}

				@Override
				public void onActionFailed() {

					// A failure with no error code shows a network-error toast on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ViewUtil.showToastMessage(activity, R.string.network_error);
						}
					});

				}
			});
		}

	}

}
